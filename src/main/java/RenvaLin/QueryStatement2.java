package RenvaLin;

/**
 * SQL text to be sent to a database as it is (QueryStatement is the QUERY statement of the
 * parser): the text, its parameter values and its kind.
 */
public class QueryStatement2 {
  private final String sql;
  private final Object[] parameters;
  private final StatementType kind;

  public QueryStatement2(String sql, Object[] parameters, StatementType kind) {
    this.sql = sql;
    this.parameters = parameters;
    this.kind = kind == null ? StatementType.OTHER : kind;
  }

  /** The text, its kind read from its first word. */
  public static QueryStatement2 parse(String sql) {
    String first = sql.trim().split("\\s+", 2)[0].toUpperCase();
    StatementType kind = StatementType.OTHER;
    for (StatementType t : StatementType.values()) {
      if (t.name().equals(first)) {
        kind = t;
      }
    }
    return new QueryStatement2(sql, null, kind);
  }

  public String getSql() {
    return sql;
  }

  public Object[] getParameters() {
    return parameters;
  }

  public StatementType getKind() {
    return kind;
  }

  @Override
  public String toString() {
    return sql;
  }
}
