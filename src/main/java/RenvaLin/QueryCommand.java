package RenvaLin;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * COM_QUERY: a statement of the text protocol. SET, USE, transaction statements and SQL-level
 * PREPARE/EXECUTE/DEALLOCATE are the session's; SHOW and DESCRIBE are read from INFORMATION_SCHEMA;
 * a SELECT without FROM is evaluated with the session's variables; statements on INFORMATION_SCHEMA
 * or mysql run on the session's system database, all others on the database in use.
 */
final class QueryCommand extends CommandHandler {
  private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
  private static final Pattern SET_NAMES = Pattern.compile("SET\\s+(?:NAMES|CHARACTER\\s+SET|CHARSET)\\s+'?\"?(\\w+).*", FLAGS);
  private static final Pattern SET_VARIABLE = Pattern.compile("SET\\s+@(\\w+)\\s*:?=\\s*(.+)", FLAGS);
  private static final Pattern SET = Pattern.compile("SET\\s.*", FLAGS);
  private static final Pattern TRANSACTION = Pattern.compile("(BEGIN|START\\s+TRANSACTION|COMMIT|ROLLBACK)(\\s.*)?", FLAGS);
  private static final Pattern USE = Pattern.compile("USE\\s+(`[^`]+`|\\S+)", FLAGS);
  private static final Pattern PREPARE = Pattern.compile("PREPARE\\s+(\\w+)\\s+FROM\\s+(.+)", FLAGS);
  private static final Pattern EXECUTE = Pattern.compile("EXECUTE\\s+(\\w+)(?:\\s+USING\\s+(.+))?", FLAGS);
  private static final Pattern DEALLOCATE = Pattern.compile("(?:DEALLOCATE|DROP)\\s+PREPARE\\s+(\\w+)", FLAGS);
  private static final Pattern SHOW_DATABASES = Pattern.compile("SHOW\\s+(?:DATABASES|SCHEMAS)(?:\\s+LIKE\\s+('.*'))?", FLAGS);
  private static final Pattern SHOW_TABLES = Pattern.compile(
      "SHOW\\s+(FULL\\s+)?TABLES(?:\\s+(?:FROM|IN)\\s+(`[^`]+`|\\S+))?(?:\\s+LIKE\\s+('.*'))?", FLAGS);
  private static final Pattern SHOW_COLUMNS = Pattern.compile(
      "SHOW\\s+(?:FULL\\s+)?(?:COLUMNS|FIELDS)\\s+(?:FROM|IN)\\s+(`[^`]+`|\\S+)(?:\\s+(?:FROM|IN)\\s+(`[^`]+`|\\S+))?"
          + "(?:\\s+LIKE\\s+('.*'))?", FLAGS);
  private static final Pattern DESCRIBE = Pattern.compile("(?:DESCRIBE|DESC|EXPLAIN)\\s+(`[^`]+`|\\S+)(?:\\s+('.*'|\\S+))?", FLAGS);
  private static final Pattern SHOW_VARIABLES = Pattern.compile(
      "SHOW\\s+(?:SESSION\\s+|GLOBAL\\s+|LOCAL\\s+)?VARIABLES(?:\\s+(?:LIKE\\s+('.*')|WHERE\\s+(.+)))?", FLAGS);
  private static final Pattern SHOW_COLLATION = Pattern.compile("SHOW\\s+COLLATION(?:\\s+LIKE\\s+('.*'))?", FLAGS);
  private static final Pattern SHOW_CHARSET = Pattern.compile("SHOW\\s+(?:CHARACTER\\s+SET|CHARSET)(?:\\s+LIKE\\s+('.*'))?", FLAGS);
  private static final Pattern SHOW_INDEX = Pattern.compile(
      "SHOW\\s+(?:INDEX|INDEXES|KEYS)\\s+(?:FROM|IN)\\s+(`[^`]+`|\\S+)(?:\\s+(?:FROM|IN)\\s+(`[^`]+`|\\S+))?", FLAGS);
  private static final Pattern SCOPED_VARIABLE = Pattern.compile("@@(?:SESSION|GLOBAL|LOCAL)\\.", Pattern.CASE_INSENSITIVE);

  public QueryCommand(ErrorListener logger, ServerSession session) {
    super(logger, session);
  }

  @Override
  public Response2 execute(CommandPacket p) throws Exception {
    logger.log(2, session.getSessionId(), CommandPacket.nameOf(p.getCommand()) + " " + p.getText());
    return run(clean(p.getText()));
  }

  /** The statement without comments before it, the ; after it, and with @@session.x read as @@x. */
  static String clean(String sql) {
    String s = sql.trim();
    while (s.startsWith("/*") && s.indexOf("*/") > 0 && !s.startsWith("/*!")) {
      s = s.substring(s.indexOf("*/") + 2).trim();
    }
    while (s.endsWith(";")) {
      s = s.substring(0, s.length() - 1).trim();
    }
    return SCOPED_VARIABLE.matcher(s).replaceAll("@@");
  }

  private Response2 ok(String info) {
    return new OkResponse(session, new OkPacket(0, 0, 0, info), false);
  }

  Response2 run(String sql) throws Exception {
    Matcher m;
    if ((m = SET_NAMES.matcher(sql)).matches()) {
      String name = m.group(1).toLowerCase();
      session.setCharset(name.startsWith("latin1") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
      return ok("");
    }
    if ((m = SET_VARIABLE.matcher(sql)).matches()) {
      session.setUserVariable(m.group(1), evaluate(m.group(2)));
      return ok("");
    }
    if (SET.matcher(sql).matches() || TRANSACTION.matcher(sql).matches()) {
      return ok("");
    }
    if ((m = USE.matcher(sql)).matches()) {
      session.useDatabase(m.group(1));
      return ok("");
    }
    if ((m = PREPARE.matcher(sql)).matches()) {
      return prepare(m.group(1), m.group(2));
    }
    if ((m = EXECUTE.matcher(sql)).matches()) {
      return executeNamed(m.group(1), m.group(2));
    }
    if ((m = DEALLOCATE.matcher(sql)).matches()) {
      Long id = session.getNamedStatements().remove(m.group(1).toLowerCase());
      if (id == null) {
        throw new ProviderException("UnknownStatement", Messages.format(
            "Unknown prepared statement handler ({0}) given to DEALLOCATE PREPARE", m.group(1)));
      }
      session.getStatements().remove(id.longValue());
      return ok("");
    }
    String show = showQuery(sql);
    if (show != null) {
      return query(ArgumentList.parse(show));
    }
    ArgumentList args = ArgumentList.parse(sql);
    if (args.getNode() != null && args.getNode().getTableName() != null) {
      String valued = withSessionValues(sql, session.getVariables());
      if (!valued.equals(sql)) {
        args = ArgumentList.parse(valued);
      }
    }
    return query(args);
  }

  private static final Pattern SESSION_FUNCTION = Pattern.compile(
      "\\b(DATABASE|SCHEMA|USER|CURRENT_USER|SESSION_USER|SYSTEM_USER|CONNECTION_ID|VERSION|LAST_INSERT_ID)\\s*\\(\\s*\\)",
      Pattern.CASE_INSENSITIVE);

  /**
   * The statement with the session functions (DATABASE(), USER() ...) outside its quoted texts replaced by
   * their values, for the engine that reads tables, which does not know them.
   */
  static String withSessionValues(String sql, FieldSpec values) {
    StringBuilder out = new StringBuilder();
    int i = 0;
    while (i < sql.length()) {
      char c = sql.charAt(i);
      if (c == '\'' || c == '"' || c == '`') {
        int end = sql.indexOf(c, i + 1);
        end = end < 0 ? sql.length() : end + 1;
        out.append(sql, i, end);
        i = end;
        continue;
      }
      int next = i;
      while (next < sql.length() && "'\"`".indexOf(sql.charAt(next)) < 0) {
        next++;
      }
      Matcher m = SESSION_FUNCTION.matcher(sql.substring(i, next));
      StringBuffer part = new StringBuffer();
      while (m.find()) {
        Object value = null;
        for (Object v : values) {
          if (v instanceof QueryParameter && ((QueryParameter) v).getName().equalsIgnoreCase(m.group(1) + "()")) {
            value = ((QueryParameter) v).getValue();
          }
        }
        String text = value == null ? "NULL" : value instanceof Number ? value.toString() : literal(value.toString());
        m.appendReplacement(part, Matcher.quoteReplacement(text));
      }
      m.appendTail(part);
      out.append(part);
      i = next;
    }
    return out.toString();
  }

  /** The INFORMATION_SCHEMA query a SHOW or DESCRIBE statement stands for, or null for another statement. */
  String showQuery(String sql) throws ProviderException {
    Matcher m;
    if ((m = SHOW_DATABASES.matcher(sql)).matches()) {
      return "SELECT SCHEMA_NAME AS `Database` FROM INFORMATION_SCHEMA.SCHEMATA"
          + (m.group(1) == null ? "" : " WHERE SCHEMA_NAME LIKE " + m.group(1)) + " ORDER BY SCHEMA_NAME";
    }
    if ((m = SHOW_TABLES.matcher(sql)).matches()) {
      String db = database(m.group(2));
      return "SELECT TABLE_NAME AS `Tables_in_" + db + "`" + (m.group(1) == null ? "" : ", TABLE_TYPE AS `Table_type`")
          + " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = " + literal(db)
          + (m.group(3) == null ? "" : " AND TABLE_NAME LIKE " + m.group(3)) + " ORDER BY TABLE_NAME";
    }
    if ((m = SHOW_COLUMNS.matcher(sql)).matches()) {
      return columnsQuery(m.group(1), m.group(2), m.group(3));
    }
    if ((m = DESCRIBE.matcher(sql)).matches() && !m.group(1).equalsIgnoreCase("SELECT")) {
      String column = m.group(2);
      if (column != null && !column.startsWith("'")) {
        column = literal(unquote(column));
      }
      return columnsQuery(m.group(1), null, column);
    }
    if ((m = SHOW_VARIABLES.matcher(sql)).matches()) {
      return "SELECT VARIABLE_NAME AS `Variable_name`, VARIABLE_VALUE AS `Value` FROM INFORMATION_SCHEMA.SESSION_VARIABLES"
          + (m.group(1) != null ? " WHERE VARIABLE_NAME LIKE " + m.group(1) : m.group(2) != null ? " WHERE " + m.group(2) : "")
          + " ORDER BY VARIABLE_NAME";
    }
    if ((m = SHOW_COLLATION.matcher(sql)).matches()) {
      return "SELECT COLLATION_NAME AS `Collation`, CHARACTER_SET_NAME AS `Charset`, ID AS `Id`, IS_DEFAULT AS `Default`,"
          + " IS_COMPILED AS `Compiled`, SORTLEN AS `Sortlen` FROM INFORMATION_SCHEMA.COLLATIONS"
          + (m.group(1) == null ? "" : " WHERE COLLATION_NAME LIKE " + m.group(1));
    }
    if ((m = SHOW_CHARSET.matcher(sql)).matches()) {
      return "SELECT CHARACTER_SET_NAME AS `Charset`, DESCRIPTION AS `Description`, DEFAULT_COLLATE_NAME AS `Default collation`,"
          + " MAXLEN AS `Maxlen` FROM INFORMATION_SCHEMA.CHARACTER_SETS"
          + (m.group(1) == null ? "" : " WHERE CHARACTER_SET_NAME LIKE " + m.group(1));
    }
    if ((m = SHOW_INDEX.matcher(sql)).matches()) {
      return "SELECT TABLE_NAME AS `Table`, NON_UNIQUE AS `Non_unique`, INDEX_NAME AS `Key_name`, SEQ_IN_INDEX AS `Seq_in_index`,"
          + " COLUMN_NAME AS `Column_name`, NULLABLE AS `Null`, INDEX_TYPE AS `Index_type`"
          + " FROM INFORMATION_SCHEMA.STATISTICS WHERE TABLE_SCHEMA = " + literal(database(m.group(2)))
          + " AND TABLE_NAME = " + literal(unquote(m.group(1)));
    }
    if (sql.regionMatches(true, 0, "SHOW", 0, 4)) {
      throw new ProviderException("ParseError", Messages.format("The statement '{0}' is not supported.", sql));
    }
    return null;
  }

  private String columnsQuery(String table, String db, String like) throws ProviderException {
    String name = table.trim();
    String schema = db;
    int dot = name.startsWith("`") ? name.indexOf("`.") + 1 : name.indexOf('.');
    if (schema == null && dot > 0) {
      schema = name.substring(0, dot);
      name = name.substring(dot + 1);
    }
    name = unquote(name);
    return "SELECT COLUMN_NAME AS `Field`, COLUMN_TYPE AS `Type`, IS_NULLABLE AS `Null`, COLUMN_KEY AS `Key`,"
        + " COLUMN_DEFAULT AS `Default`, EXTRA AS `Extra` FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = "
        + literal(database(schema)) + " AND TABLE_NAME = " + literal(name)
        + (like == null ? "" : " AND COLUMN_NAME LIKE " + like) + " ORDER BY ORDINAL_POSITION";
  }

  /** The database named, or the session's; none is the MySQL error 1046. */
  private String database(String name) throws ProviderException {
    if (name != null) {
      return unquote(name);
    }
    if (session.getState().database == null) {
      throw new ProviderException("NoDatabase", "No database selected");
    }
    return session.getState().database.getName();
  }

  static String unquote(String name) {
    String n = name.trim();
    if (n.length() > 1 && (n.startsWith("`") && n.endsWith("`") || n.startsWith("'") && n.endsWith("'")
        || n.startsWith("\"") && n.endsWith("\""))) {
      return n.substring(1, n.length() - 1).replace(n.substring(0, 1) + n.substring(0, 1), n.substring(0, 1));
    }
    return n;
  }

  static String literal(String value) {
    return "'" + value.replace("'", "''") + "'";
  }

  /** The value of an expression: a user variable, or what SELECT expression gives. */
  private Object evaluate(String expression) throws Exception {
    String e = expression.trim();
    if (e.startsWith("@") && !e.startsWith("@@") && e.substring(1).matches("\\w+")) {
      return session.getUserVariable(e);
    }
    EvalRow rows = session.getInformationSchema().execute(
        session.getInformationSchema().prepare(new Selector(ArgumentList.parse("SELECT " + e), Selector.QUERY)),
        session.getVariables(), 0);
    try {
      return rows.next() ? rows.getValue(0) : null;
    } finally {
      rows.close();
    }
  }

  /** Whether the statement reads INFORMATION_SCHEMA or mysql tables. */
  static boolean readsSystemTables(ArgumentList args) {
    Node node = args.getNode();
    if (node instanceof Formula) {
      ColumnList<QualifiedName> tables = ((Formula) node).getOperands();
      for (int i = 0; tables != null && i < tables.size(); i++) {
        String schema = tables.get(i).getSchema();
        if ("INFORMATION_SCHEMA".equalsIgnoreCase(schema) || "mysql".equalsIgnoreCase(schema)) {
          return true;
        }
      }
    }
    return false;
  }

  /** Runs the parsed statement where it belongs and answers with its rows or its update count. */
  Response2 query(ArgumentList args) throws Exception {
    EvalRow rows;
    String name;
    Node node = args.getNode();
    if (node instanceof UseStatement) {
      session.useDatabase(unquote(args.getSql().trim().substring(3)));
      return ok("");
    }
    if (node instanceof Formula && node.getTableName() == null) {
      InformationSchemaConnection system = session.getInformationSchema();
      rows = system.execute(system.prepare(new Selector(args, Selector.QUERY)), session.getVariables(), 0);
      name = "";
    } else if (readsSystemTables(args)) {
      SchemaConnection database = session.getSystemDatabase();
      rows = database.executeQuery(database.transform(args, session.getVariables()), session.getVariables(), 0);
      name = "INFORMATION_SCHEMA";
    } else {
      if (session.getState().database == null) {
        throw new ProviderException("NoDatabase", "No database selected");
      }
      name = session.getState().database.getName();
      MetadataConnection database = session.getState().database.metadata;
      rows = database.executeQuery(database.transform(args, session.getVariables()), session.getVariables(), 0);
    }
    return respond(logger, session, name, rows, false);
  }

  /** The rows of a result (text rows, or binary ones) or, for a statement that changed rows, an OK. */
  static Response2 respond(ErrorListener logger, ServerSession session, String name, EvalRow rows, boolean binary)
      throws Exception {
    int count = rows.getUpdateCount();
    if (count >= 0) {
      rows.close();
      return new OkResponse(session, new OkPacket(count, 0, 0, ""), false);
    }
    RowSet set = new RowSet(name, ResultMetadata.describe(rows, session.getOptions()), rows);
    set.setBinary(binary);
    return new RowSetWriter(logger, session, set, false);
  }

  /** PREPARE name FROM 'statement' (or FROM @variable). */
  private Response2 prepare(String name, String source) throws Exception {
    String text = source.trim();
    if (text.startsWith("@")) {
      Object v = session.getUserVariable(text);
      text = v == null ? "" : v.toString();
    } else {
      text = unquote(text);
    }
    ResourceEntry entry = PrepareCommand.prepare(session, clean(text));
    Long old = session.getNamedStatements().put(name.toLowerCase(), Long.valueOf(entry.id));
    if (old != null) {
      session.getStatements().remove(old.longValue());
    }
    return ok("Statement prepared");
  }

  /** EXECUTE name [USING @a, @b ...]: the values of the user variables are the parameters. */
  private Response2 executeNamed(String name, String using) throws Exception {
    Long id = session.getNamedStatements().get(name.toLowerCase());
    ResourceEntry entry = id == null ? null : session.getStatements().get(id.longValue());
    if (entry == null) {
      throw new ProviderException("UnknownStatement", Messages.format(
          "Unknown prepared statement handler ({0}) given to EXECUTE", name));
    }
    FieldSpec params = new FieldSpec();
    if (using != null) {
      for (String variable : using.split(",")) {
        params.add(new QueryParameter(String.valueOf(params.size() + 1), session.getUserVariable(variable.trim())));
      }
    }
    if (params.size() != entry.outputs.length) {
      throw new ProviderException("WrongArguments", "Incorrect arguments to EXECUTE");
    }
    EvalRow rows = getDatabase(entry.name).metadata.executePrepared(entry.owner, params);
    return respond(logger, session, entry.name, rows, false);
  }
}
