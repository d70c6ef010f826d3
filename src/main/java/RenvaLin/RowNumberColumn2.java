/*
 * A column named _ROW_NUMBER_ whose value is the context's current row. The context must be a
 * FormulaContext, or the cast fails.
 */
package RenvaLin;

import java.util.List;

final class RowNumberColumn2 extends FunctionCallExpression {

    public RowNumberColumn2(FunctionCall qry, List<Expression> traits) {
        super(qry, "_ROW_NUMBER_", traits);
    }

    @Override
    public Object evaluate(EvalContext context, EvalRow row) throws Exception {
        return ((FormulaContext) context).getCurrentRow();
    }
}
