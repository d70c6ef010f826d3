package RenvaLin;

import java.util.List;

class ClauseFilter extends Walker
{
    public ClauseFilter(final Walker walker, final List<Exception> workbookRefs) {
        super(walker, workbookRefs);
    }
    
    @Override
    public void visit(final Node node, final Context2 context) throws Exception {
        if (!(node instanceof AbstractBlockState)) {
            return;
        }
        if (node instanceof BinaryExpression) {
            this.visit(((BinaryExpression)node).getLeft(), context);
            this.visit(((BinaryExpression)node).getRight(), context);
            return;
        }
        final Formula formula = (Formula)node;
        formula.accept(new ColumnVisitor(this, super.exceptions, context));
        if (formula.getArguments() != null && formula.getArguments().size() == 1 && formula.getArguments().get(0) instanceof ListLiteral && ((ListLiteral)formula.getArguments().get(0)).getItems().length == 0) {
            formula.getArguments().clear();
        }
    }
}
