package RenvaLin;

/**
 * Which tables a SqlTableCollector takes from a table of FROM: this policy takes the table alone,
 * as a join's ON condition sees the tables before it one by one.
 */
class SqlCollectionPolicy {
  /** Whether the tables joined to a table are collected with it. */
  public boolean followsJoins() {
    return false;
  }
}
