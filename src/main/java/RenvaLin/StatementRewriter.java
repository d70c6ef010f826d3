/*
 * Walks a statement's condition in TABLE clause mode and reports each table name it visits to a
 * TableHandler before the base visitor carries on. initFromStatement sets the clause and starts
 * the walk, and a Formula uses its own condition.
 */
package RenvaLin;

final class StatementRewriter extends ExpressionVisitor {
    private TableHandler handler;
    
    //***************************************************************
    // Public methods
    //***************************************************************

    public StatementRewriter(TableHandler handler) {
        this.handler = handler;
    }

    public void initFromStatement(Node statement) throws Exception {
        clause = SqlClause.TABLE;
        
        // For a statement that isn't a Formula, a null condition means no walk and no table
        // callbacks.
        if (statement instanceof Formula)
            rewrite(((Formula)statement).getCondition());
        else if (statement.getCondition() != null)
            rewrite(statement.getCondition());
    }

    //***************************************************************
    // Protected methods
    //***************************************************************
    
    @Override
    protected QualifiedName visitTable(QualifiedName qtn) throws Exception {
        // The first argument to onTable is always null here.
        handler.onTable(null, qtn);
        
        return super.visitTable(qtn);
    }
}
