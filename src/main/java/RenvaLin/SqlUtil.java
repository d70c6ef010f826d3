package RenvaLin;

/**
 * The names the status of a cached query is known by (ReplicationStatusTable): its source (the
 * workbook), its destination (the cache database, without the settings of its URL), the id of the
 * query, and the query as text.
 */
final class SqlUtil {
  private SqlUtil() {
  }

  /** The workbook the connection reads (URI or ExcelFile). */
  public static String getSource(ConnectionBase connection) {
    String uri = connection.get("URI");
    return StringUtil.isEmpty(uri) ? connection.get("ExcelFile") : uri;
  }

  /** The cache database of the connection: its URL without the settings after ? or ;. */
  public static String getDestination(ConnectionBase connection) {
    String cs;
    try {
      cs = connection.getCacheManager().getConnectionString();
    } catch (Exception e) {
      cs = connection.get("CacheConnection");
    }
    if (cs == null) {
      return null;
    }
    int end = cs.length();
    for (char c : new char[] { '?', ';' }) {
      int i = cs.indexOf(c);
      end = i >= 0 ? Math.min(end, i) : end;
    }
    return cs.substring(0, end);
  }

  /** The id of a cached query: the name of the table it reads, lower case. */
  public static String getReplicateId(Formula query) {
    QualifiedName t = query == null ? null : query.getTableName();
    return t == null || t.getTable() == null ? null : t.getTable().toLowerCase();
  }

  /** The id of the query's runs from a source to a destination. */
  public static String buildId(String replicateId, String source, String destination) {
    return source + "|" + destination + "|" + replicateId;
  }

  /** The statement as SQL text. */
  public static String build(Node statement) {
    return String.valueOf(statement);
  }

  /** The SQL of a query without its select list: what it reads, from FROM on. */
  public static String toQueryString(String sql) {
    String s = sql.trim();
    if (s.regionMatches(true, 0, "SELECT", 0, 6)) {
      s = s.substring(6).trim();
    }
    return s;
  }
}
