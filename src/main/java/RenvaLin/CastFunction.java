package RenvaLin;

import java.sql.Types;
import java.util.List;

/**
 * CAST(value AS type) as the engine evaluates it (the parser gives CAST(value, 'type')): the value
 * as the SQL type named; a value that does not convert is an error.
 */
final class CastFunction extends FunctionCallExpression {
  private final int type;
  private final int scale;
  private final int length;
  private final String typeName;

  public CastFunction(FunctionCall context, List<Expression> args, String typeName) {
    super(context, "CAST", args);
    this.typeName = typeName;
    this.type = TypeResolver.fromTypeName(typeName);
    int[] sizes = sizes(typeName);
    this.length = sizes[0];
    this.scale = sizes[1];
  }

  /** The sizes written with the type: (length) or (precision, scale); -1 where none is given. */
  private static int[] sizes(String typeName) {
    int open = typeName.indexOf('(');
    int close = typeName.lastIndexOf(')');
    if (open < 0 || close < open) {
      return new int[] { -1, -1 };
    }
    String[] parts = typeName.substring(open + 1, close).split(",");
    int first = StringUtil.toInt(parts[0].trim(), -1);
    int second = parts.length > 1 ? StringUtil.toInt(parts[1].trim(), -1) : -1;
    return new int[] { first, second };
  }

  /** The value cast by the caster HandlerSelector picks for its type and the type named. */
  @Override
  public Object evaluate(EvalContext ctx, EvalRow row) throws Exception {
    Object value = getArgument(0).evaluate(ctx, row);
    if (value == null) {
      return null;
    }
    int from = getArgument(0).resolveType(ctx).type;
    Object v;
    try {
      v = HandlerSelector.select(from, type).cast(value, new CastContext(from, type));
    } catch (ProviderException e) {
      throw Messages.create("Formula", "Conversion failed when converting the value {0} to data type {1}.",
          new Object[] { value, typeName });
    }
    if (type == Types.BOOLEAN && !(value instanceof Boolean || value instanceof Number)) {
      String t = value.toString().trim();
      if (!t.equalsIgnoreCase("true") && !t.equalsIgnoreCase("false") && !t.equals("1") && !t.equals("0")) {
        throw Messages.create("Formula", "Conversion failed when converting the value {0} to data type {1}.",
            new Object[] { value, typeName });
      }
    }
    if (type == Types.DECIMAL && scale >= 0 && v instanceof java.math.BigDecimal) {
      v = ((java.math.BigDecimal) v).setScale(scale, java.math.RoundingMode.HALF_UP);
    }
    if (v instanceof String && length > 0 && ((String) v).length() > length && ScalarExpression.isText(type)) {
      v = ((String) v).substring(0, length);
    }
    return v;
  }

  @Override
  public TypeInfo resolveType(EvalContext ctx) throws Exception {
    int[] s = TypeResolver.resolve(null, type, null, null, null, false);
    if (type == Types.DECIMAL) {
      return new TypeInfo(type, length > 0 ? length : s[0], scale >= 0 ? scale : 0, s[2]);
    }
    return new TypeInfo(type, s[0], s[1], ScalarExpression.isText(type) && length > 0 ? length : s[2]);
  }
}
