package RenvaLin;

import java.util.List;

/**
 * Names the anonymous items of a select list: an expression or call without an alias is selected
 * as Expr1, Expr2 ... (numbered by its position among them), as other engines name them.
 */
final class AnonymousAliasTransform extends QueryTransform {
  public AnonymousAliasTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.AnonymousAlias, context, errors);
  }

  @Override
  protected void transform(Formula f) {
    ColumnList<Column> columns = f.getColumns();
    int n = 0;
    for (int i = 0; i < columns.size(); i++) {
      Column c = columns.get(i);
      boolean anonymous = c instanceof ExpressionColumn ? !((ExpressionColumn) c).isAliased()
          : c instanceof FunctionCall && !c.hasAlias();
      if (anonymous) {
        columns.set(i, ReplaceAliasTransform.withAlias(c, "Expr" + (++n)));
      }
    }
  }
}
