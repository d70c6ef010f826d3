/*
 * Walks a query tree and records three flags: whether a non-EXISTS subquery expression, an EXISTS
 * subquery, or a dirty block state node was seen. visitQuery recurses into a named table's own
 * query and along its chain of joined tables. The flags are only ever set to true, so an instance
 * reports what any visit so far has found.
 */
package RenvaLin;

class QueryFlagsVisitor implements QueryVisitor {
  private boolean subqueryFound = false;

  
  private boolean joinFound = false;

  
  private boolean pivotFound = false;

  
  @Override
  public void visitQuery(QualifiedName query) throws ProviderException {
    if (query == null) {
      return;
    }
    if (query.getQuery() != null) {
      try {
        query.getQuery().accept(this);
      } catch (Exception e) {
        // Any failure from the nested query's accept is wrapped in a ProviderException that has no
        // message.
        throw new ProviderException(null, null, e);
      } 
    }
    if (query.hasJoin()) {
      visitQuery(query.getJoin().getTable());
    }
    // The loop advances query to each joined table in turn, recursing into each one until a table
    // has no further join.
    while (query.hasJoin()) {
      JoinSpec joinSpec = query.getJoin();
      visitQuery(joinSpec.getTable());
      query = joinSpec.getTable();
    } 
  }

  
  @Override
  public void visitNode(Node node) throws ProviderException {
    if (node instanceof AbstractBlockState && ((AbstractBlockState)node).isDirty()) {
      this.pivotFound = true;
    }
  }

  
  @Override
  public void visitColumn(Column literal) throws ProviderException {
  }

  
  @Override
  public void visitExpression(ExpressionPart function) throws ProviderException {
    // EXISTS subqueries set joinFound, while any other subquery sets subqueryFound.
    if (function instanceof SubqueryExpression && !((SubqueryExpression) function).isExists())
      this.subqueryFound = true; 
    if (function instanceof SubqueryExpression && ((SubqueryExpression) function).isExists())
      this.joinFound = true; 
  }

  
  @Override
  public void visitEvent(EnterEvent wrapped) throws ProviderException {
    // An event is checked by visiting a name built from its schema and table, with no catalog.
    visitQuery(new QualifiedName(null, wrapped.getSchema(), wrapped.getTable()));
  }

  
  public boolean hasSubquery() {
    return this.subqueryFound;
  }

  
  public boolean hasJoin() {
    return this.joinFound;
  }

  
  public boolean hasPivot() {
    return this.pivotFound;
  }
}
