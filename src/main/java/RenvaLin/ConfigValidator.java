package RenvaLin;

/**
 * Helpers of the operations around the connection: its internal settings
 * (TemporaryExcelFilePath, ...), the copy of its properties into a request,
 * their validation, and the metadata of its tables.
 */
public class ConfigValidator {

  /**
   * The settings of the request's connection as a JSON object (name: value, in the order they were
   * set): internal settings (names starting with '_') are left out, and secrets (names with password,
   * secret or token in them) are masked.
   */
  public static String toJson(Connection2 context) {
    StringBuilder sb = new StringBuilder("{");
    ConnectionBase connection = getConnection(context);
    if (connection != null) {
      for (String name : connection.getNames()) {
        if (name.startsWith("_")) {
          continue;
        }
        String value = connection.get(name);
        String lower = name.toLowerCase();
        if (value != null && value.length() > 0
            && (lower.contains("password") || lower.contains("secret") || lower.contains("token"))) {
          value = "********";
        }
        if (sb.length() > 1) {
          sb.append(',');
        }
        sb.append('"').append(JsonUtil.escape(name)).append("\":");
        sb.append(value == null ? "null" : "\"" + JsonUtil.escape(value) + "\"");
      }
    }
    return sb.append('}').toString();
  }
  /** Whether storage retries of the request go on without waiting (RetryWaitTime=0). */
  public static boolean isNoDelay(Connection2 context) {
    ConnectionBase c = context == null ? null : (ConnectionBase) context.getAttribute("connection");
    return c != null && "0".equals(StringUtil.trim(c.get("RetryWaitTime")));
  }

  /** The query string (without '?') of the parameters, URL-encoded; with sort, in name order. */
  public static String buildQueryString(java.util.ArrayList<QueryParameter> parameters, boolean sort) {
    java.util.ArrayList<QueryParameter> list = new java.util.ArrayList<QueryParameter>(parameters);
    if (sort) {
      list.sort((x, y) -> x.getName().compareTo(y.getName()));
    }
    StringBuilder sb = new StringBuilder();
    for (QueryParameter p : list) {
      sb.append(sb.length() > 0 ? "&" : "").append(StringUtil.urlEncode(p.getName(), true)).append('=')
          .append(p.getValue() == null ? "" : StringUtil.urlEncode(p.getValue().toString(), true));
    }
    return sb.toString();
  }

  /** The query of a URL ("?a=1&amp;b=2", URL-encoded, in the given order), or "" without parameters. */
  public static String toQueryString(java.util.ArrayList<QueryParameter> parameters) {
    return parameters.isEmpty() ? "" : "?" + buildQueryString(parameters, false);
  }

  /** The names of the HTTP options, as getHttpOptions gives them. */
  static final String[] HTTP_OPTIONS = { "ProxyServer", "ProxyPort", "ProxyUser", "ProxyPassword", "ProxyAuthScheme",
      "FirewallType", "FirewallServer", "FirewallPort", "FirewallUser", "FirewallPassword", "Timeout", "UserAgent", "SSLServerCert" };

  /**
   * The HTTP options of a request: proxy, firewall, timeout and user agent, from the request's
   * input (proxy_server, ...) or else from its connection (ProxyServer, ...).
   */
  public static AttributeReader getHttpOptions(Connection2 context) {
    AttributeReader options = new AttributeReader();
    ConnectionBase connection = getConnection(context);
    for (String name : HTTP_OPTIONS) {
      String input = name.replaceFirst("^(Proxy|Firewall)", "$1_").toLowerCase();
      String value = context.getProperty(input);
      if (StringUtil.isEmpty(value)) {
        value = context.getProperty(name);
      }
      if (StringUtil.isEmpty(value) && connection != null) {
        value = connection.get(name);
      }
      if (!StringUtil.isEmpty(value)) {
        options.set(name, value);
      }
    }
    return options;
  }

  /** The connection of the request, which keeps the internal settings of the operations. */
  public static ConnectionBase getConnection(Connection2 context) {
    return (ConnectionBase) context.getAttribute("connection");
  }

  public static ConnectionBase getConnection(ConnectionBase connection) {
    return connection;
  }

  /** An internal setting of the connection, or null. */
  public static String getValue(ConnectionBase config, String name) {
    return config == null ? null : config.get(name);
  }

  public static void writeValue(ConnectionBase config, String name, String value) {
    config.set(name, value);
  }

  /** Copies the properties of the connection into the request, keeping those it already has. */
  public static void applyConfig(AttributeReader request, ConnectionBase connection) {
    String[] names = connection.getNames();
    for (int i = 0; i < names.length; i++) {
      if (names[i].startsWith("_") || request.count(names[i]) > 0) {
        continue;
      }
      request.set(names[i], connection.get(names[i]));
    }
  }

  /** Checks the properties of a read or write request: a connection and a known ConnectionType. */
  public static void validate(AttributeReader request, ConnectionBase connection) throws ProviderException {
    if (connection == null) {
      throw new ProviderException("Connection", "The request has no connection.");
    }
    String typeName = StringUtil.defaultIfEmpty(request == null ? null : request.get("ConnectionType"),
        connection.get("ConnectionType"));
    if (!StringUtil.isBlank(typeName) && !StringUtil.equalsIgnoreCase(typeName, "Auto")
        && UriSchemes.getType(typeName) == StorageType.UNKNOWN) {
      throw new ProviderException("Connection", StringUtil.format(
          "The value \"{0}\" is not supported for the ConnectionType property.", new String[] { typeName }));
    }
  }

  /**
   * Whether a LISTTABLES request asks for the tables of this connection: its catalog and
   * schema filters, when given, name the connection's, and its type filter includes TABLE.
   */
  public static boolean shouldLoad(Connection2 context) {
    ConnectionBase connection = getConnection(context);
    String catalog = context.getProperty("CatalogName");
    String schema = context.getProperty("SchemaName");
    String types = context.getProperty("TableType");
    if (connection != null && !StringUtil.isEmpty(catalog) && !StringUtil.equalsIgnoreCase(catalog, connection.getCatalog())) {
      return false;
    }
    if (connection != null && !StringUtil.isEmpty(schema) && !StringUtil.equalsIgnoreCase(schema, connection.getSchema())) {
      return false;
    }
    return StringUtil.isEmpty(types) || StringUtil.contains(StringUtil.split(types.toUpperCase(), true, ",", true), "TABLE");
  }

  /** The listing of the named table of the connection; the name is matched ignoring case when asked. */
  public static TableInfo findTable(ConnectionBase connection, String name, boolean ignoreCase) throws ProviderException {
    TableInfo[] tables;
    try {
      tables = connection.listTables(null, null, null);
    } catch (ProviderException e) {
      throw e;
    } catch (Exception e) {
      throw new ProviderException("ListTables", StringUtil.getMessage(e), e);
    }
    if (tables != null) {
      for (int i = 0; i < tables.length; i++) {
        String tableName = tables[i].getName();
        if (ignoreCase ? StringUtil.equalsIgnoreCase(tableName, name) : (tableName != null && tableName.equals(name))) {
          return tables[i];
        }
      }
    }
    throw new ProviderException("TableNotFound", "The table \"" + name + "\" does not exist.");
  }

  /** The columns of a table of the connection. */
  public static ColumnInfo[] getTableSchema(ConnectionBase connection, String table) throws ProviderException {
    return listColumns(connection, null, null, table);
  }

  /** The columns of a table of the connection, by position and name. */
  public static TableInfo2 getTable(ConnectionBase connection, String catalog, String schema, String table)
      throws ProviderException {
    return new TableInfo2(listColumns(connection, catalog, schema, table));
  }

  private static ColumnInfo[] listColumns(ConnectionBase connection, String catalog, String schema, String table)
      throws ProviderException {
    try {
      return connection.listColumns(catalog, schema, table);
    } catch (ProviderException e) {
      throw e;
    } catch (Exception e) {
      throw new ProviderException("ListColumns", StringUtil.getMessage(e), e);
    }
  }

  /**
   * The timestamp columns of a table, which tell when a row last changed (CHECKCACHE compares the
   * rows of the cache and the source by them): the TimestampColumn entries of the cache options
   * (CacheOptions, entries separated by commas: TimestampColumn=Modified), or null.
   */
  public static String[] getTimestampColumns(ConnectionBase connection, QualifiedName table, String cacheOptions) {
    String[] names = CacheManager.getCacheOptions(cacheOptions, "TimestampColumn");
    return names.length == 0 ? null : names;
  }

  // ---- the conditions of statements

  private static boolean isColumn(Expression2 e, String column) {
    return e instanceof ColumnDef && ((ColumnDef) e).getName().equalsIgnoreCase(column);
  }

  /**
   * The value a condition compares the column with: the other side of the first
   * "column = value" joined by AND (or of "column LIKE value" when not exact);
   * null when there is none.
   */
  public static Expression2 findCondition(ExpressionPart condition, String column, boolean exact) {
    if (condition instanceof LogicalExpr) {
      LogicalExpr l = (LogicalExpr) condition;
      if (l.getOperator() != LogicalOperator.And) {
        return null;
      }
      Expression2 found = findCondition(l.getLeft(), column, exact);
      return found != null ? found : findCondition(l.getRight(), column, exact);
    }
    if (condition instanceof ComparisonExpr) {
      ComparisonExpr c = (ComparisonExpr) condition;
      if (c.getOperator() == CompareOperator.EQUAL || (!exact && c.getOperator() == CompareOperator.LIKE)) {
        if (isColumn(c.getLeft(), column)) {
          return c.getRight();
        }
        if (c.getOperator() == CompareOperator.EQUAL && isColumn(c.getRight(), column)) {
          return c.getLeft();
        }
      }
    }
    return null;
  }

  /** The values a condition allows the column: those of "column IN (...)", or the value of "column = value". */
  public static Expression2[] findExpressions(ExpressionPart condition, String column) {
    if (condition instanceof LogicalExpr) {
      LogicalExpr l = (LogicalExpr) condition;
      if (l.getOperator() != LogicalOperator.And) {
        return null;
      }
      Expression2[] found = findExpressions(l.getLeft(), column);
      return found != null ? found : findExpressions(l.getRight(), column);
    }
    if (condition instanceof ComparisonExpr) {
      ComparisonExpr c = (ComparisonExpr) condition;
      if (c.getOperator() == CompareOperator.IN && isColumn(c.getLeft(), column)
          && c.getRight() instanceof ListExpression) {
        return ((ListExpression) c.getRight()).getValues();
      }
      Expression2 value = findCondition(condition, column, true);
      if (value != null) {
        return new Expression2[] { value };
      }
    }
    return null;
  }

  /** The parameter of the statement with the given name (@name, or its position for ?), or null. */
  public static Parameter findParameter(FieldSpec parameters, String name) {
    if (parameters == null || name == null) {
      return null;
    }
    String bare = name.startsWith("@") ? name.substring(1) : name;
    for (Object p : parameters) {
      if (p instanceof Parameter) {
        String n = ((Parameter) p).getName();
        if (n != null && (n.equalsIgnoreCase(name) || (n.startsWith("@") ? n.substring(1) : n).equalsIgnoreCase(bare))) {
          return (Parameter) p;
        }
      }
    }
    int position = StringUtil.toInt(bare, 0);
    if (position > 0 && position <= parameters.size() && parameters.get(position - 1) instanceof Parameter) {
      return (Parameter) parameters.get(position - 1);
    }
    return null;
  }

  /** Whether the condition of a statement holds a subquery: an expression that stands for a block of rows. */
  public static boolean hasSubquery(Node node) {
    return node != null && hasSubquery(node.getCondition());
  }

  private static boolean hasSubquery(ExpressionPart part) {
    if (part instanceof Expression2 && ((Expression2) part).getRecord() != null) {
      return true;
    }
    if (part instanceof LogicalExpr) {
      return hasSubquery(((LogicalExpr) part).getLeft()) || hasSubquery(((LogicalExpr) part).getRight());
    }
    if (part instanceof ComparisonExpr) {
      return hasSubquery(((ComparisonExpr) part).getLeft()) || hasSubquery(((ComparisonExpr) part).getRight());
    }
    if (part instanceof ListExpression) {
      for (Expression2 e : ((ListExpression) part).getValues()) {
        if (hasSubquery(e)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Records the paging of the last result in the connection's internal settings: the token of
   * the next page, the rows of the page fetched and when.
   */
  public static void recordPage(ConnectionBase options, String token, int rowCount, long fetchTime) {
    if (options == null) {
      return;
    }
    options.set("_lastpagetoken", token);
    options.set("_lastpagerowcount", String.valueOf(rowCount));
    options.set("_lastfetchtime", String.valueOf(fetchTime));
  }

  /** The SELECT of the rows a statement's condition picks from its table. */
  public static String toSql(Node node) {
    QualifiedName table = node.getTableName();
    StringBuilder sql = new StringBuilder("SELECT * FROM [").append(table == null ? "" : table.getTable()).append(']');
    if (node.getCondition() != null) {
      sql.append(" WHERE ").append(node.getCondition());
    }
    return sql.toString();
  }
  /** The name=value pairs of a URL query (a=1&b=2), decoded, as a Hashtable. */
  public static java.util.Hashtable parseQuery(String query) throws Exception {
    java.util.Hashtable<String, String> result = new java.util.Hashtable<String, String>();
    for (String pair : query.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        result.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
            java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return result;
  }
  /**
   * The value of a condition's value as a parameter: a literal, or the value the parameters
   * give a parameter of the statement (null when it has none).
   */
  public static Parameter toParam(FieldSpec parameters, FormulaValue2 value) {
    if (value == null) {
      return null;
    }
    if (value.isConstant()) {
      Object v = value.getValue().getValue();
      return new Parameter(value.getName(), v instanceof Number ? java.sql.Types.NUMERIC : java.sql.Types.VARCHAR,
          v == null ? null : String.valueOf(v));
    }
    return findParameter(parameters, value.getName() != null ? value.getName() : String.valueOf(value.getIndex()));
  }
}
