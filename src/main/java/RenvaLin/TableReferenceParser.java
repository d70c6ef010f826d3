package RenvaLin;

/**
 * Reads one table reference of a FROM clause: a table name and its alias, or a derived table
 * (SELECT ...) AS alias, followed by the joins of it: [INNER] JOIN, LEFT/RIGHT/FULL [OUTER] JOIN
 * with their ON conditions, CROSS JOIN, CROSS APPLY and OUTER APPLY. Each join hangs on the table
 * before it (QualifiedName.getJoin). CROSS APPLY of a table-valued function (STRING_SPLIT(x, ',') AS s)
 * is kept with the first table (QualifiedName.getCrossApply), which CrossApplyRewriter joins.
 */
class TableReferenceParser {
  private final SqlTokenizer in;
  private QualifiedName result;

  public TableReferenceParser(SqlTokenizer in) {
    this.in = in;
  }

  /** Reads the next table reference with its joins. */
  public void parse() throws ProviderException {
    result = parsePrimary();
    QualifiedName last = result;
    JoinKind kind;
    java.util.List<TableRef> applied = new java.util.ArrayList<TableRef>();
    while ((kind = parseJoinKind()) != null) {
      if (kind == JoinKind.CROSS_APPLY && isFunctionCall()) {
        applied.add(parseTableFunction());
        continue;
      }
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
    TableRef chain = null;
    for (int i = applied.size() - 1; i >= 0; i--) {
      TableRef f = applied.get(i);
      chain = new TableRef(f.getFunction(), f.getAlias(), f.getColumns(), chain);
    }
    result.setCrossApply(chain);
  }

  /** Whether a function call (name followed by an opening parenthesis) comes next. */
  private boolean isFunctionCall() {
    SqlToken name = in.next();
    boolean call = name.type == TokenType.Identifier && !name.isEmpty() && in.peek().type == TokenType.Open;
    in.back();
    return call;
  }

  /**
   * Reads a table-valued function after CROSS APPLY: name(arguments) [[AS] alias] [WITH (column type,
   * ...)], the columns it gives when the function does not name them itself.
   */
  private TableRef parseTableFunction() throws ProviderException {
    Expression2 call = NameResolver2.parseExpression(in, null);
    if (!(call instanceof FunctionCall)) {
      throw NameResolver2.unexpected(in, in.current(), "a table-valued function after CROSS APPLY");
    }
    String alias = NameResolver2.parseAlias(in);
    ColumnList<FunctionColumnDef> columns = new ColumnList<FunctionColumnDef>();
    if (in.peek().isKeyword("WITH")) {
      in.next();
      in.expect("(");
      do {
        FunctionColumnDef p = new FunctionColumnDef();
        p.name = NameResolver2.parseColumnName(in);
        String[] type = NameResolver2.parseTypeName(in);
        p.type = type[0];
        p.length = type[1].length() > type[0].length() ? type[1].substring(type[0].length() + 1, type[1].length() - 1) : null;
        columns.add(p);
      } while (in.peek().type == TokenType.Comma && in.next() != null);
      in.expect(")");
    }
    return new TableRef((FunctionCall) call, alias, columns, null);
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
