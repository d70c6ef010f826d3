package RenvaLin;

/**
 * Qualifies the columns of an expression that name no table with the table given (a RewriteRule
 * for JoinBuilder.transform): name becomes t.name.
 */
final class TableQualifier implements RewriteRule {
  private final QualifiedName table;

  public TableQualifier(QualifiedName table) {
    this.table = table;
  }

  @Override
  public boolean matches(Expression2 e, Expression2 context) {
    return e instanceof ColumnDef && ((ColumnDef) e).getTable() == null;
  }

  @Override
  public Expression2 rewrite(Expression2 e, Expression2 context) {
    ColumnDef c = (ColumnDef) e;
    return new ColumnDef(new QualifiedName(SelectStatement.alias(table)), c.getName(), c.hasAlias() ? c.getAlias() : null);
  }
}
