/*
 * Prepares and runs a change-capture query for one table: openChangeStream resolves the table
 * through connection metadata, expands a lone table reference into every column, takes the SCN
 * condition as a bound parameter, requires primary keys, lets the subclass build the SQL text,
 * rewrites it in the Oracle dialect and executes it, optionally after switching the session to the
 * root container. reset ends LogMiner only while started is false, then sets started and clears
 * the remembered owner and table.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.Iterator;

abstract class LogMinerCaptureBase implements ChangeCapture
{
  private String lastTableName;
  
  private boolean started;
  
  private String lastOwner;
  
  private static String zeroText = "0";
  
  protected static String scnColumn = "SCN";
  
  private JdbcProvider connection;
  
  private static int threeValue = 3;
  
  private static int sixteenValue = 16;
  
  private static int twoValue = 2;
  
  private static String rootContainer = "CDB$ROOT";
  
  public LogMinerCaptureBase(JdbcProvider connection) {
    this.started = true;
    this.connection = connection;
  }
  
  @Override
public EvalRow openChangeStream(Row row, FieldSpec fieldSpec)
      throws Exception
  {
    EvalRow result = null;
    ColumnInfo[] totalColumns = null;
    ArrayList columnNames = null;
    // With any missing part of the statement nothing is run and a CaptureResult holding a null
    // result and null columns is returned.
    if ((row != null) && (row.getStatement() != null) && (row.getStatement().getNode() != null) && (row.getStatement().getStatement() != null)) {
      AbstractBlockState q = row.getStatement().getStatement();
      ColumnList columns = q.getColumns();
      
      QualifiedName objectName = q.getTableName();
      TableInfo[] tabs = connection.getTables(objectName.getCatalog(), objectName.getSchema(), objectName
        .getTable(), new String[] { "TABLE" });
      // Both zero matches and more than one match are rejected, so the lookup must resolve to
      // exactly one table.
      if ((tabs == null) || (tabs.length != 1)) {
        throw new ConfigException("[Oracle CDC]", StringUtil.format(
          "The table {0} does not exist.", objectName.getTable()));
      }
      String owner = tabs[0].getSchemaName();
      String table = tabs[0].getTableName();
      totalColumns = connection.getColumns(null, owner, table, null);
      // A select list made of a single table reference is replaced by one ColumnDef per database
      // column, in metadata order.
      if ((columns.size() == 1) && ((columns.get(0) instanceof TableReference))) {
        columns.clear();
        for (ColumnInfo column : totalColumns) {
          ColumnDef cdef = new ColumnDef(column.getName());
          columns.add(cdef);
        }
      }
      // columnNames stays null when the select list is empty; buildCaptureSql then receives null.
      if (columns.size() > 0) {
        columnNames = new ArrayList(columns.size());
        for (Iterator columnIterator = columns.iterator(); columnIterator.hasNext();) {
          Column column = (Column)columnIterator.next();
          columnNames.add(column.getName());
        }
      }
      ExpressionPart scnExpression = row.getStatement().getStatement().getCondition();
      FieldSpec scnParams = new FieldSpec();
      // Without a WHERE condition scnParams stays empty and the query runs with no bound values.
      if (scnExpression != null) {
        FormulaValue2 scnFormulaValue = (FormulaValue2) ConfigValidator.findCondition(scnExpression, scnColumn, false);
        Parameter scnParam = ConfigValidator.toParam(fieldSpec, scnFormulaValue);
        // The SCN value is bound twice.
        scnParams.add(scnParam);
        scnParams.add(scnParam);
      }
      PrimaryKeyInfo[] primaryKeyInfos = connection.getPrimaryKeys(null, owner, table);
      if ((primaryKeyInfos == null) || (primaryKeyInfos.length == 0)) {
        throw new ConfigException("[Oracle CDC]", StringUtil.format(
          "The CDC does not support the table {0} without primary keys", table));
      }
      String sql = buildCaptureSql(owner, table, columnNames, primaryKeyInfos, 
        totalColumns);
      // The built SQL is parsed, then reprinted with Oracle quoting and ? markers before being
      // prepared.
      Selector ds = new Selector(ArgumentList.parse(quoteSql(sql)), 1);
      row = connection.prepare(ds);
      if (connection.settings.useRootContainer) {
        switchContainer(rootContainer);
      }
      result = connection.execute(row, scnParams, 0);
    }
    return new CaptureResult(result, totalColumns);
  }
  
  /**
   * Case-sensitive full match: "TIMESTAMP(6) WITH TIME ZONE" and "TIMESTAMP WITH TIME ZONE" match,
   * while "TIMESTAMP WITH LOCAL TIME ZONE" and lowercase text do not.
   */
  public boolean isTimestampWithTimeZone(String type)
  {
    String typeName = type;
    String patterns = "^TIMESTAMP(?:\\(\\d+\\))?\\s+WITH\\s+TIME\\s+ZONE$";
    return typeName.matches(patterns);
  }
  
  @Override
public void reset()
  {
    if (!started) {
      try {
        endLogMiner();
      } catch (Exception ex) {
        // A failure to end LogMiner is logged at level 2 and reset still clears its state.
        connection.log(StringUtil.getMessage(ex), 2);
      }
    }
    started = true;
    lastTableName = null;
    lastOwner = null;
  }
  
  public abstract String buildCaptureSql(String owner, String table, ArrayList<String> columnNames, PrimaryKeyInfo[] primaryKeys, ColumnInfo[] columns)
    throws Exception;
  
  /**
   * Returns the first column whose name equals name ignoring case, or null when columns is null or
   * nothing matches.
   */
  protected ColumnInfo findColumn(ColumnInfo[] columns, String name)
  {
    if (columns == null) {
      return null;
    }
    for (int i = 0; i < columns.length; i++) {
      ColumnInfo column = columns[i];
      if (StringUtil.equalsIgnoreCase(column.getName(), name)) {
        return column;
      }
    }
    return null;
  }
  
  private boolean switchContainer(String containerName)
    throws Exception
  {
    Row row = null;
    EvalRow resultSet = null;
    String cmd = null;
    try
    {
      // The container name is quoted as an identifier before being appended.
      cmd = "alter session set container=" + connection.quoteIdentifier(containerName);
      
      Selector ds = new Selector(ArgumentList.parse(cmd), 1);
      row = connection.prepare(ds);
      resultSet = connection.execute(row, new FieldSpec(), 0);
    } catch (Exception t) {
      // Any failure, including one from quoting, is rethrown with the attempted command, which is
      // still null if quoting itself failed.
      throw new ConfigException("[Oracle CDC]", StringUtil.format(
        "Alter session set container failed. {0}", cmd), t);
    }
    finally {
      // The result set is closed before the statement it came from.
      if (resultSet != null) {
        resultSet.close();
      }
      if (row != null) {
        row.close();
      }
    }
    return false;
  }
  
  private void endLogMiner()
    throws Exception
  {
    String cmd = "BEGIN DBMS_LOGMNR.END_LOGMNR(); END;";
    Row row = null;
    try {
      Selector ds = new Selector(ArgumentList.parse(cmd), 1);
      row = connection.prepare(ds);
      connection.execute(row, new FieldSpec(), 0);
    } catch (Exception ex) {
      throw new ConfigException("[Oracle CDC]", "Failed to end the LogMiner", ex);
    }
    finally {
      if (row != null) {
        try {
          // Errors while closing are swallowed so they do not replace the outcome of the call.
          row.close();
        }
        catch (Exception ignored) {}
      }
    }
  }
  
  private String quoteSql(String sql)
    throws Exception
  {
    SqlDialect sqlQuoter = SqlDialect.ORACLE;
    // Parameter markers are written as ? so the SCN parameters bind positionally.
    sqlQuoter.setParameterMarker("?");
    SqlWriter sqlCommand = SqlWriter.getInstance();
    sqlCommand.setDialect(sqlQuoter);
    return 
      sqlCommand.write(ArgumentList.parse(sql).getNode());
  }
}
