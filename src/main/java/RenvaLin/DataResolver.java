package RenvaLin;

/**
 * Gives values the Java type of the SQL type they are used as (a date from its text, a number from
 * numeric text), as the options of the statement say.
 */
public interface DataResolver {
  /** The value as the SQL type; null stays null and a value that does not convert is kept as it is. */
  Object resolve(Object value, int sqlType) throws Exception;
}
