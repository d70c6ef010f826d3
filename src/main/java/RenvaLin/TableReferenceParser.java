package RenvaLin;

/**
 * Reads one table reference of a FROM clause: a table name and its alias, or a derived table
 * (SELECT ...) AS alias, followed by the joins of it: [INNER] JOIN, LEFT/RIGHT/FULL [OUTER] JOIN
 * with their ON conditions, CROSS JOIN, CROSS APPLY and OUTER APPLY. Each join hangs on the table
 * before it (QualifiedName.getJoin).
 */
class TableReferenceParser {
  private final ConnectionInfo in;
  private QualifiedName result;

  public TableReferenceParser(ConnectionInfo in) {
    this.in = in;
  }

  /** Reads the next table reference with its joins. */
  public void parse() throws ProviderException {
    result = parsePrimary();
    QualifiedName last = result;
    JoinKind kind;
    while ((kind = parseJoinKind()) != null) {
      QualifiedName right = parsePrimary();
      if (kind.isApply() && right.getQuery() == null) {
        throw NameResolver2.unexpected(in, in.current(), "(SELECT ...) after " + kind.getText());
      }
      ExpressionPart on = null;
      if (kind.hasCondition()) {
        in.expectKeyword("ON");
        on = NameResolver2.parseExpression(in, null);
      }
      last.setJoin(new JoinSpec(kind, right, on));
      last = right;
    }
  }

  private QualifiedName parsePrimary() throws ProviderException {
    SqlToken p = in.peek();
    if (p.type == TokenType.Open) {
      in.next();
      if (!in.peek().isKeyword("SELECT")) {
        throw NameResolver2.unexpected(in, in.next(), "SELECT");
      }
      Node query = NameResolver2.parseQuery(in, null);
      in.expect(")");
      String alias = NameResolver2.parseAlias(in);
      if (alias == null) {
        throw NameResolver2.unexpected(in, in.next(), "the alias of the derived table");
      }
      QualifiedName name = new QualifiedName(null, null, alias, alias);
      name.setQuery(query);
      return name;
    }
    return NameResolver2.parseTableReference(in, null);
  }

  /** Reads the keywords of a join and gives its kind, or null when no join follows. */
  private JoinKind parseJoinKind() throws ProviderException {
    SqlToken p = in.peek();
    JoinKind kind;
    if (p.isKeyword("JOIN")) {
      in.next();
      return JoinKind.INNER;
    } else if (p.isKeyword("INNER")) {
      kind = JoinKind.INNER;
    } else if (p.isKeyword("LEFT")) {
      kind = JoinKind.LEFT;
    } else if (p.isKeyword("RIGHT")) {
      kind = JoinKind.RIGHT;
    } else if (p.isKeyword("FULL")) {
      kind = JoinKind.FULL;
    } else if (p.isKeyword("CROSS")) {
      in.next();
      SqlToken t = in.next();
      if (t.isKeyword("APPLY")) {
        return JoinKind.CROSS_APPLY;
      }
      if (!t.isKeyword("JOIN")) {
        throw NameResolver2.unexpected(in, t, "JOIN or APPLY after CROSS");
      }
      return JoinKind.CROSS;
    } else if (p.isKeyword("OUTER")) {
      in.next();
      in.expectKeyword("APPLY");
      return JoinKind.OUTER_APPLY;
    } else {
      return null;
    }
    in.next();
    if (kind != JoinKind.INNER && in.peek().isKeyword("OUTER")) {
      in.next();
    }
    in.expectKeyword("JOIN");
    return kind;
  }

  /** The table reference read last, with its alias and joins. */
  public QualifiedName getResult() {
    return result;
  }
}
