package RenvaLin;

import java.util.Hashtable;
import java.util.List;

/**
 * Replaces the names in a select list that are aliases of items before them by the expressions
 * they name: SELECT qty * 2 AS twice, twice + 1 AS more selects qty * 2 + 1 as more. A name that is
 * also a column of the tables of FROM stays the column.
 */
final class ReplaceAliasInProjectionTransform extends QueryTransform {
  public ReplaceAliasInProjectionTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.ReplaceAliasInProjection, context, errors);
  }

  @Override
  protected void transform(final Formula f) throws Exception {
    final ColumnList<Column> columns = f.getColumns();
    final Hashtable<String, Column> earlier = new Hashtable<String, Column>();
    List<String> known = null;
    for (int i = 0; i < columns.size(); i++) {
      final Column c = columns.get(i);
      if (!earlier.isEmpty() && c instanceof ExpressionPart) {
        if (known == null) {
          known = columnNames(f, target);
        }
        final List<String> tableColumns = known;
        Expression2 r = JoinBuilder.transform((Expression2) c, null, new RewriteRule() {
          @Override
          public boolean matches(Expression2 e, Expression2 context) {
            return e instanceof ColumnDef && ((ColumnDef) e).getTable() == null
                && earlier.containsKey(((ColumnDef) e).getName().toLowerCase())
                && !tableColumns.contains(((ColumnDef) e).getName().toLowerCase());
          }

          @Override
          public Expression2 rewrite(Expression2 e, Expression2 context) {
            return ReplaceAliasTransform.expression(earlier.get(((ColumnDef) e).getName().toLowerCase()));
          }
        });
        if (r != c) {
          columns.set(i, r instanceof Column ? ReplaceAliasTransform.withAlias((Column) r, c.getAlias())
              : new ExpressionColumn(r, c.getAlias()));
        }
      }
      boolean aliased = c instanceof ExpressionColumn ? ((ExpressionColumn) c).isAliased() : c.hasAlias();
      if (aliased && !(c instanceof TableReference)) {
        earlier.put(c.getAlias().toLowerCase(), columns.get(i));
      }
    }
  }
}
