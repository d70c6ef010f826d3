package RenvaLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT without FROM of a server session (SELECT @@version_comment LIMIT 1, SELECT DATABASE()).
 * In mode 1 the session's values come with the fields as named parameters: @@name system variables,
 * @name user variables and the session functions by their call (DATABASE(), USER() ...); a select
 * list of those and of constants is answered from them. Other statements (and mode 0) run on the
 * context connection's SQL engine, the @ names bound from the fields.
 */
class SystemQuery {
  private ConnectionBase context;
  private ArgumentList arguments;
  private int mode;
  private Formula statement;

  public void setContext(ConnectionBase context) {
    this.context = context;
  }

  public void setArguments(ArgumentList arguments) {
    this.arguments = arguments;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /** Checks that the statement is a SELECT without FROM. */
  public void prepare() throws Exception {
    Node node = arguments == null ? null : arguments.getNode();
    if (!(node instanceof Formula) || node.getTableName() != null) {
      throw new ProviderException("SystemQuery", Messages.format("The statement {0} is not a SELECT without FROM.",
          arguments == null ? null : arguments.toString()));
    }
    statement = (Formula) node;
  }

  public EvalRow fetch(FieldSpec fields) throws Exception {
    if (statement == null) {
      prepare();
    }
    if (mode == 1) {
      EvalRow direct = answer(fields);
      if (direct != null) {
        return direct;
      }
    }
    if (context == null) {
      throw new ProviderException("SystemQuery", "There is no connection to run the statement on.");
    }
    SqlEngine engine = context.getEngine();
    return engine.execute(engine.prepare(new Selector(arguments, Selector.QUERY)), fields, 0);
  }

  /** The row of the select list when each item is a constant or a value of the fields, else null. */
  private EvalRow answer(FieldSpec fields) {
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    List<Object> values = new ArrayList<Object>();
    for (Column c : statement.getColumns()) {
      Object expression = c instanceof ExpressionColumn ? ((ExpressionColumn) c).getExpression() : c;
      String key;
      if (expression instanceof FormulaValue2 && ((FormulaValue2) expression).isParameter()) {
        key = ((FormulaValue2) expression).getName();
      } else if (expression instanceof FunctionCall && ((FunctionCall) expression).getArguments().isEmpty()) {
        key = ((FunctionCall) expression).getName() + "()";
      } else if (expression instanceof FormulaValue2 && ((FormulaValue2) expression).isConstant()) {
        key = null;
      } else {
        return null;
      }
      Object value;
      if (key == null) {
        TypedValue v = ((FormulaValue2) expression).getValue();
        value = v == null ? null : v.getValue();
      } else {
        QueryParameter p = find(fields, key);
        if (p == null) {
          return null;
        }
        value = p.getValue();
      }
      String label = c.hasAlias() ? c.getAlias() : String.valueOf(expression);
      int type = value instanceof Integer ? Types.INTEGER : value instanceof Long ? Types.BIGINT
          : value instanceof Number ? Types.DOUBLE : Types.VARCHAR;
      columns.add(InformationSchemaTables.column(columns.size(), "", label, type, 255));
      values.add(value);
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    if (statement.getLimit() != 0) {
      rows.add(values.toArray());
    }
    return new DefaultOutcome(this, rows, columns.toArray(new ColumnInfo[0]));
  }

  private static QueryParameter find(FieldSpec fields, String name) {
    if (fields == null) {
      return null;
    }
    for (Object f : fields) {
      if (f instanceof QueryParameter && ((QueryParameter) f).getName().equalsIgnoreCase(name)) {
        return (QueryParameter) f;
      }
    }
    return null;
  }
}
