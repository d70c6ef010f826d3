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
    if (query.hasNestedQuery()) {
      try {
        query.getNestedQuery().accept(this);
      } catch (Exception e) {
        throw new ProviderException(null, null, e);
      } 
    }
    if (query.hasJoin()) {
      visitQuery(query.getJoin());
    }
    while (query.hasNextJoin()) {
      JoinSpec joinSpec = query.nextJoin();
      visitQuery(joinSpec.getPart());
      query = joinSpec.getPart();
    } 
  }

  
  @Override
  public void visitJoin(Node node) throws ProviderException {
    if (node instanceof AbstractBlockState && ((AbstractBlockState)node).isDirty()) {
      this.pivotFound = true;
    }
  }

  
  @Override
  public void visitLiteral(Column literal) throws ProviderException {
  }

  
  @Override
  public void visitFunction(ExpressionPart function) throws ProviderException {
    if (function instanceof SelectEvent)
      this.subqueryFound = true; 
    if (function instanceof InsertEvent)
      this.joinFound = true; 
  }

  
  @Override
  public void visitWrapped(EnterEvent wrapped) throws ProviderException {
    visitQuery(new QualifiedName(wrapped.getLeft(), wrapped.getRight()));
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
