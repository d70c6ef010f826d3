package RenvaLin;

import java.util.List;

/**
 * Names the items of a select list that are expressions without an alias (qty * 2, a || b) by their
 * text, as the result names them, so that the later normalizations which rewrite the expression
 * keep the name of the column.
 */
final class FormulaAliasTransform extends QueryTransform {
  public FormulaAliasTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.FormulaAlias, context, errors);
  }

  @Override
  protected void transform(Formula f) {
    ColumnList<Column> columns = f.getColumns();
    for (int i = 0; i < columns.size(); i++) {
      Column c = columns.get(i);
      if (c instanceof ExpressionColumn && !((ExpressionColumn) c).isAliased()) {
        columns.set(i, new ExpressionColumn(((ExpressionColumn) c).getExpression(), c.getName()));
      }
    }
  }
}
