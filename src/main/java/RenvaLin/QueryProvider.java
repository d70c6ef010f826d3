package RenvaLin;

/** Something that sends queries to a database: the SQL dialect it writes them in. */
public interface QueryProvider {
  SqlDialect getDialect();
}
