/*
 * Walks query nodes: for each formula it runs a ColumnVisitor that shares this walker's error
 * list, and set operations are split so both operands get the same treatment.
 */
package RenvaLin;

import java.util.List;

class ClauseFilter extends Walker
{
    public ClauseFilter(final Walker walker, final List<Exception> workbookRefs) {
        super(walker, workbookRefs);
    }
    
    @Override
    public void visit(final Node node, final Context2 context) throws Exception {
        // Any node that is not an AbstractBlockState is ignored.
        if (!(node instanceof AbstractBlockState)) {
            return;
        }
        if (node instanceof SetOperation) {
            this.visit(((SetOperation)node).getLeft(), context);
            this.visit(((SetOperation)node).getRight(), context);
            return;
        }
        final Formula formula = (Formula)node;
        formula.accept(new ColumnVisitor(this, super.errors, context));
        // A group-by holding exactly one list expression with zero values is emptied, leaving no
        // grouping; two entries or a non-empty list stay as they are.
        if (formula.getGroupBy() != null && formula.getGroupBy().size() == 1 && formula.getGroupBy().get(0) instanceof ListExpression && ((ListExpression)formula.getGroupBy().get(0)).getValues().length == 0) {
            formula.getGroupBy().clear();
        }
    }
}
