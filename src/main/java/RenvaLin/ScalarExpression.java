package RenvaLin;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * An expression of a statement as the engine evaluates it, other than a function call: a value, a
 * column, an operator on operands, a condition or a subquery. It knows the parse node it was built
 * from (null for one the engine made) and the context it evaluates in.
 */
abstract class ScalarExpression extends Expression implements QueryExpression {
  protected final Expression2 source;
  private Context context;
  private int dataType = Types.OTHER;

  protected ScalarExpression(Expression2 source) {
    this.source = source;
  }

  /** The parse node the expression was built from, or null. */
  public Expression2 getSource() {
    return source;
  }

  public Context getContext() {
    return context;
  }

  @Override
  public void setContext(Context cx) throws Exception {
    context = cx;
  }

  /** The context of the evaluation context, made once. */
  protected Context context(EvalContext ctx) {
    if (context == null) {
      context = new Context(ctx);
    }
    return context;
  }

  @Override
  public JoinSpec getJoinSpec() {
    return null;
  }

  @Override
  public String getJoinColumnName() {
    return null;
  }

  @Override
  public boolean comparesAsLeftDeep() {
    return false;
  }

  @Override
  public boolean allowNull() {
    return true;
  }

  @Override
  public boolean opsAllowPushdown() {
    return false;
  }

  @Override
  public int getDataType() {
    return dataType;
  }

  public void setDataType(int dataType) {
    this.dataType = dataType;
  }

  @Override
  public String toString() {
    return String.valueOf(source);
  }

  // ---- types

  /** The type of a java.sql.Types code with the sizes the connection gives it. */
  static TypeInfo typeOf(int sqlType) {
    int[] sizes = TypeResolver.resolve(null, sqlType, null, null, null, false);
    return new TypeInfo(sqlType, sizes[0], sizes[1], sizes[2]);
  }

  /** The type of a value (VARCHAR for NULL and text). */
  static TypeInfo typeOfValue(Object v) {
    if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
      return typeOf(Types.INTEGER);
    }
    if (v instanceof Long) {
      return typeOf(Types.BIGINT);
    }
    if (v instanceof BigDecimal) {
      BigDecimal d = (BigDecimal) v;
      return new TypeInfo(Types.DECIMAL, Math.max(d.precision(), d.scale()), Math.max(0, d.scale()), d.precision() + 2);
    }
    if (v instanceof Number) {
      return typeOf(Types.DOUBLE);
    }
    if (v instanceof Boolean) {
      return typeOf(Types.BOOLEAN);
    }
    if (v instanceof java.sql.Date) {
      return typeOf(Types.DATE);
    }
    if (v instanceof java.sql.Time) {
      return typeOf(Types.TIME);
    }
    if (v instanceof java.util.Date || v instanceof CalendarDate) {
      return typeOf(Types.TIMESTAMP);
    }
    if (v instanceof byte[]) {
      return new TypeInfo(Types.VARBINARY, 0, 0, ((byte[]) v).length);
    }
    int length = v == null ? 2000 : Math.max(1, v.toString().length());
    return new TypeInfo(Types.VARCHAR, 0, 0, length);
  }

  static boolean isNumeric(int type) {
    switch (type) {
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.REAL:
      case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC:
        return true;
      default:
        return false;
    }
  }

  static boolean isWhole(int type) {
    return type == Types.TINYINT || type == Types.SMALLINT || type == Types.INTEGER || type == Types.BIGINT;
  }

  static boolean isText(int type) {
    return type == Types.VARCHAR || type == Types.CHAR || type == Types.LONGVARCHAR || type == Types.NVARCHAR
        || type == Types.NCHAR || type == Types.LONGNVARCHAR || type == Types.CLOB;
  }

  static boolean isDate(int type) {
    return type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP;
  }
}
