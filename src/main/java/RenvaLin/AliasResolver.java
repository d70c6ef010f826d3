package RenvaLin;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Names the items of a select list as the columns of a result (the columns of a cache table): each
 * item keeps the name it is selected under when no item before it has that name (case aside), else
 * it takes the name with the first free number (name1, name2 ...). With the kind "FormulaAlias" an
 * expression without an alias (qty * 2, whose name is its text) is named Formula (Formula1 ...).
 */
class AliasResolver {
  /** The kind of items named when they have no alias: expressions. */
  public static final String FORMULA_ALIAS = "FormulaAlias";

  /** The resolver of the statements of the connection (names are compared without case, as it does). */
  public AliasResolver(ConnectionBase connection) {
  }

  /** The name, or the name with the first number that makes it one the set does not have; added to the set. */
  public String resolve(String name, Set<String> used) {
    String n = StringUtil.isEmpty(name) ? "Column" : name;
    String result = n;
    for (int i = 1; used.contains(result.toLowerCase()); i++) {
      result = n + i;
    }
    used.add(result.toLowerCase());
    return result;
  }

  /** Gives the items of the statement's select list their names (see the class). */
  public void resolve(ArgumentList statement, List<String> kinds) {
    Formula query = statement == null ? null : statement.getQuery();
    if (query == null) {
      return;
    }
    boolean formulas = kinds != null && kinds.contains(FORMULA_ALIAS);
    Set<String> used = new HashSet<String>();
    ColumnList<Column> columns = query.getColumns();
    for (int i = 0; i < columns.size(); i++) {
      Column c = columns.get(i);
      if (c instanceof TableReference || c instanceof Marker) {
        continue;
      }
      boolean unnamed = formulas && c instanceof ExpressionColumn && !((ExpressionColumn) c).isAliased();
      String name = resolve(unnamed ? "Formula" : c.getAlias(), used);
      if (name.equals(c.getAlias())) {
        continue;
      }
      if (c instanceof FunctionCall) {
        FunctionCall call = (FunctionCall) c;
        FunctionCall named = new FunctionCall(call.getName(), name, call.getArguments());
        named.setDistinct(call.isDistinct());
        if (call.isWindow()) {
          named.setWindow(call.getPartitionBy(), call.getWindowOrder());
        }
        columns.set(i, named);
      } else if (c instanceof ExpressionColumn) {
        columns.set(i, new ExpressionColumn(((ExpressionColumn) c).getExpression(), name));
      } else if (c instanceof ColumnDef) {
        columns.set(i, new ColumnDef(c.getTable(), ((ColumnDef) c).getColumnName(), name));
      }
    }
  }
}
