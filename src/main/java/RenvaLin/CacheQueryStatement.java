/*
 * Runs a SELECT on a result source and, for a CACHE statement, turns it into a schema-aware cursor
 * whose rows pass to the provider's cache store. prepare records the provider, decides the cache
 * mode and picks the query. validate checks the cache manager and the query, and initialize
 * creates an owned SqlEngine only when no external source was given. createRows chooses the plain
 * or the schema path, and wrapCursor passes either result through the cache store's afterExecute.
 * In the schema path, the table columns gathered by getSchemas drive a chain of query rewrites
 * before execution, and close releases only the executor this class created.
 */
package RenvaLin;

import java.util.Hashtable;

/**
 * Queries a source to pull back the column information and populate a
 * cache table.
 */
public class CacheQueryStatement extends ExecutableStatement {
	protected static final TypeMapper typeMapper = new DefaultTypeMapper();
	/**
	 * Function names, matched without regard to case, whose calls expandJsonFunctions replaces by
	 * their column arguments.
	 */
	public static final String[] specialFunctionNames = { "JSON_EXTRACT", "JSON_AVG", "JSON_COUNT", "JSON_MAX", "JSON_MIN", "JSON_SUM", "XML_EXTRACT", "EXPR" };
	private QuerySettings settings;
	private ResultSource ownedExecutor;
	private ResultSource externalExecutor;
	private ArgumentList rewrittenQuery;
	/**
	 * Table columns keyed by lower-cased alias or table name; getSchemas fills it on its first
	 * call and reuses it afterwards, even when it is empty.
	 */
	private Hashtable<String, TableInfo2> schemaCache;
	/**
	 * When true, createSchemaCursor collects sample column information from the dependencies of
	 * the rewritten query.
	 */
	private boolean sampleEnabled = true;
	/** The connection the query runs on (the provider of its tables). */
	protected ConnectionBase provider;
	/** The query whose rows are cached: the SELECT of the CACHE statement. */
	protected ArgumentList query;
	/** Whether the rows are written into the cache (a CACHE statement). */
	protected boolean cacheEnabled;
	/**
	 * Selector flags for the plain path; the schema path passes the value 1 instead.
	 */
	protected int selectFlags = Selector.QUERY;
	/** How the rows are written into the cache table (the temporary table's suffix ...). */
	protected TransferOptions context = new TransferOptions();

	@Override
	public void prepare(ResultSource source, QueryScope scope) throws Exception {
		super.prepare(source, scope);
		provider = getConnection();
		// Only a CacheStatement enables caching; its SELECT becomes the query, while any other
		// statement uses the scope's own statement.
		cacheEnabled = statement instanceof CacheStatement;
		query = cacheEnabled ? new ArgumentList(((CacheStatement) statement).getSelect()) : scope.getStatement();
		// The given source becomes the external executor; when it is null, initialize builds an
		// owned one.
		setExternalExecutor(source);
	}

	public void setExternalExecutor(ResultSource externalExecutor) {
		this.externalExecutor = externalExecutor;
	}

	@Override
	public void close() throws Exception {
		// Only the owned executor is closed and an external one is left open; clearing the field
		// makes a second close do nothing here.
		if (ownedExecutor != null)
			ownedExecutor.close();
		ownedExecutor = null;
		super.close();
	}

	@Override
	protected Hashtable<String, TableInfo2> getSchemas() throws Exception {
		// Each table name in the query is looked up with a missing catalog or schema taken from
		// the provider, so a bare ORDERS is read as provider catalog, provider schema, ORDERS;
		// tables that return no columns are left out.
		if (schemaCache == null) {
			Hashtable<String, TableInfo2> tables = new Hashtable<String, TableInfo2>();
			for (QualifiedName tn : TableNameCollector.collect(query.getQuery().getOperands())) {
				String schemaName = tn.getCatalog();
				String tableName = tn.getSchema();
				String thisTableName = tn.getTable();
				if (schemaName == null)
					schemaName = provider.getCatalog();
				if (tableName == null)
					tableName = provider.getSchema();
				ColumnInfo[] columns = activeExecutor().getColumns(schemaName, tableName, thisTableName, (String) null);
				if (columns != null && columns.length > 0)
					tables.put((tn.hasAlias() ? tn.getAlias() : tn.getTable()).toLowerCase(), new TableInfo2(columns));
			}
			this.schemaCache = tables;
		}
		return this.schemaCache;
	}

	@Override
	protected void validate() throws Exception {
		super.validate();
		// The checks run in this order: cache support, for CACHE statements only, then a missing
		// query, then a SELECT with no operands; each failure throws a message exception.
		if (cacheEnabled && !provider.getCacheManager().isEnabled())
			throw Messages.create("CacheQueryStatement", "The provider does not allow the \"{0}\" operation.", new Object[] { "CACHE QUERY" });
		if (query == null)
			throw Messages.create("ExecutionException", "Invalid query [{0}].", new Object[] { "<NULL>" });
		if (query.getType() == StatementType.SELECT && query.getQuery().getOperands().isEmpty())
			throw Messages.create("ExecutionException", "Invalid query [{0}].", new Object[] { query.toString() });
	}

	@Override
	protected void initialize() throws Exception {
		settings = provider.getCacheManager().getQuerySettings();
		// The owned SqlEngine over a new result source is built only when neither executor exists,
		// so a repeated initialize reuses it; it is authenticated before any use.
		if (externalExecutor == null && ownedExecutor == null) {
			ownedExecutor = new SqlEngine(provider, provider.createResultSource());
			ownedExecutor.ensureAuthenticated(this);
		}
	}

	@Override
	protected EvalRow createRows() throws Exception {
		if (cacheEnabled)
			return createSchemaCursor();
		return createPlainCursor();
	}

	@Override
	protected EvalRow wrapCursor(EvalRow cursor) throws Exception {
		cursor = super.wrapCursor(cursor);
		// Every cursor from either path goes through the cache store after the base wrapping, with
		// context carrying the transfer options.
		cursor = provider.getCacheManager().getStore().afterExecute(getSession(), query, cursor, context);
		return cursor;
	}

	/**
	 * Create a plain cursor by running the query as it is on the source.
	 * 
	 * @return a plain cursor
	 */
	private EvalRow createPlainCursor() throws Exception {
		// Stores the prepared query in the inherited preparedQuery field, then executes it with
		// the inherited parameters and options.
		preparedQuery = activeExecutor().prepare(new Selector(query, selectFlags, null, null));
		return activeExecutor().execute(preparedQuery, parameters, executeOptions);
	}

	/**
	 * Create a schema cursor. The query is rewritten against the known
	 * schemas, executed on the source, and the results are wrapped by a
	 * cursor and passed to the schema formatter.
	 * 
	 * @return a schema cursor
	 */
	private EvalRow createSchemaCursor() throws Exception {
		// An empty cache means no table in the query returned columns, so there is nothing to
		// rewrite against.
		getSchemas();
		if (this.schemaCache == null || this.schemaCache.size() == 0)
			throw Messages.create("ExecutionException", "Unable to get schema.", new Object[0]);
		// Rewriting, alias resolution and JSON expansion come first; the limit and alias steps
		// below work on clones of translatedQuery, and both earlier queries are still read when
		// the descriptor is built.
		rewrittenQuery = QueryRewriter.rewrite(query, this.schemaCache, null);
		ArgumentList.resolveAliases(rewrittenQuery, provider, new AliasResolver(provider), java.util.Arrays.asList(new String[] { "FormulaAlias" }));
		ArgumentList translatedQuery = expandJsonFunctions(rewrittenQuery);
		ArgumentList orderedQuery = (ArgumentList) translatedQuery.clone();
		orderedQuery = wrapWithLimit(orderedQuery, settings.maxColumnNameLength, settings.fullColumnNames);
		orderedQuery = wrapWithAlias(orderedQuery, provider.getSchema());
		preparedQuery = activeExecutor().prepare(new Selector(orderedQuery, 1, null, null));
		EvalRow cursor = activeExecutor().execute(preparedQuery, parameters, executeOptions);

		ColumnInfo[] columnSamples = null;
		// Any exception while sampling leaves columnSamples null, and the cursor is still built.
		if (sampleEnabled)
			try {
				QueryDependencies schemaDependencies = new QueryDependencies(provider, rewrittenQuery.getQuery());
				columnSamples = schemaDependencies.getColumns().toArray(new ColumnInfo[0]);
			} catch (Exception e) {
			}
		JsonFunctionMapper translator = new JsonFunctionMapper();
		// Four column views go to the descriptor: the rewritten columns, the JSON-expanded
		// columns, the samples (possibly null) and the columns the executed cursor reports.
		SchemaDescriptor metadata = new SchemaDescriptor(rewrittenQuery.getQuery().getColumns(), translatedQuery.getQuery().getColumns(), columnSamples, cursor.getColumns());
		return new CursorBuilder(provider, cursor).build(translator, metadata, rewrittenQuery.getQuery(), true).getCursor();
	}

	/**
	 * Prefers the external executor and falls back to the owned one, which stays null until
	 * initialize creates it.
	 */
	private ResultSource activeExecutor() {
		return externalExecutor == null ? ownedExecutor : externalExecutor;
	}

	/**
	 * Replaces each call to one of the special functions by the columns
	 * among its arguments.
	 */
	private static ArgumentList expandJsonFunctions(ArgumentList arguments) throws Exception {
		// For example, SELECT JSON_EXTRACT(doc, '$.a'), id becomes SELECT doc, id: only arguments
		// that are Column instances are kept and literals drop out, while other columns pass
		// through unchanged; the new list is set on a clone.
		ColumnList newCols = new ColumnList();
		for (Column column : arguments.getQuery().getColumns()) {
			if (column instanceof FunctionCall) {
				FunctionCall fc = (FunctionCall) column;
				String functionName = fc.getName();
				ColumnList cols = fc.getArguments();
				boolean unknownFunction = true;
				for (int i = 0; i < specialFunctionNames.length; i++)
					if (StringUtil.equalsIgnoreCase(specialFunctionNames[i], functionName)) {
						for (Expression2 col : (ColumnList<Expression2>) cols)
							if (col instanceof Column)
								newCols.add((Column) col);
						unknownFunction = false;
					}
				if (unknownFunction)
					newCols.add(column);
			} else
				newCols.add(column);
		}
		ArgumentList copy = (ArgumentList) arguments.clone();
		copy.getQuery().setColumns(newCols);
		return copy;
	}

	private static ArgumentList wrapWithLimit(ArgumentList arguments, int maxColNameLength, boolean fullColumnNames) throws Exception {
		// Skipped only when there is no length limit (0 or less) and full names are wanted;
		// otherwise a clone gets its names cut to the limit and, when full names are off, its
		// vowels removed.
		if (maxColNameLength > 0 || !fullColumnNames) {
			arguments = (ArgumentList) arguments.clone();
			ColumnNameNormalizer schemaColumnRenamer = new ColumnNameNormalizer();
			schemaColumnRenamer.setMaxLength(maxColNameLength);
			schemaColumnRenamer.setRemoveVowels(!fullColumnNames);
			schemaColumnRenamer.rewrite(arguments);
		}
		return arguments;
	}

	private static ArgumentList wrapWithAlias(ArgumentList arguments, String aliasName) throws Exception {
		// With an empty schema name the query is returned as it is; otherwise table references in
		// a clone are rewritten to the provider's schema, with the default catalog cleared.
		if (!StringUtil.isEmpty(aliasName)) {
			arguments = (ArgumentList) arguments.clone();
			TableNameRewriter schemaTableRenamer = new TableNameRewriter();
			schemaTableRenamer.setMatchFlags(7);
			schemaTableRenamer.setDefaultCatalog(null);
			schemaTableRenamer.setDefaultSchema(aliasName);
			schemaTableRenamer.rewrite(arguments);
		}
		return arguments;
	}
}
