package RenvaLin;

/**
 * The operators joining SQL conditions.
 */
public enum LogicalOperator {
  And,
  Or
}
