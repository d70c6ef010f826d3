package RenvaLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The table-valued functions a statement applies to its rows (CROSS APPLY STRING_SPLIT(tags, ',')
 * AS s): CrossApplyRewriter joins each to the table it applies to as a tagged table (_ca...) whose
 * query selects the call from the #DUMMY table, TABLE_FUNCTION(call) or, when the statement names
 * the columns the function gives, CA_TABLEVALUE(OUTPARNUM, P1..Pn, INPARNUM, arguments..., CA); the
 * engine evaluates that query here for each row of the table. STRING_SPLIT(text, separator
 * [, enable_ordinal]) gives a row for each part of the text between separators (none for NULL), in
 * a column value, and with enable_ordinal 1 its position in a column ordinal.
 */
final class TableFunctions {
  /** The name the query of a tagged table calls a table-valued function by. */
  static final String TABLE_FUNCTION = "TABLE_FUNCTION";
  /** The table the query of a tagged table reads: one row, no column. */
  static final String DUMMY = "#DUMMY";

  private TableFunctions() {
  }

  /** Whether the engine defines the function's columns itself. */
  static boolean isKnown(String name) {
    return "STRING_SPLIT".equalsIgnoreCase(name);
  }

  /** Whether a statement must name the columns the function gives (WITH (...)): one the engine does not define. */
  static boolean requiresWithClause(String name) {
    return !isKnown(name);
  }

  /** Whether a table of the statement has a table-valued function applied (CROSS APPLY f(...)). */
  static boolean hasCrossApply(Node node) {
    if (!(node instanceof Formula)) {
      return false;
    }
    for (QualifiedName t : ((Formula) node).getOperands()) {
      for (QualifiedName n = t; n != null; n = n.hasJoin() ? n.getJoin().getTable() : null) {
        if (n.hasCrossApply()) {
          return true;
        }
      }
    }
    return false;
  }

  /** Whether the query is the query of a tagged table: a table-valued function selected from #DUMMY. */
  static boolean isTableFunctionQuery(Formula f) {
    QualifiedName t = f.getTableName();
    if (t == null || !DUMMY.equalsIgnoreCase(t.getTable()) || t.hasJoin() || f.getColumns().size() != 1
        || !(f.getColumns().get(0) instanceof FunctionCall)) {
      return false;
    }
    String name = f.getColumns().get(0).getName();
    return TABLE_FUNCTION.equalsIgnoreCase(name) || CrossApplyFunction.TABLE_VALUE_NAME.equalsIgnoreCase(name);
  }

  /**
   * The rows of the query of a tagged table: the function's arguments are evaluated in the context
   * (whose outer context holds the row of the table the function is applied to).
   */
  static DefaultOutcome evaluate(Formula f, FormulaContext context) throws Exception {
    FunctionCall call = (FunctionCall) f.getColumns().get(0);
    String table = f.getTableName().hasAlias() ? f.getTableName().getAlias() : "";
    String function;
    List<Expression2> args = new ArrayList<Expression2>();
    List<String> names = new ArrayList<String>();
    if (TABLE_FUNCTION.equalsIgnoreCase(call.getName())) {
      FunctionCall model = (FunctionCall) call.getArguments().get(0);
      function = model.getName();
      args.addAll(model.getArguments());
    } else {
      function = null;
      for (Expression2 a : call.getArguments()) {
        if (!(a instanceof NamedArg)) {
          args.add(a);
          continue;
        }
        NamedArg n = (NamedArg) a;
        if (n.getName().matches("P\\d+")) {
          String column = n.getValue().asString("");
          names.add(column.substring(column.lastIndexOf('.') + 1));
        } else if (n.getName().equals("CA")) {
          String sql = n.getValue().asString("").trim();
          function = sql.indexOf('(') > 0 ? sql.substring(0, sql.indexOf('(')).trim() : sql;
        }
      }
    }
    context.setColumnResolver(new ColumnResolver(new ColumnInfo[0]), new ColumnInfo[0]);
    ArrayRow row = new ArrayRow(new ColumnInfo[0], new Object[0]);
    context.setEvaluatedRow(row);
    Object[] values = new Object[args.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = new ExpressionBuilder().build(args.get(i)).evaluate(context, row);
    }
    if (!"STRING_SPLIT".equalsIgnoreCase(function)) {
      throw Messages.create("Formula", "The table-valued function {0} is not supported.", new Object[] { function });
    }
    return split(f, table, values, names);
  }

  private static DefaultOutcome split(Formula f, String table, Object[] args, List<String> names) throws Exception {
    if (args.length < 2 || args.length > 3) {
      throw Messages.create("Formula", "Wrong number of arguments for {0}.", new Object[] { "STRING_SPLIT" });
    }
    String separator = args[1] == null ? null : String.valueOf(args[1]);
    if (StringUtil.isEmpty(separator)) {
      throw Messages.create("Formula", "The separator of STRING_SPLIT must be one or more characters.", new Object[0]);
    }
    boolean ordinal = args.length == 3 && args[2] != null && new java.math.BigDecimal(String.valueOf(args[2])).intValue() == 1;
    List<Object[]> rows = new ArrayList<Object[]>();
    if (args[0] != null) {
      String text = String.valueOf(args[0]);
      int start = 0;
      for (int n = 1; ; n++) {
        int end = text.indexOf(separator, start);
        String part = end < 0 ? text.substring(start) : text.substring(start, end);
        rows.add(ordinal ? new Object[] { part, Long.valueOf(n) } : new Object[] { part });
        if (end < 0) {
          break;
        }
        start = end + separator.length();
      }
    }
    String value = names.isEmpty() ? "value" : names.get(0);
    ColumnInfo[] columns = ordinal ? new ColumnInfo[] { column(0, table, value, Types.VARCHAR), column(1, table, "ordinal", Types.BIGINT) }
        : new ColumnInfo[] { column(0, table, value, Types.VARCHAR) };
    return new DefaultOutcome(f, rows, columns);
  }

  private static ColumnInfo column(int index, String table, String name, int type) {
    return new ColumnFactory(index, "", "", table, table, name, name, type, 0, type == Types.VARCHAR ? 2000 : 19, 0, 0,
        false, false, false, true, true, false, false, name, null, null);
  }
}
