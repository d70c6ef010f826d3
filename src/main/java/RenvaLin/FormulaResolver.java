/*
 * Resolves the type and metadata of a column reference in a formula. Function calls and expression
 * columns are built into expressions and typed against a schema evaluation context. Typed columns
 * take defaults from their declared data type. Plain columns are looked up in the table cache,
 * keyed by lower-case table name, which is the same cache handed to the evaluation context.
 */
package RenvaLin;

import java.util.Hashtable;

class FormulaResolver extends ColumnResolverBase
{

    private Node database;
    private QualifiedName defaultSchema;
    private Hashtable<String, TableInfo2> tableCache;
    private ExpressionBuilder expressionBuilder;
    private EvalContext resolutionContext;
    /**
     * When set, a column missing from a cached table yields a placeholder ColumnInfo instead of
     * null.
     */
    private boolean includeMissing;

    public FormulaResolver(Capabilities capabilities, Node database, Hashtable<String, TableInfo2> tableCache, boolean includeMissing)
    {
        this.database = database;
        this.tableCache = tableCache;
        expressionBuilder = new ExpressionBuilder();
        // The database node's table name is the fallback table when neither the column nor the
        // caller names one.
        defaultSchema = database.getTableName();
        resolutionContext = new SchemaEvalContext(capabilities, database, defaultSchema, tableCache);
        this.includeMissing = includeMissing;
    }

    @Override
    public ColumnInfo resolveColumn(QualifiedName schema, Column columnName)
        throws Exception
    {
        // Columns of none of the three special kinds are looked up as table columns.
        if(columnName instanceof FunctionCall)
            return functionInfo((FunctionCall)columnName);
        if(columnName instanceof TypedColumn2)
            return columnInfo((TypedColumn2)columnName);
        if(columnName instanceof ExpressionColumn)
            return scalarInfo((ExpressionColumn)columnName);
        else
            return resolveTable(schema, columnName);
    }

    private ColumnInfo columnInfo(TypedColumn2 column)
        throws Exception
    {
        DataTypeSpec dataTypeStatement = column.getDataType();
        int dataType = dataTypeStatement.getType();
        // Length is computed first because the default scale is derived from the type and that
        // length.
        int length = TypeDefaults.defaultLength(dataType);
        int scale = TypeDefaults.defaultScale(dataType, length);
        int precision = TypeDefaults.defaultPrecision(dataType);
        // Index -1 and an empty catalog and schema are used for every computed column built in
        // this class.
        return new ColumnInfo(-1, "", "", null, null, column.getName(), column.getAlias(), dataType, 0, length, precision, scale, false, false, false, true, true, false, false, null, null, null);
    }

    private ColumnInfo scalarInfo(ExpressionColumn column)
        throws Exception
    {
        // The expression is rebuilt from the column on each call, and its type is resolved against
        // the schema context.
        ScalarExpression expr = (ScalarExpression)expressionBuilder.build(column);
        TypeInfo typeInfo = expr.resolveType(resolutionContext);
        return new ColumnInfo(-1, "", "", null, null, column.getName(), column.getAlias(), typeInfo.type, 0, typeInfo.length, typeInfo.precision, typeInfo.scale, false, false, false, true, true, false, false, null, null, null);
    }

    private ColumnInfo functionInfo(FunctionCall column)
        throws Exception
    {
        FunctionCallExpression expr = (FunctionCallExpression)expressionBuilder.build((CallNode)column);
        TypeInfo typeInfo = expr.resolveType(resolutionContext);
        return new ColumnInfo(-1, "", "", null, null, column.getName(), column.getAlias(), typeInfo.type, 0, typeInfo.length, typeInfo.precision, typeInfo.scale, false, false, false, true, true, false, false, null, null, null);
    }

    // Looks the column up in the cached table metadata of its table, the given schema or the default schema.
    private ColumnInfo resolveTable(QualifiedName schema, Column columnName)
        throws Exception
    {
        QualifiedName table = null;
        // A table named on the column wins over the schema argument; either one is looked up in
        // the database before the default applies.
        if(columnName.getTable() != null)
            table = database.findTable(columnName.getTable().getTable());
        else
        if(schema != null)
            table = database.findTable(schema.getTable());
        else
            table = defaultSchema;
        String tableKey = table.getTable();
		// Cache keys are lower-case, so table names match regardless of case.
		String lowerCaseName = tableKey.toLowerCase();
		// An uncached table returns null whatever includeMissing says. The placeholder for a
		// missing column has type code 12 and length 2000.
		if(tableCache.containsKey(lowerCaseName))
		{
			TableInfo2 tableInfo = tableCache.get(lowerCaseName);
			String attributeName = columnName.getName();
			// A cached null entry is treated like a missing column.
			if(tableInfo != null && tableInfo.hasColumn(attributeName))
			{
				ColumnInfo attribute = tableInfo.getColumn(attributeName);
				// For a virtual database, a new ColumnInfo with index -1 is built from the cached
				// one, so the cached object is never handed out; otherwise the cached instance
				// itself is returned.
				if(database != null && database.isVirtual())
					return new ColumnInfo(-1, attribute.getCatalog(), attribute.getSchema(), attribute.getTableName(), attribute.getColumnName(), attribute.getType(), 0, attribute.getLength(), attribute.getPrecision(), attribute.getScale(), false, false, false, true, false, false, false, attribute.getLabel(), attribute.getDescription(), attribute.getAttributes());
				else
					return attribute;
			} else
			if(includeMissing)
				return new ColumnInfo(-1, "", "", tableKey, attributeName, 12, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, null);
		}
		// Reached for an uncached table, or for a missing column when includeMissing is false.
		return null;
	}
}
