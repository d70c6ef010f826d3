/*
 * Decides, for each kind of name in a query, how a qualified name is rebuilt and whether it is
 * kept or pruned. Simple tables and join parts keep catalog, schema, table and alias. Nested joins
 * become an alias-only name that carries the original join, nested queries keep their query and
 * alias, and all other kinds drop catalog and schema.
 */
package RenvaLin;

final class QueryNodeRewriter implements NodeRewriter {
  private boolean filterNestedJoins = false;

  
  public QueryNodeRewriter(boolean filterNestedJoins) {
    this.filterNestedJoins = filterNestedJoins;
  }

  
  @Override
  public QualifiedName rewrite(QualifiedName name, NameKind kind) {
    if (NameKind.SimpleTable == kind)
      return new QualifiedName(name.getCatalog(), name.getSchema(), name.getTable(), name.getAlias()); 
    if (NameKind.NestedJoin == kind)
      return new QualifiedName(null, null, name.getAlias(), name.getAlias()).withJoin(name.getJoin()); 
    if (NameKind.NestedQuery == kind)
      return new QualifiedName(name.getQuery(), name.getAlias()); 
    if (NameKind.JoinPart == kind)
      return new QualifiedName(name.getCatalog(), name.getSchema(), name.getTable(), name.getAlias()); 
    return new QualifiedName(null, null, name.getTable(), name.getAlias());
  }

  
  @Override
  public boolean shouldKeep(QualifiedName name, NameKind kind) {
    // With filtering on, a nested join whose alias is not reserved is dropped here and also pruned
    // by shouldPrune, so the two methods agree.
    if (NameKind.NestedJoin == kind && this.filterNestedJoins && isNamed(name.getAlias()))
      return false; 
    // Pivot names are never kept, and neither are bare names without an alias.
    if (kind == NameKind.Pivot)
      return false; 
    if (name.isBare() && !name.hasAlias())
      return false; 
    return true;
  }

  
  @Override
  public boolean shouldPrune(QualifiedName name, NameKind kind) {
    if (NameKind.NestedJoin == kind && this.filterNestedJoins && isNamed(name.getAlias()))
      return true; 
    return false;
  }

  
  private static boolean isNamed(String name) {
    return !NameResolver2.isReserved(name);
  }
}
