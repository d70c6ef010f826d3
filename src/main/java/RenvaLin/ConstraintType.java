package RenvaLin;

/**
 * The kinds of constraints CREATE TABLE gives columns.
 */
public enum ConstraintType {
  PRIMARY_KEY,
  UNIQUE,
  NOT_NULL,
  CHECK,
  IDENTITY
}
