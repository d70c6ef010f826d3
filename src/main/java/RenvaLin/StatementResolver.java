package RenvaLin;

/**
 * Reads the names statements give: after resolve() the reader's current token
 * is the name.
 */
final class StatementResolver {
  private StatementResolver() {
  }

  /** Reads the database name of USE: a name, [quoted] or 'string'. */
  public static void resolve(UseStatement statement, SqlTokenizer in) throws ProviderException {
    SqlToken t = in.next();
    if (t.isEmpty() || (t.type != TokenType.Identifier && t.type != TokenType.String)
        || (!t.quoted && t.type == TokenType.Identifier && NameResolver2.isReserved(t.text))) {
      throw NameResolver2.unexpected(in, t, "a database name");
    }
  }
}
