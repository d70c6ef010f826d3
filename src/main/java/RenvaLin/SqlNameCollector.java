package RenvaLin;

/**
 * The policy that collects a table of FROM with all the tables joined to it: every name a query
 * brings into scope, as its subqueries see them.
 */
class SqlNameCollector extends SqlCollectionPolicy {
  @Override
  public boolean followsJoins() {
    return true;
  }
}
