package RenvaLin;

/**
 * Reads one table reference of a FROM clause: a table name and its alias.
 */
class TableReferenceParser {
  private final ConnectionInfo in;
  private QualifiedName result;

  public TableReferenceParser(ConnectionInfo in) {
    this.in = in;
  }

  /** Reads the next table reference. */
  public void parse() throws ProviderException {
    SqlToken p = in.peek();
    if (p.type == TokenType.Open) {
      in.next();
      throw NameResolver2.unsupported(in, "A subquery");
    }
    result = NameResolver2.parseTableReference(in, null);
  }

  /** The table reference read last, with its alias. */
  public QualifiedName getResult() {
    return result;
  }
}
