package RenvaLin;

/** Quotes identifiers (table and column names) as a database's SQL writes them. */
public interface IdentifierQuoter {
  String quoteIdentifier(String name);
}
