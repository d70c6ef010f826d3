package RenvaLin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The statements that change what the connection works on rather than rows: USE, CREATE DATABASE,
 * LOAD FOLDER and the transaction statements. A database of this provider is a workbook: USE
 * names the connection's own (its catalog or schema) or another workbook, which the connection then
 * reads (a name without a folder is looked for beside the connection's workbook, .xlsx added when it
 * has no extension); CREATE DATABASE makes a new workbook with one empty sheet; LOAD FOLDER INTO t
 * WITH Folder='dir' appends the rows of the first sheet of each workbook of the folder to the table
 * t (the columns of the Projection option, else those the table and the workbook share); CHECKCACHE
 * compares a table of the cache database with its source (CheckCacheTask). LOCK,
 * UNLOCK, COMMIT, ROLLBACK, BEGIN and END do nothing: each statement is written as it runs.
 */
class UtilityStatement extends ExecutableStatement {
  @Override
  protected EvalRow createRows() throws Exception {
    ConnectionBase connection = getConnection();
    int count = 0;
    if (statement instanceof UseStatement) {
      use(connection, ((UseStatement) statement).getDatabaseName());
    } else if (statement instanceof CreateDatabaseStatement) {
      createDatabase(connection, (CreateDatabaseStatement) statement);
    } else if (statement instanceof LoadFolderStatement) {
      count = loadFolder(connection, (LoadFolderStatement) statement);
    } else if (statement instanceof MacroStatement) {
      connection.reportProgress("statement", ((MacroStatement) statement).getName() + " (nothing to do)");
    } else if (statement instanceof CheckCacheStatement) {
      // CHECKCACHE: the cache table compared with the source (read through the engine), repaired WITH REPAIR
      return new CheckCacheTask(connection).checkCache(source, (CheckCacheStatement) statement);
    }
    return new DefaultOutcome(connection, null, new ColumnInfo[0]).setUpdateCount(count);
  }

  private static String unquote(String name) {
    String n = name == null ? "" : name.trim();
    if (n.length() > 1 && ((n.startsWith("[") && n.endsWith("]")) || (n.startsWith("\"") && n.endsWith("\""))
        || (n.startsWith("'") && n.endsWith("'")) || (n.startsWith("`") && n.endsWith("`")))) {
      n = n.substring(1, n.length() - 1);
    }
    return n;
  }

  /** The workbook a database name stands for: a path, or a name beside the connection's workbook. */
  static File workbook(ConnectionBase connection, String name) {
    String n = unquote(name);
    if (n.indexOf('.') < 0) {
      n = n + ".xlsx";
    }
    File f = new File(n);
    if (f.isAbsolute()) {
      return f;
    }
    String current = StringUtil.isEmpty(connection.get("URI")) ? connection.get("ExcelFile") : connection.get("URI");
    if (!StringUtil.isEmpty(current) && current.startsWith("file://")) {
      current = current.substring(7);
    }
    File dir = current == null ? null : new File(current).getAbsoluteFile().getParentFile();
    return dir == null ? f.getAbsoluteFile() : new File(dir, n);
  }

  private static boolean isOwn(ConnectionBase connection, String name) {
    String n = unquote(name);
    return n.equalsIgnoreCase(connection.getCatalog()) || n.equalsIgnoreCase(connection.getSchema());
  }

  private void use(ConnectionBase connection, String name) throws Exception {
    if (isOwn(connection, name)) {
      return;
    }
    File f = workbook(connection, name);
    if (!f.isFile()) {
      throw new ProviderException("ExecutionException", Messages.format("The database {0} does not exist.", unquote(name)));
    }
    connection.runOperation("RSSBUS.EXCELADOOPS.CLOSECONNECTION", new AttributeReader(), null);
    connection.set("ExcelFile", null);
    connection.set("URI", f.getPath());
    connection.getResultSource().reset();
  }

  private void createDatabase(ConnectionBase connection, CreateDatabaseStatement create) throws Exception {
    File f = workbook(connection, create.getName());
    if (isOwn(connection, create.getName()) || f.exists()) {
      if (create.isIfNotExists()) {
        return;
      }
      throw new ProviderException("ExecutionException", Messages.format("The database {0} already exists.", unquote(create.getName())));
    }
    String sheet = "Sheet1";
    for (int i = 0; i < create.getOptionCount(); i++) {
      if ("SHEET".equalsIgnoreCase(create.getOption(i).key)) {
        sheet = unquote(String.valueOf(create.getOption(i).value));
      }
    }
    AttributeReader input = new AttributeReader();
    input.set("file", f.getPath());
    input.set("sheet", sheet);
    input.set("columnnames", "");
    input.set("CloseFile", "true");
    connection.runOperation("RSSBUS.EXCELOPS.CREATE", input, null);
  }

  private int loadFolder(ConnectionBase connection, LoadFolderStatement load) throws Exception {
    String folder = null;
    String projection = null;
    for (StatementOption o : load.getOptions()) {
      String value = o.getValue() == null || !o.getValue().isConstant() ? null : o.getValue().getValue().asString(null);
      if ("Folder".equalsIgnoreCase(o.getName()) || "Path".equalsIgnoreCase(o.getName()) || "URI".equalsIgnoreCase(o.getName())) {
        folder = value;
      } else if ("Projection".equalsIgnoreCase(o.getName())) {
        projection = value;
      }
    }
    if (load.getTableName() == null) {
      throw new ProviderException("ExecutionException", Messages.format("LOAD FOLDER needs INTO and the table to load."));
    }
    if (StringUtil.isEmpty(folder) || !new File(folder).isDirectory()) {
      throw new ProviderException("ExecutionException", Messages.format("The folder {0} of LOAD FOLDER does not exist.", folder));
    }
    String table = load.getTableName().getTable();
    List<String> targetColumns = new ArrayList<String>();
    for (ColumnInfo c : connection.listColumns(null, null, table)) {
      if (!c.isReadOnly() && !c.isPrimaryKey()) {
        targetColumns.add(c.getName());
      }
    }
    List<String> wanted = new ArrayList<String>();
    if (!StringUtil.isEmpty(projection)) {
      for (String part : StringUtil.split(projection, ',')) {
        String name = part.trim();
        int colon = name.indexOf(':');
        wanted.add((colon > 0 ? name.substring(0, colon) : name).trim());
      }
    }
    File[] files = new File(folder).listFiles();
    java.util.Arrays.sort(files);
    int count = 0;
    for (File file : files) {
      String lower = file.getName().toLowerCase();
      if (!file.isFile() || !(lower.endsWith(".xlsx") || lower.endsWith(".xlsm"))) {
        continue;
      }
      count += loadFile(connection, file, table, targetColumns, wanted);
    }
    return count;
  }

  /** Appends the rows of the first sheet of the workbook to the table; gives the number of rows. */
  private int loadFile(ConnectionBase connection, File file, String table, List<String> targetColumns, List<String> wanted)
      throws Exception {
    java.util.Properties props = new java.util.Properties();
    props.setProperty("URI", file.getPath());
    ConnectionBase other = new ConnectionBase(props);
    int count = 0;
    try {
      other.open();
      TableInfo[] sheets = other.listTables(null, null, null);
      if (sheets.length == 0) {
        return 0;
      }
      java.sql.Statement st = other.createStatement();
      java.sql.ResultSet rs = st.executeQuery("SELECT * FROM " + NameResolver2.quote(sheets[0].getName()));
      java.sql.ResultSetMetaData md = rs.getMetaData();
      List<Integer> from = new ArrayList<Integer>();
      List<String> to = new ArrayList<String>();
      for (int i = 1; i <= md.getColumnCount(); i++) {
        String name = md.getColumnLabel(i);
        if ((wanted.isEmpty() || StringUtil.contains(wanted.toArray(new String[0]), name, true))
            && StringUtil.contains(targetColumns.toArray(new String[0]), name, true)) {
          from.add(Integer.valueOf(i));
          to.add(name);
        }
      }
      if (to.isEmpty()) {
        rs.close();
        st.close();
        return 0;
      }
      StringBuilder sql = new StringBuilder("INSERT INTO ").append(NameResolver2.quote(table)).append(" (");
      for (int i = 0; i < to.size(); i++) {
        sql.append(i == 0 ? "" : ", ").append(NameResolver2.quote(to.get(i)));
      }
      sql.append(") VALUES (");
      for (int i = 0; i < to.size(); i++) {
        sql.append(i == 0 ? "?" : ", ?");
      }
      sql.append(')');
      java.sql.PreparedStatement insert = connection.prepareStatement(sql.toString());
      while (rs.next()) {
        for (int i = 0; i < from.size(); i++) {
          insert.setObject(i + 1, rs.getObject(from.get(i).intValue()));
        }
        count += Math.max(0, insert.executeUpdate());
      }
      insert.close();
      rs.close();
      st.close();
    } finally {
      other.close();
    }
    return count;
  }
}
