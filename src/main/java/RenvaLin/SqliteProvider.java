/*
 * JDBC provider for SQLite database files. The connection URL is "jdbc:sqlite:" followed by the
 * database path, which must exist; parseUrl reverses this into a "file" property. Metadata always
 * shows one catalog, "CData", and one schema named after the product, so formatTableName keeps
 * only the bare table name. Queries go through SqliteQueryRewriter, which replaces INDEXOF with
 * INSTR minus one and adds NOCASE collation when the provider is not case-sensitive. Writes use
 * REPLACE INTO, with booleans stored as 0/1 and times as text, while reads turn stored values back
 * into timestamps, dates and times.
 */
package RenvaLin;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class SqliteProvider extends JdbcProvider {
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
    /**
     * Formats java.sql.Time values in convertValue; a time of 13:05:09 with no milliseconds
     * becomes "13:05:09.0". SimpleDateFormat keeps state, so this shared instance field should not
     * be used by several threads at once.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.S");
    /**
     * Prefixes parseUrl strips before splitting off the path and the query.
     */
    private static final String[] urlPrefixes = {"jdbc:sqlite:"};

    public SqliteProvider(ConnectionBase connection) {
        super(connection);
        // This constructor sets the dialect itself, while the settings constructor passes it to
        // the superclass.
        this.dialect = SqlDialect.SQLITE;
    }

    /** The SQLite database of the settings (ConnectionPool: org.sqlite.JDBC). */
    public SqliteProvider(DriverSettings settings) {
        super(settings, SqlDialect.SQLITE);
    }

    @Override
    public ProviderCapabilities getCapabilities() {
        // Built on the first call and cached, so later calls return the same object; "file"
        // matches the key parseUrl fills, and the replace and copy flags go with prepareInsert and
        // copyTable.
        if (this.capabilities == null) {
            this.capabilities = new ProviderCapabilities();
            this.capabilities.supportsCatalogs = false;
            this.capabilities.pathProperties = new String[]{"file"};
            this.capabilities.supportsReplace = true;
            this.capabilities.supportsCopy = true;
        }
        return this.capabilities;
    }

    /**
     * Adapts the shared query rewriter to SQLite: function names INDEXOF lacks, and
     * case-insensitive comparison through column collation.
     */
    class SqliteQueryRewriter extends QueryRewriter {
        public SqliteQueryRewriter(JdbcProvider provider, boolean keepBrackets, boolean useCaseInsensitive) {
            super(provider, keepBrackets, useCaseInsensitive);
        }

        @Override
        protected Expression2 rewriteExpression(Expression2 exp) throws Exception {
            if (exp instanceof FunctionCall) {
                FunctionCall func = (FunctionCall) exp;
                // SQLite has no INDEXOF; INSTR is 1-based, so one is subtracted
                if (StringUtil.equalsIgnoreCase(func.getName(), "INDEXOF")) {
                    return new ArithmeticExpression(new FunctionCall("INSTR", func.getAlias(), func.getArguments()), ArithmeticOperator.MINUS, new FormulaValue2(ValueType.NUMBER, "1"));
                }
            }
            return super.rewriteExpression(exp);
        }

        @Override
        protected Column rewriteColumn(Column target) throws Exception {
            if (target instanceof FunctionCall) {
                FunctionCall func = (FunctionCall) target;
                // The same INDEXOF rewrite as above, for a select column, wrapped in an
                // ExpressionColumn. Example: INDEXOF(name, 'x') becomes INSTR(name, 'x') - 1, so a
                // match at the first character gives 0, and no match, where INSTR gives 0, gives
                // -1.
                if (StringUtil.equalsIgnoreCase(func.getName(), "INDEXOF")) {
                    return new ExpressionColumn(new ArithmeticExpression(new FunctionCall("INSTR", func.getAlias(), func.getArguments()), ArithmeticOperator.MINUS, new FormulaValue2(ValueType.NUMBER, "1")));
                }
            }
            return super.rewriteColumn(target);
        }

        @Override
        protected ColumnDef rewriteColumnRef(ColumnDef column) throws Exception {
            ColumnDef newColumn = super.rewriteColumnRef(column);
            // The collation is set on a clone so the ColumnDef passed in stays unchanged.
            if (!provider.caseSensitive) {
                newColumn = (ColumnDef) column.clone();
                newColumn.collation = "NOCASE";
            }
            return newColumn;
        }
    }

    @Override
    public NameList[] getCatalogs() throws Exception {
        // Needs an open connection and gives the same single catalog for any database file.
        checkOpen();
        log("Invoking getCatalogs()", 5);
        log("Single Catalog:" + "CData", 5);
        return new NameList[]{new NameList("CData", null)};
    }

    @Override
    public Schema[] getSchemas(String catalog) throws Exception {
        checkOpen();
        log(StringUtil.format("Invoking getSchemas({0})", new String[]{catalog}), 5);
        // A null catalog or "CData" gets the single schema; any other catalog gets an empty array.
        if (catalog == null || StringUtil.equalsIgnoreCase(catalog, "CData")) {
            log(StringUtil.format("Single Schema. Catalog:{0}, Schema:{1}", new String[]{"CData", getProductName()}), 5);
            return new Schema[]{new Schema("CData", getProductName(), (String) null)};
        }
        return new Schema[0];
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        // Catalog and schema are ignored; keys are looked up by table name alone.
        return readPrimaryKeys(table);
    }

    @Override
    public IndexInfo[] getForeignKeys(String catalog, String schema, String table, int unique) throws Exception {
        // As with primary keys, only the table name and the unique flag are passed on.
        return readForeignKeys(table, unique);
    }

    @Override
    public AlterResult alterTable(EvalRow context, QualifiedName table, AlterOptions flag) throws Exception {
        // The flags are copied so the caller's options keep any bits cleared here.
        AlterOptions schemaFlag = flag.copy();
        if (schemaFlag.isSet(1)) {
            if (schemaFlag.has(32)) {
                // ANDing with -33 clears only bit 32 and -17 clears only bit 16; flags 49 become
                // 17 and then 1, so type and size changes are dropped while other alterations go
                // on to the superclass.
                schemaFlag.flags &= -33;
                logMessage(2, MessageCodes.ALTER_COLUMN.withSource(getSourceName()), "The column data type alteration is disabled.", new Object[0]);
            }
            if (schemaFlag.has(16)) {
                schemaFlag.flags &= -17;
                logMessage(2, MessageCodes.ALTER_COLUMN.withSource(getSourceName()), "The column size alteration is disabled.", new Object[0]);
            }
        }
        return super.alterTable(context, table, schemaFlag);
    }

    @Override
    public PreparedStatement prepareInsert(QualifiedName table, ColumnInfo[] columns, Integer[] destIndices) throws Exception {
        SqlDialect dialect = this.dialect;
        StringBuilder names = new StringBuilder();
        StringBuilder markers = new StringBuilder();
        // Entries of -1 are skipped; every other entry selects the source column, and its marker
        // is named after its position in destIndices, so [2, -1, 0] gives columns[2] with p1 and
        // columns[0] with p3.
        for (int j = 0; j < destIndices.length; j++) {
            if (destIndices[j].intValue() != -1) {
                ColumnInfo col = columns[destIndices[j].intValue()];
                if (names.length() > 0) {
                    names.append(",");
                    markers.append(",");
                }
                names.append(dialect.quoteIdentifier(col.getName()));
                markers.append(new FormulaValue2("p" + (j + 1), null).toSql(dialect));
            }
        }
        String fullTableName = formatTableName(table);
        // REPLACE INTO replaces an existing row whose key conflicts with the new one instead of
        // failing on it.
        String text = "REPLACE INTO " + fullTableName + " (" + names.toString() + ") VALUES (" + markers.toString() + ")";
        return this.connection.prepareStatement(text);
    }

    @Override
    public void bindParameters(PreparedStatement stmt, Object[] row) throws Exception {
        // Values are bound in order from position 1, so the row must match the statement's markers
        // in count and order.
        for (int j = 0; j < row.length; j++) {
            stmt.setObject(j + 1, row[j]);
        }
    }

    @Override
    public QualifiedName copyTable(QualifiedName src, QualifiedName dest, boolean isOverwrite, AlterOptions flag) throws Exception {
        // Only the destination is normalized and returned; the source name is used as given.
        QualifiedName destExecTable = new QualifiedName(normalizeName(dest.getCatalog()), normalizeName(dest.getSchema()), normalizeName(dest.getTable()));
        String destExecTableName = formatTableName(destExecTable);
        String srcTableName = formatTableName(src);
        // IF EXISTS lets an overwrite go ahead when the destination does not exist yet; without
        // overwrite, an existing destination makes the CREATE below fail.
        if (isOverwrite) {
            String oText = StringUtil.format("DROP TABLE IF EXISTS {0};\n", new String[]{destExecTableName});
            execute(new Selector(new QueryStatement2(oText, (Object[]) null, StatementType.DROP), 1), (EvalRow) null, 0);
        }
        // SQLite's CREATE TABLE ... AS SELECT copies the columns and rows but not keys or
        // constraints.
        String text = StringUtil.format("CREATE TABLE {0} AS SELECT * FROM {1};", new String[]{destExecTableName, srcTableName});
        execute(new Selector(new QueryStatement2(text, (Object[]) null, StatementType.CREATE), 1), (EvalRow) null, 0);
        return destExecTable;
    }

    @Override
    public String getProductName() {
        return "SQLite";
    }

    @Override
    protected DriverClass loadDriver(String nodeId, String nodeType, HashMap<String, String> props) throws Exception {
        // The driver class is fixed, whatever node or properties are given.
        return DriverClass.forName("org.sqlite.JDBC");
    }

    @Override
    protected QueryRewriter createQueryRewriter() {
        return new SqliteQueryRewriter(this, false, false);
    }

    @Override
    protected String getCatalogName(MetadataRow rs) throws Exception {
        // Fixed names that match getCatalogs and getSchemas; the metadata row is not read.
        return "CData";
    }

    @Override
    protected String getSchemaName(MetadataRow rs) throws Exception {
        return getProductName();
    }

    @Override
    protected String buildUrl(HashMap<String, String> props) throws Exception {
        // "database" takes precedence and "datasource" is the fallback.
        String value = props.get("database");
        if (value == null) {
            value = props.get("datasource");
        }
        if (value == null || value.length() <= 0) {
            throw new ProviderException("SQLite", "You must provide a value for the database to connect to.");
        } else if (!new File(value).exists()) {
            throw new ProviderException("SQLite", "The specified database could not be found: " + value + ".");
        } else {
            StringBuffer connStr = new StringBuffer();
            // For example, database=/data/app.db gives "jdbc:sqlite:/data/app.db".
            connStr.append("jdbc:sqlite:").append(value);
            return connStr.toString();
        }
    }

    @Override
    protected ColumnInfo readColumn(MetadataRow rs, List<String> primaryKeys, String catalog, String schema, String table) throws Exception {
        // Catalog, schema and table fall back to the requested values when the row lacks them.
        String tmpCatalog = rs.getStringOr("TABLE_CAT", catalog);
        String tmpSchema = rs.getStringOr("TABLE_SCHEM", schema);
        String tmpTable = rs.getStringOr("TABLE_NAME", table);
        String colName = rs.getString("COLUMN_NAME");
        String colTypeName = rs.getString("TYPE_NAME");
        int dataType = TypeResolver.fromTypeName(colTypeName);
        // The declared names bigint and blob override whatever fromTypeName returns.
        if (StringUtil.equalsIgnoreCase(colTypeName, "bigint")) {
            dataType = java.sql.Types.BIGINT;
        } else if (StringUtil.equalsIgnoreCase(colTypeName, "blob")) {
            dataType = java.sql.Types.BINARY;
        }
        int javaType = mapImportType(rs.getIntOr("DATA_TYPE", -99));
        // The type from the type name wins whenever the two differ, so a "blob" column the driver
        // reports as VARCHAR ends up BINARY.
        if (dataType != javaType) {
            javaType = dataType;
        }
        // Searchability is judged from the driver's raw DATA_TYPE, not from the resolved type.
        String searchable = getSearchable(rs.getIntOr("DATA_TYPE", -99), colTypeName);
        // Extra properties are a flat list of alternating keys and values.
        List extProps = new ArrayList();
        extProps.add("SystemDataType");
        extProps.add(getTypeName(javaType));
        extProps.add("isSearchable");
        extProps.add(searchable);
        // A missing column size defaults to 2000, and precision is derived from it.
        int columnSize = rs.getIntOr("COLUMN_SIZE", 2000);
        // Nullability uses IS_NULLABLE text, falling back to NULLABLE equal to 1; a column is
        // read-only when it is read-only or generated.
        return new ColumnInfo(rs.getInt("ORDINAL_POSITION"), tmpCatalog, tmpSchema, tmpTable, colName, javaType, 0, columnSize, TypeSizes.getPrecision(javaType, columnSize), rs.getInt("DECIMAL_DIGITS"), containsColumn(primaryKeys, colName), StringUtil.toBoolean(rs.getString("IS_AUTOINCREMENT"), false), false, StringUtil.toBoolean(rs.getString("IS_NULLABLE"), rs.getInt("NULLABLE") == 1), rs.getBoolean("ISREADONLY") || rs.getBoolean("IS_GENERATEDCOLUMN"), false, false, null, rs.getString("REMARKS"), extProps);
    }

    private boolean containsColumn(List<String> primaryKeys, String colName) {
        // A null list gives false, null entries are skipped and names must match exactly.
        if (primaryKeys != null) {
            for (String key : primaryKeys) {
                if (key != null && key.equals(colName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected PrimaryKeyInfo readPrimaryKey(MetadataRow rs, String tableCatalog, String tableSchema) throws Exception {
        // Catalog and schema come from the fixed metadata names, not from the arguments.
        return new PrimaryKeyInfo(getCatalogName(rs), getSchemaName(rs), rs.getString("TABLE_NAME"), rs.getString("COLUMN_NAME"), rs.getShort("KEY_SEQ"), rs.getString("PK_NAME"));
    }

    @Override
    protected IndexInfo readForeignKey(MetadataRow rs, String foreignCatalog, String foreignSchema) throws Exception {
        // Both sides of the foreign key get the same fixed catalog and schema.
        return new IndexInfo(getCatalogName(rs), getSchemaName(rs), rs.getString("FKTABLE_NAME"), rs.getString("FKCOLUMN_NAME"), rs.getString("PK_NAME"), rs.getString("FK_NAME"), getCatalogName(rs), getSchemaName(rs), rs.getString("PKTABLE_NAME"), rs.getString("PKCOLUMN_NAME"));
    }

    @Override
    protected String getMaxValueQuery(String targetColumnName, String catalog, String schema, String table) throws Exception {
        // The column name is inserted twice as given, not quoted here; column id on table t gives
        // "SELECT MAX(id) AS id FROM " plus the formatted t.
        return StringUtil.format("SELECT MAX({0}) AS {1} FROM {2}", new String[]{targetColumnName, targetColumnName, formatTableName(new QualifiedName(catalog, schema, table))});
    }

    @Override
    protected int mapExternalType(int externalType) {
        switch (externalType) {
            // Booleans are stored as integers, matching the BIT entry in getDataTypes and the 0/1
            // conversion in convertValue.
            case java.sql.Types.BOOLEAN:
                return java.sql.Types.INTEGER;
            default:
                return externalType;
        }
    }

    @Override
    public Object convertValue(Object value, int sqlType, int size) throws Exception {
        // Null passes through before any type check.
        if (value == null) {
            return null;
        }
        // TIME values are written as text; a TIME value of any other class falls through to the
        // superclass.
        if (sqlType == java.sql.Types.TIME) {
            if (value instanceof TimeValue) {
                return value.toString();
            }
            if (value instanceof Time) {
                return this.timeFormat.format(value);
            }
        }
        if (sqlType == java.sql.Types.BOOLEAN && (value instanceof Boolean)) {
            boolean isTrue = ((Boolean) value).booleanValue();
            // Only Boolean objects are turned into 1 or 0; the type stays BOOLEAN for the
            // superclass call.
            value = isTrue ? 1 : 0;
        }
        return super.convertValue(value, sqlType, size);
    }

    @Override
    protected Object readValue(ResultSet rs, int colIndex, int outputDataType) throws Exception {
        if (outputDataType == java.sql.Types.TIMESTAMP) {
            // Timestamps are read through the provider's time zone.
            return readTimestamp(rs, colIndex, this.timeZone);
        }
        if (outputDataType == java.sql.Types.TIME) {
            // colIndex counts from 0 while JDBC columns count from 1.
            return TimeValue.of(rs.getTime(colIndex + 1));
        }
        if (outputDataType == java.sql.Types.DATE) {
            // a DATE column holds the milliseconds (or the text) the date was written as
            java.sql.Timestamp t = readTimestamp(rs, colIndex, this.timeZone);
            // The date keeps the timestamp's milliseconds, and a null timestamp gives null.
            return t == null ? null : new java.sql.Date(t.getTime());
        }
        return super.readValue(rs, colIndex, outputDataType);
    }

    @Override
    protected LogSink createLogger() {
        String verboseStr = this.settings.get("Verbosity");
        // Verbosity defaults to 1; empty text or text that fails to convert with a
        // RuntimeException leaves it at 1.
        int verbose = 1;
        if (!StringUtil.isEmpty(verboseStr)) {
            try {
                verbose = StringUtil.toInt(verboseStr, 1);
            } catch (RuntimeException e) {
            }
        }
        return new ConnectionLogger2(this, this.settings.getLogTarget(), verbose, 2);
    }

    @Override
    protected Vector getDataTypes() {
        // Several JDBC types share one native name: VARCHAR and CHAR use TEXT, BOOLEAN, INTEGER
        // and SMALLINT use INT, FLOAT, DOUBLE and DECIMAL use REAL, binary types and UUID use
        // BLOB, TIME and TIMESTAMP use DATETIME.
        Vector dataTypes = new Vector();
        DataTypeInfo type = new DataTypeInfo();
        type.nativeName = "TEXT";
        type.sqlType = java.sql.Types.VARCHAR;
        type.maxSize = Integer.MAX_VALUE;
        type.createName = "TEXT";
        type.createParams = null;
        type.typeName = "VARCHAR";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        dataTypes.add(type);
        DataTypeInfo type2 = new DataTypeInfo();
        type2.nativeName = "TEXT";
        // The CHAR entry is the only one here that sets a base type.
        type2.baseType = java.sql.Types.VARCHAR;
        type2.sqlType = java.sql.Types.CHAR;
        type2.maxSize = Integer.MAX_VALUE;
        type2.createName = "TEXT";
        type2.createParams = null;
        type2.typeName = "CHAR";
        type2.nullable = true;
        type2.searchable = true;
        type2.literalPrefix = null;
        type2.literalSuffix = null;
        dataTypes.add(type2);
        DataTypeInfo type3 = new DataTypeInfo();
        type3.nativeName = "INT";
        // The boolean type is created as INT and shown by the type name BIT.
        type3.sqlType = java.sql.Types.BOOLEAN;
        type3.maxSize = 10;
        type3.createName = "INT";
        type3.createParams = null;
        type3.typeName = "BIT";
        type3.nullable = true;
        type3.searchable = true;
        type3.literalPrefix = null;
        type3.literalSuffix = null;
        dataTypes.add(type3);
        DataTypeInfo type4 = new DataTypeInfo();
        type4.nativeName = "BLOB";
        type4.sqlType = java.sql.Types.BINARY;
        type4.maxSize = Integer.MAX_VALUE;
        type4.createName = "BLOB";
        type4.createParams = null;
        type4.typeName = "BINARY";
        type4.nullable = true;
        type4.searchable = true;
        type4.literalPrefix = null;
        type4.literalSuffix = null;
        dataTypes.add(type4);
        DataTypeInfo type5 = new DataTypeInfo();
        type5.nativeName = "BLOB";
        type5.sqlType = java.sql.Types.VARBINARY;
        type5.maxSize = Integer.MAX_VALUE;
        type5.createName = "BLOB";
        type5.createParams = null;
        type5.typeName = "VARBINARY";
        type5.nullable = true;
        type5.searchable = true;
        type5.literalPrefix = null;
        type5.literalSuffix = null;
        dataTypes.add(type5);
        DataTypeInfo type6 = new DataTypeInfo();
        type6.nativeName = "BIGINT";
        type6.sqlType = java.sql.Types.BIGINT;
        type6.maxSize = 10;
        type6.createName = "BIGINT";
        type6.createParams = null;
        type6.typeName = "BIGINT";
        type6.nullable = true;
        type6.searchable = true;
        type6.literalPrefix = null;
        type6.literalSuffix = null;
        dataTypes.add(type6);
        DataTypeInfo type7 = new DataTypeInfo();
        type7.nativeName = "INT";
        type7.sqlType = java.sql.Types.INTEGER;
        type7.maxSize = 10;
        type7.createName = "INT";
        type7.createParams = null;
        type7.typeName = "INTEGER";
        type7.nullable = true;
        type7.searchable = true;
        type7.literalPrefix = null;
        type7.literalSuffix = null;
        dataTypes.add(type7);
        DataTypeInfo type8 = new DataTypeInfo();
        type8.nativeName = "INT";
        type8.sqlType = java.sql.Types.SMALLINT;
        type8.maxSize = 10;
        type8.createName = "INT";
        type8.createParams = null;
        type8.typeName = "SMALLINT";
        type8.nullable = true;
        type8.searchable = true;
        type8.literalPrefix = null;
        type8.literalSuffix = null;
        dataTypes.add(type8);
        DataTypeInfo type9 = new DataTypeInfo();
        type9.nativeName = "REAL";
        type9.sqlType = java.sql.Types.FLOAT;
        type9.maxSize = 53;
        type9.createName = "REAL";
        type9.createParams = null;
        type9.typeName = "FLOAT";
        type9.nullable = true;
        type9.searchable = true;
        type9.literalPrefix = null;
        type9.literalSuffix = null;
        dataTypes.add(type9);
        DataTypeInfo type10 = new DataTypeInfo();
        type10.nativeName = "REAL";
        type10.sqlType = java.sql.Types.DOUBLE;
        type10.maxSize = 53;
        type10.createName = "REAL";
        type10.createParams = null;
        type10.typeName = "DOUBLE";
        type10.nullable = true;
        type10.searchable = true;
        type10.literalPrefix = null;
        type10.literalSuffix = null;
        dataTypes.add(type10);
        DataTypeInfo type11 = new DataTypeInfo();
        type11.nativeName = "REAL";
        type11.sqlType = java.sql.Types.DECIMAL;
        type11.maxSize = 53;
        type11.createName = "REAL";
        type11.createParams = null;
        type11.typeName = "DECIMAL";
        type11.nullable = true;
        type11.searchable = true;
        type11.literalPrefix = null;
        type11.literalSuffix = null;
        dataTypes.add(type11);
        DataTypeInfo type12 = new DataTypeInfo();
        type12.nativeName = "DATE";
        type12.sqlType = java.sql.Types.DATE;
        type12.maxSize = 3;
        type12.createName = "DATE";
        type12.createParams = null;
        type12.typeName = "DATE";
        type12.nullable = true;
        type12.searchable = true;
        type12.literalPrefix = null;
        type12.literalSuffix = null;
        dataTypes.add(type12);
        DataTypeInfo type13 = new DataTypeInfo();
        type13.nativeName = "DATETIME";
        type13.sqlType = java.sql.Types.TIME;
        type13.maxSize = 5;
        type13.createName = "DATETIME";
        type13.createParams = null;
        type13.typeName = "TIME";
        type13.nullable = true;
        type13.searchable = true;
        type13.literalPrefix = null;
        type13.literalSuffix = null;
        dataTypes.add(type13);
        DataTypeInfo type14 = new DataTypeInfo();
        type14.nativeName = "DATETIME";
        type14.sqlType = java.sql.Types.TIMESTAMP;
        type14.maxSize = 8;
        type14.createName = "DATETIME";
        type14.createParams = null;
        type14.typeName = "TIMESTAMP";
        type14.nullable = true;
        type14.searchable = true;
        type14.literalPrefix = null;
        type14.literalSuffix = null;
        dataTypes.add(type14);
        // The UUID entry is the only one marked neither nullable nor searchable.
        DataTypeInfo type15 = new DataTypeInfo();
        type15.nativeName = "BLOB";
        type15.sqlType = 66647;
        type15.maxSize = 16;
        type15.createName = "BLOB";
        type15.createParams = null;
        type15.typeName = "UUID";
        type15.nullable = false;
        type15.searchable = false;
        type15.literalPrefix = null;
        type15.literalSuffix = null;
        dataTypes.add(type15);
        return dataTypes;
    }

    @Override
    protected int mapImportType(int importType) {
        // Kept unchanged; readColumn calls it on the driver's DATA_TYPE.
        return super.mapImportType(importType);
    }

    @Override
    public String formatTableName(QualifiedName table) throws Exception {
        // Catalog and schema are dropped, so ("CData", "SQLite", "orders") is formatted from
        // "orders" alone.
        return super.formatTableName(new QualifiedName(null, null, table.getTable(), null));
    }

    @Override
    protected Hashtable parseUrl(String url) throws Exception {
        String url2 = stripPrefix(url, urlPrefixes);
        Hashtable result = null;
        // The text before "?" is the file path and the text after it is the query; a trailing "?"
        // with nothing after it leaves an empty table.
        int qMarkIndex = url2.indexOf("?");
        if (qMarkIndex != -1) {
            if (qMarkIndex + 1 < url2.length()) {
                // For example, "jdbc:sqlite:/tmp/a.db?mode=ro" gives file "/tmp/a.db", and
                // "mode=ro" is handed to parseQuery.
                result = ConfigValidator.parseQuery(url2.substring(qMarkIndex + 1));
            }
            url2 = url2.substring(0, qMarkIndex);
        }
        if (result == null) {
            result = new Hashtable();
        }
        // "file" is written last, so it replaces any "file" key from the query.
        result.put("file", url2);
        return result;
    }

    public static boolean isSqliteDriver(String jdbcDriver) {
        // A null or empty driver name gives false.
        return !StringUtil.isEmpty(jdbcDriver) && (StringUtil.contains(jdbcDriver, "sqlite", true) || StringUtil.contains(jdbcDriver, "org.sqlite.JDBC", true));
    }
}
