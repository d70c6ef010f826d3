package RenvaLin;

import java.util.Hashtable;
import java.util.List;

/**
 * Replaces the names in GROUP BY or ORDER BY (by the kind) that are aliases of the select list by
 * the expression the alias names: SELECT qty * 2 AS twice ... GROUP BY twice groups by qty * 2. A
 * name that is also a column of the tables of FROM stays the column. Window functions are not
 * copied.
 */
final class ReplaceAliasTransform extends QueryTransform {
  private final boolean groupBy;

  public ReplaceAliasTransform(Context2 context, List<Exception> errors, NormalizationOption kind) {
    super(kind, context, errors);
    this.groupBy = kind == NormalizationOption.ReplaceAliasInGroupBy;
  }

  @Override
  @SuppressWarnings({ "rawtypes", "unchecked" })
  protected void transform(Formula f) throws Exception {
    List items = groupBy ? f.getGroupBy() : f.getOrderBy();
    if (items == null || items.isEmpty()) {
      return;
    }
    Hashtable<String, Column> aliases = aliases(f);
    List<String> columns = null;
    for (int i = 0; i < items.size(); i++) {
      Object item = items.get(i);
      Expression2 e = item instanceof OrderItem ? ((OrderItem) item).getExpression() : (Expression2) item;
      if (!(e instanceof ColumnDef) || ((ColumnDef) e).getTable() != null) {
        continue;
      }
      String name = ((ColumnDef) e).getName().toLowerCase();
      Column c = aliases.get(name);
      if (c == null) {
        continue;
      }
      if (columns == null) {
        columns = columnNames(f, target);
      }
      if (columns.contains(name)) {
        continue;
      }
      Expression2 r = expression(c);
      if (item instanceof OrderItem) {
        OrderItem o = (OrderItem) item;
        items.set(i, new OrderItem(r, o.getDirection(), o.getNulls(), o.getCollation()));
      } else {
        items.set(i, r);
      }
    }
  }

  /** The items of the select list with an alias, by alias (lower case). */
  static Hashtable<String, Column> aliases(Formula f) {
    Hashtable<String, Column> map = new Hashtable<String, Column>();
    for (Column c : f.getColumns()) {
      boolean aliased = c instanceof ExpressionColumn ? ((ExpressionColumn) c).isAliased() : c.hasAlias();
      if (!aliased || c instanceof TableReference || (c instanceof FunctionCall && ((FunctionCall) c).isWindow())) {
        continue;
      }
      String key = c.getAlias().toLowerCase();
      if (!map.containsKey(key)) {
        map.put(key, c);
      }
    }
    return map;
  }

  /** A copy of the expression an item of the select list gives, without its alias. */
  static Expression2 expression(Column c) {
    if (c instanceof ExpressionColumn) {
      return (Expression2) ((ExpressionColumn) c).getExpression().clone();
    }
    if (c instanceof ColumnDef) {
      return new ColumnDef(c.getTable(), c.getName());
    }
    FunctionCall qc = (FunctionCall) ((FunctionCall) c).clone();
    FunctionCall r = new FunctionCall(qc.getName(), null, qc.getArguments());
    r.setDistinct(qc.isDistinct());
    return r;
  }

  /** The item of the select list under another alias. */
  static Column withAlias(Column c, String alias) {
    if (c instanceof ColumnDef) {
      return new ColumnDef(c.getTable(), c.getName(), alias);
    }
    if (c instanceof FunctionCall) {
      FunctionCall qc = (FunctionCall) c;
      FunctionCall r = new FunctionCall(qc.getName(), alias, qc.getArguments());
      r.setDistinct(qc.isDistinct());
      if (qc.isWindow()) {
        r.setWindow(qc.getPartitionBy(), qc.getWindowOrder());
      }
      return r;
    }
    if (c instanceof ExpressionColumn) {
      return new ExpressionColumn(((ExpressionColumn) c).getExpression(), alias);
    }
    return c instanceof Expression2 ? new ExpressionColumn((Expression2) c, alias) : c;
  }
}
