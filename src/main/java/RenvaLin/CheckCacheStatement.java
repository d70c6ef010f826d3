package RenvaLin;

/**
 * A CHECKCACHE statement: compares a table of the cache database with the table (or query) of the
 * source it was cached from, and with REPAIR brings the cache in line (CheckCacheTask):
 * <pre>
 * CHECKCACHE cached [AGAINST table | AGAINST (SELECT ...)] [WITH REPAIR [, SKIP INSERTS] [, SKIP DELETES]]
 *   [START date-time] [END date-time]
 * </pre>
 * Without AGAINST the source table has the cached table's name. START and END bound the rows
 * compared by the timestamp column of the table (the TimestampColumn entries of CacheOptions).
 */
public class CheckCacheStatement extends StatementNode {
  private QualifiedName source;
  private ArgumentList sourceQuery;
  private boolean repair;
  private boolean skipInserts;
  private boolean skipDeletes;
  private Expression2 start;
  private Expression2 stop;

  public CheckCacheStatement(NodeContext context) {
    super(context);
  }

  /** Reads the statement from its CHECKCACHE on. */
  public CheckCacheStatement(SqlTokenizer in, NodeContext context) throws Exception {
    super(context);
    in.expectKeyword("CHECKCACHE");
    tableName = NameResolver2.parseTable(in, context);
    while (!in.peek().isEmpty() && !(in.peek().type == TokenType.Operator && in.peek().text.equals(";"))) {
      SqlToken t = in.next();
      if (t.isKeyword("AGAINST")) {
        if (in.peek().type == TokenType.Open) {
          in.next();
          Node query = NameResolver2.parseQuery(in, context);
          in.expect(")");
          sourceQuery = new ArgumentList(query);
          source = query.getTableName();
        } else {
          source = NameResolver2.parseTable(in, context);
        }
      } else if (t.isKeyword("WITH")) {
        do {
          SqlToken o = in.next();
          if (o.isKeyword("REPAIR")) {
            repair = true;
          } else if (o.isKeyword("SKIP") && in.peek().equalsText("INSERTS")) {
            in.next();
            skipInserts = true;
          } else if (o.isKeyword("SKIP") && in.peek().equalsText("DELETES")) {
            in.next();
            skipDeletes = true;
          } else {
            throw NameResolver2.unexpected(in, o, "REPAIR, SKIP INSERTS or SKIP DELETES");
          }
        } while (in.peek().type == TokenType.Comma && in.next() != null);
      } else if (t.isKeyword("START")) {
        start = NameResolver2.parseExpression(in, this);
      } else if (t.isKeyword("END")) {
        stop = NameResolver2.parseExpression(in, this);
      } else {
        throw NameResolver2.unexpected(in, t, "AGAINST, WITH, START or END");
      }
    }
  }

  @Override
  public StatementType getType() {
    return StatementType.OTHER;
  }

  /** The table of the cache checked. */
  public QualifiedName getCacheTable() {
    return tableName;
  }

  /** The table of the source the cache is checked against (that of AGAINST, else the cached table's name). */
  public QualifiedName getSource() {
    return source != null ? source : new QualifiedName(tableName.getTable());
  }

  /** The query of AGAINST (SELECT ...), or null. */
  public ArgumentList getSourceQuery() {
    return sourceQuery;
  }

  /** Whether the cache is repaired (WITH REPAIR), not only checked. */
  public boolean isSyncEnabled() {
    return repair;
  }

  public boolean skipsInserts() {
    return skipInserts;
  }

  public boolean skipsDeletes() {
    return skipDeletes;
  }

  public Expression2 getStartTimestamp() {
    return start;
  }

  public Expression2 getStopTimestamp() {
    return stop;
  }

  @Override
  public void collectExpressions(java.util.List<ExpressionPart> out) {
    if (sourceQuery != null) {
      sourceQuery.getNode().collectExpressions(out);
    }
    if (start != null) {
      out.add(start);
    }
    if (stop != null) {
      out.add(stop);
    }
  }

  @Override
  protected void copyFrom(Node source) {
    super.copyFrom(source);
    CheckCacheStatement s = (CheckCacheStatement) source;
    this.source = s.source;
    sourceQuery = s.sourceQuery == null ? null : (ArgumentList) s.sourceQuery.clone();
    repair = s.repair;
    skipInserts = s.skipInserts;
    skipDeletes = s.skipDeletes;
    start = s.start == null ? null : (Expression2) s.start.clone();
    stop = s.stop == null ? null : (Expression2) s.stop.clone();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("CHECKCACHE ").append(NameResolver2.tableText(tableName));
    if (sourceQuery != null) {
      sb.append(" AGAINST (").append(sourceQuery.getNode()).append(')');
    } else if (source != null) {
      sb.append(" AGAINST ").append(NameResolver2.tableText(source));
    }
    if (repair) {
      sb.append(" WITH REPAIR").append(skipInserts ? ", SKIP INSERTS" : "").append(skipDeletes ? ", SKIP DELETES" : "");
    }
    if (start != null) {
      sb.append(" START ").append(start);
    }
    if (stop != null) {
      sb.append(" END ").append(stop);
    }
    return sb.toString();
  }
}
