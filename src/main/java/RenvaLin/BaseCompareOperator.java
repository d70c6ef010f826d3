package RenvaLin;

/**
 * Finds a comparison operator of the SQL dialect at the token the reader read last.
 */
public abstract class BaseCompareOperator {
  /** The operator the current token of the reader is, or null when it is none. */
  public abstract String findOperator(SqlTokenizer qc) throws Exception;
}
