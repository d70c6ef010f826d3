package RenvaLin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The JDBC DatabaseMetaData of a connection. Tables and columns come from the
 * provider's metadata (ExcelDatabaseMetaData over the result source), catalogs,
 * schemas and table types from the system tables; each is returned as a result
 * set with the columns the JDBC specification names.
 */
public class DriverMetaData implements DatabaseMetaData {
  private final ConnectionBase connection;
  private final MetaDataProvider provider;

  public DriverMetaData(ConnectionBase connection) {
    this.connection = connection;
    ResultSource rs = connection.getResultSource();
    this.provider = new ExcelDatabaseMetaData(connection, rs, rs instanceof TableReader ? (TableReader) rs : null);
  }

  // ---- result sets

  private static ColumnInfo column(int index, String name, int type) {
    int length = type == Types.VARCHAR ? 255 : (type == Types.INTEGER ? 4 : 2);
    return new ColumnInfo(index, "", "", "", name, type, 0, length, type == Types.VARCHAR ? length : 10, 0,
        false, false, false, true, true, false, false, null, null, null);
  }

  /** A result set of the given columns ("NAME:type" with V varchar, I int, S smallint) and records. */
  private static ResultSet result(String[] spec, List<AttributeReader> records) {
    ColumnInfo[] columns = new ColumnInfo[spec.length];
    for (int i = 0; i < spec.length; i++) {
      String[] p = spec[i].split(":");
      int type = p[1].equals("I") ? Types.INTEGER : (p[1].equals("S") ? Types.SMALLINT : Types.VARCHAR);
      columns[i] = column(i, p[0], type);
    }
    return new ResultSetBase(new DefaultOutcome(null, records, columns));
  }

  private static ResultSet emptyResult() {
    return result(new String[] { "NAME:V" }, new ArrayList<AttributeReader>());
  }

  private static AttributeReader record(String[] names, Object... values) {
    AttributeReader r = new AttributeReader();
    for (int i = 0; i < names.length && i < values.length; i++) {
      if (values[i] != null) {
        r.set(names[i].split(":")[0], String.valueOf(values[i]));
      }
    }
    return r;
  }

  /** The rows of a system table, with its columns taken in order under the JDBC names given. */
  private List<AttributeReader> sysRows(String table, String[] spec) throws SQLException {
    try {
      AbstractSysTable sys = new SysTableFactory().createTable(connection.getCatalog(), connection.getSchema(), table,
          new SysTableSettings());
      ResultSource rs = connection.getResultSource();
      ColumnInfo[] sysColumns = sys.getColumns(rs);
      List<AttributeReader> rows = new ArrayList<AttributeReader>();
      for (AttributeReader r : sys.execute(rs, null, null)) {
        Object[] values = new Object[spec.length];
        for (int i = 0; i < spec.length && i < sysColumns.length; i++) {
          values[i] = r.get(sysColumns[i].getName());
        }
        rows.add(record(spec, values));
      }
      return rows;
    } catch (Exception e) {
      throw ConnectionBase.toSQLException(e);
    }
  }

  /** Whether the name matches the JDBC pattern (% and _ wildcards, \\ escape; null matches all). */
  private static boolean matches(String pattern, String name) {
    return pattern == null || StringUtil.matches(pattern, name);
  }

  private static final String[] CATALOGS = { "TABLE_CAT:V" };
  private static final String[] SCHEMAS = { "TABLE_SCHEM:V", "TABLE_CATALOG:V" };
  private static final String[] TABLE_TYPES = { "TABLE_TYPE:V" };
  private static final String[] TABLES = { "TABLE_CAT:V", "TABLE_SCHEM:V", "TABLE_NAME:V", "TABLE_TYPE:V",
      "REMARKS:V", "TYPE_CAT:V", "TYPE_SCHEM:V", "TYPE_NAME:V", "SELF_REFERENCING_COL_NAME:V", "REF_GENERATION:V" };
  private static final String[] COLUMNS = { "TABLE_CAT:V", "TABLE_SCHEM:V", "TABLE_NAME:V", "COLUMN_NAME:V",
      "DATA_TYPE:I", "TYPE_NAME:V", "COLUMN_SIZE:I", "BUFFER_LENGTH:I", "DECIMAL_DIGITS:I", "NUM_PREC_RADIX:I",
      "NULLABLE:I", "REMARKS:V", "COLUMN_DEF:V", "SQL_DATA_TYPE:I", "SQL_DATETIME_SUB:I", "CHAR_OCTET_LENGTH:I",
      "ORDINAL_POSITION:I", "IS_NULLABLE:V", "SCOPE_CATALOG:V", "SCOPE_SCHEMA:V", "SCOPE_TABLE:V",
      "SOURCE_DATA_TYPE:S", "IS_AUTOINCREMENT:V", "IS_GENERATEDCOLUMN:V" };
  private static final String[] PRIMARY_KEYS = { "TABLE_CAT:V", "TABLE_SCHEM:V", "TABLE_NAME:V", "COLUMN_NAME:V",
      "KEY_SEQ:S", "PK_NAME:V" };
  private static final String[] BEST_ROW = { "SCOPE:S", "COLUMN_NAME:V", "DATA_TYPE:I", "TYPE_NAME:V",
      "COLUMN_SIZE:I", "BUFFER_LENGTH:I", "DECIMAL_DIGITS:S", "PSEUDO_COLUMN:S" };
  private static final String[] TYPE_INFO = { "TYPE_NAME:V", "DATA_TYPE:I", "PRECISION:I", "LITERAL_PREFIX:V",
      "LITERAL_SUFFIX:V", "CREATE_PARAMS:V", "NULLABLE:S", "CASE_SENSITIVE:V", "SEARCHABLE:S",
      "UNSIGNED_ATTRIBUTE:V", "FIXED_PREC_SCALE:V", "AUTO_INCREMENT:V", "LOCAL_TYPE_NAME:V", "MINIMUM_SCALE:S",
      "MAXIMUM_SCALE:S", "SQL_DATA_TYPE:I", "SQL_DATETIME_SUB:I", "NUM_PREC_RADIX:I" };

  @Override
  public ResultSet getCatalogs() throws SQLException {
    return result(CATALOGS, sysRows("sys_catalogs", CATALOGS));
  }

  @Override
  public ResultSet getSchemas() throws SQLException {
    return getSchemas(null, null);
  }

  @Override
  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    for (AttributeReader r : sysRows("sys_schemas", new String[] { "TABLE_CATALOG:V", "TABLE_SCHEM:V" })) {
      if ((catalog == null || catalog.equalsIgnoreCase(r.get("TABLE_CATALOG")))
          && (schemaPattern == null || StringUtil.matches(schemaPattern, r.get("TABLE_SCHEM")))) {
        rows.add(r);
      }
    }
    return result(SCHEMAS, rows);
  }

  @Override
  public ResultSet getTableTypes() throws SQLException {
    return result(TABLE_TYPES, sysRows("sys_tableTypes", TABLE_TYPES));
  }

  @Override
  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
      throws SQLException {
    try {
      List<AttributeReader> rows = new ArrayList<AttributeReader>();
      for (TableInfo t : provider.getTables(catalog, schemaPattern, tableNamePattern, types)) {
        if (!matches(tableNamePattern, t.getName())) {
          continue;
        }
        rows.add(record(TABLES, t.getCatalogName(), t.getSchemaName(), t.getName(), t.getTableType(),
            t.getDescription()));
      }
      return result(TABLES, rows);
    } catch (Exception e) {
      throw ConnectionBase.toSQLException(e);
    }
  }

  @Override
  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
      String columnNamePattern) throws SQLException {
    try {
      List<AttributeReader> rows = new ArrayList<AttributeReader>();
      List<String> tables = new ArrayList<String>();
      for (TableInfo t : provider.getTables(catalog, schemaPattern, tableNamePattern, null)) {
        if (matches(tableNamePattern, t.getName())) {
          tables.add(t.getName());
        }
      }
      for (String table : tables) {
        ColumnInfo[] columns = provider.getColumns(catalog, schemaPattern, table, columnNamePattern);
        for (int i = 0; i < columns.length; i++) {
          ColumnInfo c = columns[i];
          if (!matches(columnNamePattern, c.getName())) {
            continue;
          }
          rows.add(record(COLUMNS, c.getCatalog(), c.getSchema(), table, c.getName(), c.getType(), c.getTypeName(),
              c.getType() == Types.VARCHAR ? c.getLength() : c.getPrecision(), null, c.getScale(), 10,
              c.isNullable() ? columnNullable : columnNoNulls, c.getDescription(), null, null, null,
              c.getType() == Types.VARCHAR ? c.getLength() : null, i + 1, c.isNullable() ? "YES" : "NO", null, null,
              null, null, c.isAutoIncrement() ? "YES" : "NO", "NO"));
        }
      }
      return result(COLUMNS, rows);
    } catch (Exception e) {
      throw ConnectionBase.toSQLException(e);
    }
  }

  @Override
  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    try {
      List<AttributeReader> rows = new ArrayList<AttributeReader>();
      for (PrimaryKeyInfo k : provider.getPrimaryKeys(catalog, schema, table)) {
        rows.add(record(PRIMARY_KEYS, k.getCatalogName(), k.getSchemaName(), k.getTableName(), k.getColumnName(),
            k.getKeySequence(), k.getPrimaryKeyName()));
      }
      return result(PRIMARY_KEYS, rows);
    } catch (Exception e) {
      throw ConnectionBase.toSQLException(e);
    }
  }

  @Override
  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
      throws SQLException {
    try {
      List<AttributeReader> rows = new ArrayList<AttributeReader>();
      for (RowIdInfo id : provider.getBestRowIdentifier(catalog, schema, table)) {
        rows.add(record(BEST_ROW, bestRowSession, id.getColumnName(), id.getType(),
            TypeResolver.toTypeName(id.getType()), 10, null, 0, bestRowNotPseudo));
      }
      return result(BEST_ROW, rows);
    } catch (Exception e) {
      throw ConnectionBase.toSQLException(e);
    }
  }

  @Override
  public ResultSet getTypeInfo() throws SQLException {
    int[] types = { Types.VARCHAR, Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DECIMAL, Types.BOOLEAN,
        Types.DATE, Types.TIME, Types.TIMESTAMP };
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    for (int t : types) {
      boolean text = t == Types.VARCHAR || t == Types.DATE || t == Types.TIME || t == Types.TIMESTAMP;
      rows.add(record(TYPE_INFO, TypeResolver.toTypeName(t), t, t == Types.VARCHAR ? 2000 : 38, text ? "'" : null,
          text ? "'" : null, null, typeNullable, t == Types.VARCHAR ? "true" : "false", typeSearchable, "false",
          "false", "false", null, 0, 0, null, null, 10));
    }
    return result(TYPE_INFO, rows);
  }

  @Override
  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
      throws SQLException {
    String[] spec = { "PROCEDURE_CAT:V", "PROCEDURE_SCHEM:V", "PROCEDURE_NAME:V", "R1:V", "R2:V", "R3:V",
        "REMARKS:V", "PROCEDURE_TYPE:S", "SPECIFIC_NAME:V" };
    try {
      List<AttributeReader> rows = new ArrayList<AttributeReader>();
      for (ProcedureInfo p : provider.getProcedures(catalog, schemaPattern, procedureNamePattern)) {
        rows.add(record(spec, p.getCatalogName(), p.getSchemaName(), p.getName(), null, null, null,
            p.getDescription(), procedureResultUnknown, p.getName()));
      }
      return result(spec, rows);
    } catch (Exception e) {
      throw ConnectionBase.toSQLException(e);
    }
  }

  // ---- the product

  @Override
  public Connection getConnection() {
    return connection;
  }

  @Override
  public String getURL() {
    return null;
  }

  @Override
  public String getUserName() {
    return connection.get("User");
  }

  @Override
  public String getDatabaseProductName() {
    return "Excel";
  }

  @Override
  public String getDatabaseProductVersion() {
    return "2007";
  }

  @Override
  public String getDriverName() {
    return "Excel JDBC Driver";
  }

  @Override
  public String getDriverVersion() {
    return "1.0";
  }

  @Override
  public int getDriverMajorVersion() {
    return 1;
  }

  @Override
  public int getDriverMinorVersion() {
    return 0;
  }

  @Override
  public int getDatabaseMajorVersion() {
    return 12;
  }

  @Override
  public int getDatabaseMinorVersion() {
    return 0;
  }

  @Override
  public int getJDBCMajorVersion() {
    return 4;
  }

  @Override
  public int getJDBCMinorVersion() {
    return 2;
  }

  @Override
  public String getIdentifierQuoteString() {
    return "\"";
  }

  @Override
  public String getCatalogSeparator() {
    return ".";
  }

  @Override
  public String getCatalogTerm() {
    return "catalog";
  }

  @Override
  public String getSchemaTerm() {
    return "schema";
  }

  @Override
  public String getProcedureTerm() {
    return "procedure";
  }

  @Override
  public String getSearchStringEscape() {
    return "\\";
  }

  @Override
  public boolean isCatalogAtStart() {
    return true;
  }

  @Override
  public boolean isReadOnly() {
    return connection.isReadOnly();
  }

  @Override
  public boolean allTablesAreSelectable() {
    return true;
  }

  @Override
  public boolean supportsMixedCaseQuotedIdentifiers() {
    return true;
  }

  @Override
  public boolean storesMixedCaseIdentifiers() {
    return true;
  }

  @Override
  public boolean storesMixedCaseQuotedIdentifiers() {
    return true;
  }

  @Override
  public boolean nullsAreSortedLow() {
    return true;
  }

  @Override
  public boolean supportsSchemasInDataManipulation() {
    return true;
  }

  @Override
  public boolean supportsSchemasInTableDefinitions() {
    return true;
  }

  @Override
  public boolean supportsCatalogsInDataManipulation() {
    return true;
  }

  @Override
  public boolean supportsCatalogsInTableDefinitions() {
    return true;
  }

  @Override
  public int getDefaultTransactionIsolation() {
    return Connection.TRANSACTION_NONE;
  }

  @Override
  public boolean supportsResultSetType(int type) {
    return type == ResultSet.TYPE_FORWARD_ONLY;
  }

  @Override
  public boolean supportsResultSetConcurrency(int type, int concurrency) {
    return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
  }

  @Override
  public int getResultSetHoldability() {
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  @Override
  public RowIdLifetime getRowIdLifetime() {
    return RowIdLifetime.ROWID_UNSUPPORTED;
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw new SQLException("Not a wrapper of " + iface.getName());
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) {
    return iface.isInstance(this);
  }

  @Override
  public boolean allProceduresAreCallable() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean nullsAreSortedHigh() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean nullsAreSortedAtStart() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean nullsAreSortedAtEnd() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean usesLocalFiles() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean usesLocalFilePerTable() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsMixedCaseIdentifiers() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean storesUpperCaseIdentifiers() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean storesLowerCaseIdentifiers() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean storesUpperCaseQuotedIdentifiers() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean storesLowerCaseQuotedIdentifiers() throws java.sql.SQLException {
    return false;
  }

  @Override
  public java.lang.String getSQLKeywords() throws java.sql.SQLException {
    return "";
  }

  @Override
  public java.lang.String getNumericFunctions() throws java.sql.SQLException {
    return "";
  }

  @Override
  public java.lang.String getStringFunctions() throws java.sql.SQLException {
    return "";
  }

  @Override
  public java.lang.String getSystemFunctions() throws java.sql.SQLException {
    return "";
  }

  @Override
  public java.lang.String getTimeDateFunctions() throws java.sql.SQLException {
    return "";
  }

  @Override
  public java.lang.String getExtraNameCharacters() throws java.sql.SQLException {
    return "";
  }

  @Override
  public boolean supportsAlterTableWithAddColumn() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsAlterTableWithDropColumn() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsColumnAliasing() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean nullPlusNonNullIsNull() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsConvert() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsConvert(int fromType, int toType) throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsTableCorrelationNames() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsDifferentTableCorrelationNames() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsExpressionsInOrderBy() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsOrderByUnrelated() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsGroupBy() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsGroupByUnrelated() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsGroupByBeyondSelect() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsLikeEscapeClause() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsMultipleResultSets() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsMultipleTransactions() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsNonNullableColumns() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsMinimumSQLGrammar() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsCoreSQLGrammar() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsExtendedSQLGrammar() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsANSI92EntryLevelSQL() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsANSI92IntermediateSQL() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsANSI92FullSQL() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsIntegrityEnhancementFacility() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsOuterJoins() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsFullOuterJoins() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsLimitedOuterJoins() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsSchemasInProcedureCalls() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsSchemasInIndexDefinitions() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsSchemasInPrivilegeDefinitions() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsCatalogsInProcedureCalls() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsCatalogsInIndexDefinitions() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsCatalogsInPrivilegeDefinitions() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsPositionedDelete() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsPositionedUpdate() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsSelectForUpdate() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsStoredProcedures() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsSubqueriesInComparisons() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsSubqueriesInExists() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsSubqueriesInIns() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsSubqueriesInQuantifieds() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsCorrelatedSubqueries() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsUnion() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsUnionAll() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsOpenCursorsAcrossCommit() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsOpenCursorsAcrossRollback() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsOpenStatementsAcrossCommit() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsOpenStatementsAcrossRollback() throws java.sql.SQLException {
    return false;
  }

  @Override
  public int getMaxBinaryLiteralLength() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxCharLiteralLength() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnNameLength() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInGroupBy() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInIndex() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInOrderBy() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInSelect() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInTable() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxConnections() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxCursorNameLength() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxIndexLength() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxSchemaNameLength() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxProcedureNameLength() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxCatalogNameLength() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxRowSize() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public boolean doesMaxRowSizeIncludeBlobs() throws java.sql.SQLException {
    return false;
  }

  @Override
  public int getMaxStatementLength() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxStatements() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxTableNameLength() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxTablesInSelect() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public int getMaxUserNameLength() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public boolean supportsTransactions() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsTransactionIsolationLevel(int level) throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsDataManipulationTransactionsOnly() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean dataDefinitionCausesTransactionCommit() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean dataDefinitionIgnoredInTransactions() throws java.sql.SQLException {
    return false;
  }

  @Override
  public java.sql.ResultSet getProcedureColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String procedureNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
    String[] spec = { "PROCEDURE_CAT:V", "PROCEDURE_SCHEM:V", "PROCEDURE_NAME:V", "COLUMN_NAME:V", "COLUMN_TYPE:S",
        "DATA_TYPE:I", "TYPE_NAME:V", "PRECISION:I", "LENGTH:I", "SCALE:S", "RADIX:S", "NULLABLE:S", "REMARKS:V",
        "COLUMN_DEF:V", "SQL_DATA_TYPE:I", "SQL_DATETIME_SUB:I", "CHAR_OCTET_LENGTH:I", "ORDINAL_POSITION:I",
        "IS_NULLABLE:V", "SPECIFIC_NAME:V" };
    try {
      List<AttributeReader> rows = new ArrayList<AttributeReader>();
      for (ProcedureInfo p : provider.getProcedures(catalog, schemaPattern, procedureNamePattern)) {
        if (!matches(procedureNamePattern, p.getName())) {
          continue;
        }
        ColumnInfo[] params = p.getParameters();
        for (int i = 0; i < params.length; i++) {
          ColumnInfo c = params[i];
          if (!matches(columnNamePattern, c.getName())) {
            continue;
          }
          String direction = c.getAttribute("Direction");
          rows.add(record(spec, p.getCatalogName(), p.getSchemaName(), p.getName(), c.getName(),
              direction == null ? procedureColumnIn : Integer.parseInt(direction), c.getType(), c.getTypeName(),
              c.getPrecision(), c.getLength(), c.getScale(), 10,
              c.isNullable() ? procedureNullable : procedureNoNulls, c.getDescription(), c.getAttribute("Default"),
              null, null, c.getType() == Types.VARCHAR ? c.getLength() : null, i + 1, c.isNullable() ? "YES" : "NO",
              p.getName()));
        }
      }
      return result(spec, rows);
    } catch (Exception e) {
      throw ConnectionBase.toSQLException(e);
    }
  }

  @Override
  public java.sql.ResultSet getColumnPrivileges(java.lang.String catalog, java.lang.String schema, java.lang.String table, java.lang.String columnNamePattern) throws java.sql.SQLException {
    return emptyResult();
  }

  @Override
  public java.sql.ResultSet getTablePrivileges(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern) throws java.sql.SQLException {
    return emptyResult();
  }

  @Override
  public java.sql.ResultSet getVersionColumns(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
    return emptyResult();
  }

  @Override
  public java.sql.ResultSet getImportedKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
    return emptyResult();
  }

  @Override
  public java.sql.ResultSet getExportedKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
    return emptyResult();
  }

  @Override
  public java.sql.ResultSet getCrossReference(java.lang.String parentCatalog, java.lang.String parentSchema, java.lang.String parentTable, java.lang.String foreignCatalog, java.lang.String foreignSchema, java.lang.String foreignTable) throws java.sql.SQLException {
    return emptyResult();
  }

  @Override
  public java.sql.ResultSet getIndexInfo(java.lang.String catalog, java.lang.String schema, java.lang.String table, boolean unique, boolean approximate) throws java.sql.SQLException {
    return emptyResult();
  }

  @Override
  public boolean ownUpdatesAreVisible(int type) throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean ownDeletesAreVisible(int type) throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean ownInsertsAreVisible(int type) throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean othersUpdatesAreVisible(int type) throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean othersDeletesAreVisible(int type) throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean othersInsertsAreVisible(int type) throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean updatesAreDetected(int type) throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean deletesAreDetected(int type) throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean insertsAreDetected(int type) throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsBatchUpdates() throws java.sql.SQLException {
    return false;
  }

  @Override
  public java.sql.ResultSet getUDTs(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern, int[] types) throws java.sql.SQLException {
    return emptyResult();
  }

  @Override
  public boolean supportsSavepoints() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsNamedParameters() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsMultipleOpenResults() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsGetGeneratedKeys() throws java.sql.SQLException {
    return false;
  }

  @Override
  public java.sql.ResultSet getSuperTypes(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern) throws java.sql.SQLException {
    return emptyResult();
  }

  @Override
  public java.sql.ResultSet getSuperTables(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern) throws java.sql.SQLException {
    return emptyResult();
  }

  @Override
  public java.sql.ResultSet getAttributes(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern, java.lang.String attributeNamePattern) throws java.sql.SQLException {
    return emptyResult();
  }

  @Override
  public boolean supportsResultSetHoldability(int holdability) throws java.sql.SQLException {
    return false;
  }

  @Override
  public int getSQLStateType() throws java.sql.SQLException {
    return 0;
  }

  @Override
  public boolean locatorsUpdateCopy() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsStatementPooling() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean supportsStoredFunctionsUsingCallSyntax() throws java.sql.SQLException {
    return false;
  }

  @Override
  public boolean autoCommitFailureClosesAllResultSets() throws java.sql.SQLException {
    return false;
  }

  @Override
  public java.sql.ResultSet getClientInfoProperties() throws java.sql.SQLException {
    return emptyResult();
  }

  @Override
  public java.sql.ResultSet getFunctions(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String functionNamePattern) throws java.sql.SQLException {
    return emptyResult();
  }

  @Override
  public java.sql.ResultSet getFunctionColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String functionNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
    return emptyResult();
  }

  @Override
  public java.sql.ResultSet getPseudoColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
    return emptyResult();
  }

  @Override
  public boolean generatedKeyAlwaysReturned() throws java.sql.SQLException {
    return false;
  }
}
