package RenvaLin;

final class StatementRewriter extends QueryVisitor {
    private TableHandler handler;
    
    //***************************************************************
    // Public methods
    //***************************************************************

    public StatementRewriter(TableHandler handler) {
        this.handler = handler;
    }

    public void initFromStatement(Node statement) throws Exception {
        clause = SqlClause.TABLE;
        
        if (statement instanceof Formula)
            rewrite(((Formula)statement).getFilter());
        else if (statement.getCondition() != null)
            rewrite(statement.getCondition());
    }

    //***************************************************************
    // Protected methods
    //***************************************************************
    
    @Override
    protected QualifiedName visitTable(QualifiedName qtn) throws Exception {
        handler.onTable(null, qtn);
        
        return super.visitTable(qtn);
    }
}
