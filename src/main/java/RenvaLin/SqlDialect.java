package RenvaLin;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * The SQL of one database as the cache and replication code writes it: how identifiers are
 * quoted, what a parameter looks like, the JDBC driver class, the column types (TypeMapper),
 * paging, and the statement that merges a temporary table into a target table. Statements
 * of the engine (ArgumentList, or its SQL text with [names] and @parameters) are written
 * in the dialect by SqlWriter. Named dialects: forName("MySQL"), ORACLE, MySQL.
 */
public class SqlDialect implements IdentifierQuoter, Cloneable {
  private String name = "SQL";
  private String driverClassName;
  private String quoteFormat = "\"%s\"";
  private String parameterMarker = "?";
  private String version = "";
  private static final TypeMapper defaultTypeMapper = new DefaultTypeMapper();

  public SqlDialect() {
  }

  public SqlDialect(String driverClassName) {
    this.driverClassName = driverClassName;
  }

  /** A dialect of the given name, driver class and identifier quoting ("\"%s\"", "`%s`", "[%s]"). */
  public SqlDialect(String name, String driverClassName, String quoteFormat) {
    this.name = name;
    this.driverClassName = driverClassName;
    this.quoteFormat = quoteFormat;
  }

  public static final SqlDialect ORACLE = new OracleDialect();
  public static final SqlDialect MySQL = new SqlDialect("MySQL", "org.mariadb.jdbc.Driver", "`%s`");
  public static final SqlDialect POSTGRESQL = new SqlDialect("PostgreSQL", "org.postgresql.Driver", "\"%s\"");
  public static final SqlDialect SQLITE = new SqliteDialect();
  public static final SqlDialect SQLSERVER = new SqlDialect("SQLServer", "com.microsoft.sqlserver.jdbc.SQLServerDriver", "[%s]");
  public static final SqlDialect ANSI = new SqlDialect();

  /** The dialect of the given name (MySQL, MariaDB, Oracle, PostgreSQL, SQLite, SQLServer); ANSI SQL for others. */
  public static SqlDialect forName(String name) {
    if (name == null) {
      return ANSI;
    }
    String n = name.toLowerCase();
    if (n.contains("mysql") || n.contains("maria") || n.contains("singlestore")) {
      return MySQL;
    }
    if (n.contains("oracle")) {
      return ORACLE;
    }
    if (n.contains("postgre") || n.contains("pgsql") || n.contains("redshift")) {
      return POSTGRESQL;
    }
    if (n.contains("sqlite")) {
      return SQLITE;
    }
    if (n.contains("sqlserver") || n.contains("sql server") || n.contains("tds") || n.contains("synapse")) {
      return SQLSERVER;
    }
    return ANSI;
  }

  /** The dialect itself, or the dialect named by the text of the value. */
  public static SqlDialect of(Object dialect) {
    if (dialect instanceof SqlDialect) {
      return (SqlDialect) dialect;
    }
    return forName(dialect == null ? null : String.valueOf(dialect));
  }

  public String getName() {
    return name;
  }

  public String getDriverClassName() {
    return driverClassName;
  }

  /** The format of a quoted identifier, %s standing for the name. */
  public String getQuoteFormat() {
    return quoteFormat;
  }

  @Override
  public String quoteIdentifier(String identifier) {
    if (identifier == null) {
      return null;
    }
    String format = getQuoteFormat();
    int at = format.indexOf("%s");
    if (at > 0 && at + 2 < format.length()) {
      String close = format.substring(at + 2);
      identifier = identifier.replace(close, close + close);
    }
    return String.format(format, identifier);
  }

  /** A qualified name (catalog.schema.table, the parts given) quoted. */
  public String quoteName(String catalog, String schema, String table) {
    StringBuilder sb = new StringBuilder();
    for (String part : new String[] { catalog, schema, table }) {
      if (!StringUtil.isEmpty(part)) {
        sb.append(sb.length() > 0 ? "." : "").append(quoteIdentifier(part));
      }
    }
    return sb.toString();
  }

  public IdentifierQuoter getIdentifierQuoter() {
    return this;
  }

  /** What a parameter is written as in the SQL sent to the database ("?" for JDBC). */
  public String getParameterMarker() {
    return parameterMarker;
  }

  public void setParameterMarker(String marker) {
    this.parameterMarker = marker;
  }

  /** The text a query is put in before it is sent (%s: the query). */
  public String getQueryTemplate() {
    return "%s";
  }

  public String formatQuery(String sql) {
    return String.format(getQueryTemplate(), sql);
  }

  public TypeMapper getTypeMapper() {
    return defaultTypeMapper;
  }

  public boolean treatsEmptyStringAsNull() {
    return false;
  }

  public boolean supportsLimitClause() {
    return true;
  }

  public boolean supportsBooleanType() {
    return true;
  }

  public boolean supportsAutoIncrement() {
    return true;
  }

  /** The java.sql.Types type a value of the given type is stored as. */
  public int mapSqlType(int type) {
    return type;
  }

  /** The version of the database, once a connection has read it. */
  public String getVersion() throws Exception {
    return version;
  }

  public void setVersion(String version) {
    this.version = version == null ? "" : version;
  }

  /** A value of the engine as the JDBC driver takes it. */
  public Object convertValue(Object obj, int type) throws SQLException {
    if (obj instanceof CalendarDate) {
      return new Timestamp(((CalendarDate) obj).toMillis());
    }
    if (obj instanceof java.util.Date && !(obj instanceof java.sql.Date) && !(obj instanceof java.sql.Time)
        && !(obj instanceof Timestamp)) {
      return new Timestamp(((java.util.Date) obj).getTime());
    }
    return obj;
  }

  /** The statement in this dialect. */
  public String toSql(ArgumentList args) throws Exception {
    SqlWriter writer = SqlWriter.create(getTypeMapper());
    writer.setDialect(this);
    return writer.write(args.getNode());
  }

  /** SQL text of the engine ([names], @parameters) in this dialect. */
  public String format(String sql) {
    SqlWriter writer = SqlWriter.create(this);
    return writer.write(sql);
  }

  /**
   * The statement that copies the rows of the temporary table into the target table, updating
   * the rows whose key columns (the indexes pks of columns) match: standard MERGE here;
   * MySQL/MariaDB ON DUPLICATE KEY UPDATE, SQLite and PostgreSQL ON CONFLICT.
   */
  public String buildMerge(String dest, String tmpTable, List<String> columns, int[] pks) throws Exception {
    StringBuilder names = new StringBuilder();
    StringBuilder keys = new StringBuilder();
    StringBuilder sets = new StringBuilder();
    StringBuilder on = new StringBuilder();
    StringBuilder values = new StringBuilder();
    String n = getName().toLowerCase();
    for (int i = 0; i < columns.size(); i++) {
      String c = quoteIdentifier(columns.get(i));
      names.append(i > 0 ? "," : "").append(c);
      values.append(i > 0 ? "," : "").append("B.").append(c);
      if (isKey(pks, i)) {
        keys.append(keys.length() > 0 ? "," : "").append(c);
        on.append(on.length() > 0 ? " AND " : "").append("A.").append(c).append("=B.").append(c);
      } else if (n.contains("mysql") || n.contains("maria")) {
        sets.append(sets.length() > 0 ? "," : "").append(c).append("=VALUES(").append(c).append(")");
      } else if (n.contains("sqlite") || n.contains("postgre")) {
        sets.append(sets.length() > 0 ? "," : "").append(c).append("=EXCLUDED.").append(c);
      } else {
        sets.append(sets.length() > 0 ? "," : "").append("A.").append(c).append("=B.").append(c);
      }
    }
    if (n.contains("mysql") || n.contains("maria")) {
      return "INSERT INTO " + dest + " (" + names + ") SELECT " + names + " FROM " + tmpTable
          + (sets.length() > 0 ? " ON DUPLICATE KEY UPDATE " + sets : "");
    }
    if (n.contains("sqlite") || n.contains("postgre")) {
      // WHERE true: SQLite reads ON CONFLICT after a SELECT only when the SELECT has a WHERE
      return "INSERT INTO " + dest + " (" + names + ") SELECT " + names + " FROM " + tmpTable + " WHERE true"
          + (keys.length() == 0 ? "" : " ON CONFLICT (" + keys + ") DO "
              + (sets.length() > 0 ? "UPDATE SET " + sets : "NOTHING"));
    }
    return "MERGE INTO " + dest + " A USING " + tmpTable + " B ON (" + on + ")"
        + (sets.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + sets : "")
        + " WHEN NOT MATCHED THEN INSERT (" + names + ") VALUES (" + values + ")";
  }

  private static boolean isKey(int[] pks, int i) {
    for (int k = 0; pks != null && k < pks.length; k++) {
      if (pks[k] == i) {
        return true;
      }
    }
    return false;
  }

  /** A dialect with the same settings that can be changed without changing this one. */
  protected SqlDialect copy() {
    try {
      return (SqlDialect) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return name;
  }
}
