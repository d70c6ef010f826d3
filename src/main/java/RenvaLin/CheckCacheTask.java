/*
 * Compares a source table with its cache table row by row, keyed on primary-key values, and can
 * bring the cache back in line. checkCache resolves the key columns and an optional version
 * column, builds one select per side, and loads each side into a hashtable keyed on the row's key
 * values. compareRecords sorts the differences into three instance lists. When sync is enabled,
 * rows missing or stale in the cache are pushed through a per-row lookup statement, and cache-only
 * rows are looked up again and deleted from the cache if the source returns nothing. The returned
 * update count is the number of differences found, not the number of rows written.
 */
package RenvaLin;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CheckCacheTask {

	public CheckCacheTask(ConnectionBase connSettings) {
		session = connSettings;
		// Logging goes through the same connection object as all other session calls.
		logger = session;
	} 

	public EvalRow checkCache(ResultSource rs, CheckCacheStatement q) throws Exception {
		ColumnInfo[] columns;
		ColumnList<Column> keyColumns;
		ConnectionBase clientSession = session;
		// Only whether DatesAsStrings is set matters, not its value; when it is set, timestamp
		// bounds are bound as their toString text instead of CalendarDate objects.
		stringifyDates = clientSession.getCacheManager().getCacheOption("DatesAsStrings") != null;

		QualifiedName srcTable = q.getSource();
		columns = session.listColumns(srcTable.getCatalog(), srcTable.getSchema(), srcTable.getTable());

		// primaryKeyColumns never returns null, so an empty list is the case that raises the error
		// below.
		keyColumns = primaryKeyColumns(columns);
		if(keyColumns == null || keyColumns.size() == 0)
		{
			throw Messages.create("", "The \"{0}\" table does not support CHECKCACHE statement, because \"{1}\" does not have a primary key.", new Object[]{srcTable.getTable(),srcTable.getTable()});
		}
		// May be null when no configured timestamp column exists on the table; loadRecords and
		// compareRecords then check only whether a row is present and never compare versions.
		String versionColumnName = findKeyName(columns, srcTable);
		// Use the parent column information if available
		ColumnInfo parentCol = findParentColumn(columns);
		ColumnList<Column> distinctColumns;
		ColumnList<Column> allColumns;
		// The parent path needs both the capability and a primary-key column carrying a
		// parentreference attribute; the cache is then read by that column and the source by the
		// referenced column.
		if(session.getBoolean(Capability.CheckCacheUseParentId, false) && parentCol != null) {
			distinctColumns = new ColumnList<Column>();
			distinctColumns.add(new ColumnDef(parentCol.getName()));

			// Takes the part after the first dot, so "Orders.OrderId" gives "OrderId"; the
			// attribute must contain at least one dot or the index fails.
			String parentColumnName = StringUtil.split(parentCol.getAttribute("parentreference"), true, ".")[1];
			allColumns = new ColumnList<Column>();
			allColumns.add(new ColumnDef(parentColumnName));
		} else {
			// Both names point at the same list object; the select builders clone it before adding
			// the version column, so it is not changed here.
			distinctColumns = keyColumns;
			allColumns = keyColumns;
		}

		Node srcNode = buildSourceSelect(q, allColumns, versionColumnName);
		Node cacheNode = buildCacheSelect(q, distinctColumns, versionColumnName);

		// Both sides are read with the same start and stop bounds, the cache side through the
		// session's cache source.
		Hashtable<String, CacheRecord> cacheRecords = loadRecords(session.getCacheSource(false), cacheNode, versionColumnName, q.getStartTimestamp(), q.getStopTimestamp());
		Hashtable<String, CacheRecord> srcRecords = loadRecords(rs, srcNode, versionColumnName, q.getStartTimestamp(), q.getStopTimestamp());

		// compareRecords also removes every matched key from cacheRecords.
		int nAffected = compareRecords(cacheRecords, srcRecords, allColumns, versionColumnName);

		// Missing and out-of-date rows go through the same lookup statement; the counts
		// executeUpdates returns are not used.
		if(q.isSyncEnabled() && !q.skipsInserts()) {
			executeUpdates(q.getCacheTable(), srcTable, distinctColumns, missingFromCache);
			executeUpdates(q.getCacheTable(), srcTable, distinctColumns, outOfDate);
		}

		// Rows found only in the cache are copied again from the source, or
		// removed from the cache when the source no longer has them.
		if (q.isSyncEnabled() && !q.skipsDeletes()) {
			upsertRecords(q.getCacheTable(), srcTable, distinctColumns, extraInCache);
		}

		if(missingFromCache.size() == 0 && outOfDate.size() == 0 && extraInCache.size() == 0)
			logger.log(1, "CheckCache", "No inconsistencies found. Database is in-sync.");
		logger.log(1, "CheckCache", "CheckCache complete.");

        // The update count reported to the caller is the number of differences compareRecords
        // found.
        return new ResultBuilder(session,null).setUpdateCount(nAffected).build();
	}

	/**
	 * Adds an optional version-column range to the node's condition, renders the node as ANSI SQL,
	 * runs it against rs and returns one CacheRecord per row, keyed on its non-timestamp values.
	 */
	private Hashtable<String, CacheRecord> loadRecords(ResultSource rs, Node node, String versionColumnName, Expression2 startTS, Expression2 stopTS) throws Exception {
		Hashtable<String, CacheRecord> result = null;
		ArgumentList qs;
		// With a version column, that column is the last selected column, because both select
		// builders append it after the keys.
		boolean hasTimestamps = !StringUtil.isEmpty(versionColumnName);
		FieldSpec fieldValues = new FieldSpec();
		Row r = null;
		EvalRow er = null;
		Object startValue = null, stopValue = null;
		ExpressionPart parsedTS = null;

		if(hasTimestamps) {
			CalendarDate startTSValue = evaluateBound(startTS);
			CalendarDate stopTSValue = evaluateBound(stopTS);
			if(startTSValue != null) {
				// Start only gives "version >= @1"; stop only gives "version <= @1"; both give
				// "version >= @1 AND version <= @2", with parameter names matching the values
				// added to fieldValues.
				ComparisonExpr s1cond = new ComparisonExpr(new ColumnDef(versionColumnName), CompareOperator.BIGGER_EQUAL, new FormulaValue2("@" + "1", null));
				fieldValues.add(new QueryParameter("1", java.sql.Types.TIMESTAMP, stringifyDates ? startTSValue.toString() : startTSValue));
				if(stopTSValue != null) {
					ComparisonExpr s2cond = new ComparisonExpr(new ColumnDef(versionColumnName), CompareOperator.SMALLER_EQUAL, new FormulaValue2("@" + "2", null));
					fieldValues.add(new QueryParameter("2", java.sql.Types.TIMESTAMP, stringifyDates ? stopTSValue.toString() : stopTSValue));
					parsedTS = new LogicalExpr(s1cond, LogicalOperator.And, s2cond);
				} else {
					parsedTS = s1cond;
				}
			} else if(stopTSValue != null) {
				ComparisonExpr s2cond = new ComparisonExpr(new ColumnDef(versionColumnName), CompareOperator.SMALLER_EQUAL, new FormulaValue2("@" + "1", null));
				fieldValues.add(new QueryParameter("1", java.sql.Types.TIMESTAMP, stringifyDates ? stopTSValue.toString() : stopTSValue));
				parsedTS = s2cond;
			}
			// An existing condition, such as one from a source query, is kept and ANDed with the
			// range.
			if(parsedTS != null) {
				if(node.getCondition() == null) {
					node.setCondition(parsedTS);
				} else {
					node.setCondition(new LogicalExpr((Expression2) node.getCondition(), LogicalOperator.And, (Expression2) parsedTS));
				}
			}
		}
		SqlWriter writer = SqlWriter.create(SqlDialect.ANSI);
		writer.write(node);
		qs = ArgumentList.parse(writer.getSql());

		try {
			r = rs.prepare(new Selector(qs, 1));
			er = rs.execute(r, fieldValues, 0);
			result = new Hashtable<String, CacheRecord>();

			int nCols = er.getColumnCount();
			while(er.next()) {
				// Each value is prefixed with its length, so ("a","bc") gives "1:a1:bc"... more
				// precisely "1:a2:bc" versus "2:ab1:c" for ("ab","c"), keeping keys distinct; a
				// null value adds "-1:null".
				String currentKey = "";
				CacheRecord rec = new CacheRecord();
				if(hasTimestamps) {
					// The timestamp column is kept out of values, so 3 selected columns give 2 key
					// values.
					rec.values = new String[nCols - 1];
				} else {
					rec.values = new String[nCols];
				}
				for(int i=0; i<nCols; i++) {
					if(!hasTimestamps || i < nCols - 1) {
						rec.values[i] = (String)er.getValue(i, java.sql.Types.VARCHAR);
						currentKey += (rec.values[i] == null ? -1 : rec.values[i].length()) + ":" + rec.values[i];
					} else {
						Object tsVal = er.getValue(i, java.sql.Types.TIMESTAMP);
						// Any other value type, including null, leaves the default
						// CalendarDate(0L) in place.
						if(tsVal instanceof Timestamp) {
							rec.timestamp = new CalendarDate((Timestamp)tsVal);
						} else if(tsVal instanceof CalendarDate) {
							rec.timestamp = (CalendarDate)tsVal;
						}
					}
				}
				// Rows with the same key values overwrite each other, so only the last one read is
				// kept.
				result.put(currentKey, rec);
			}
		} finally {
			if(er != null)
				er.close();
			if(r != null)
				r.close();
		}

		return result;
	}

	/**
	 * Uses the statement's own source query node when it has one, otherwise a plain select from
	 * the source table; in both cases the column list is replaced by the key columns plus the
	 * version column.
	 */
	private Node buildSourceSelect(CheckCacheStatement q, ColumnList<Column> keyColumns, String versionColumnName) {
		Node srcTable;
		if(q.getSourceQuery() != null && q.getSourceQuery().getQuery() != null) {
			srcTable = q.getSourceQuery().getNode();
		} else {
			srcTable = new Formula(null);
			srcTable.setTableName(q.getSource());
		}
		// The clone keeps the version column out of the caller's list, which checkCache may share
		// between both selects.
		ColumnList<Column> selection = (ColumnList<Column>) keyColumns.clone();
		if(!StringUtil.isEmpty(versionColumnName)) { 
			selection.add(new ColumnDef(versionColumnName));
		}
		srcTable.setColumns(selection);
		return srcTable;
	}

	private Node buildCacheSelect(CheckCacheStatement q, ColumnList<Column> keyColumns, String versionColumnName) {
		Node cacheTable = new Formula(null);
		cacheTable.setTableName(q.getCacheTable());
		ColumnList<Column> selection = (ColumnList<Column>) keyColumns.clone();
		if(!StringUtil.isEmpty(versionColumnName)) { 
			selection.add(new ColumnDef(versionColumnName));
		}
		cacheTable.setColumns(selection);
		return cacheTable;
	}

	/**
	 * Returns an empty list rather than null when the table has no primary key.
	 */
	private ColumnList<Column> primaryKeyColumns(ColumnInfo[] columns)	{
		ColumnList<Column> result = new ColumnList<Column>();
		for(ColumnInfo col : columns) {
			String colName = col.getName();
			if(col.isPrimaryKey())
			{
				result.add(new ColumnDef(colName));
			}
		}
		return result;
	}

	/**
	 * Returns the first primary-key column with a non-empty parentreference attribute, or null.
	 */
	private ColumnInfo findParentColumn(ColumnInfo[] columns)	{
		for(ColumnInfo col : columns) {
			if(col.isPrimaryKey()) {
				if(!StringUtil.isEmpty(col.getAttribute("parentreference")))
					return col;
			}
		}
		return null;
	}

	/**
	 * Returns the first configured timestamp column, in configuration order, that the table has,
	 * matched case-insensitively but returned with its configured spelling; with [Modified,
	 * Created] and both present, Modified wins.
	 */
	private String findKeyName(ColumnInfo[] columns, QualifiedName firstSource) throws ProviderException	{
		String result = null;
		String[] timestampColumns = ConfigValidator.getTimestampColumns(session, firstSource, session.get("CacheOptions"));
		if(timestampColumns != null) {
			for(String n : timestampColumns) {
				for(ColumnInfo col : columns) {
					if(StringUtil.equalsIgnoreCase(n, col.getName())) {
						result = n;
						break;
					}
				}
				if(!StringUtil.isEmpty(result)) break;
			}
		}
		return result;
	}

	/**
	 * Walks source keys: a key absent from the cache goes to missingFromCache; a key present with
	 * differing timestamps goes to outOfDate; whatever remains in cacheRecords afterwards goes to
	 * extraInCache. Each difference adds one to the count.
	 */
	private int compareRecords(Hashtable<String, CacheRecord> cacheRecords, Hashtable<String, CacheRecord> srcRecords, ColumnList<Column> keyColumns, String versionColumnName) throws Exception {
		Enumeration<String> keys = srcRecords.keys();
		String curKey;
		boolean hasTimestamps = !StringUtil.isEmpty(versionColumnName);
		int rowcount = 0;
		while(keys.hasMoreElements()) {
			curKey = keys.nextElement();
			CacheRecord srcRec = srcRecords.get(curKey);
			if(cacheRecords.containsKey(curKey)) {
				// The row exists in both the source and the cache; is it out of date?
				if(hasTimestamps) {
					CacheRecord cacheRec = cacheRecords.get(curKey);
					// A null timestamp on either side counts as a difference, so such rows are
					// always listed as out of date.
					if(cacheRec.timestamp == null || srcRec.timestamp == null || !cacheRec.timestamp.isSameAs(srcRec.timestamp)) {
						outOfDate.add(srcRec);
						logRecord("Record from source with [{0}] = '{1}' is out of date in the cache.", keyColumns, srcRec, 2); 
						rowcount++;
					}
				}
				// Removing matched keys leaves only cache-only rows for the loop below; this
				// changes the caller's table.
				cacheRecords.remove(curKey);
				continue;
			} else {
				logRecord("Record from source with [{0}] = '{1}' could not be found in the cache.", keyColumns, srcRec, 2);
				missingFromCache.add(srcRec);
				rowcount++;
			}
		}
		if(cacheRecords.size() > 0) {
			Enumeration<String> k = cacheRecords.keys();
			while(k.hasMoreElements()) {
				CacheRecord cacheRec = cacheRecords.get(k.nextElement());
				extraInCache.add(cacheRec);
				logRecord("Record from cache with [{0}] = '{1}' could not be found in the data source.", keyColumns, cacheRec, 2);
				rowcount++;
			}
		}
		return rowcount;
	}

	/**
	 * Builds a CacheStatement whose table is the first argument, filled from a select over the
	 * second argument filtered by the key condition; callers pass the cache table first and the
	 * source table second.
	 */
	private String buildLookupSql(QualifiedName sourceTable, QualifiedName cacheTable, ColumnList<Column> keyColumns) throws Exception {
		Formula sq = new Formula(null);
		sq.setTableName(cacheTable);
		ColumnList<Column> countCol = new ColumnList<Column>();
		countCol.add(new TableReference(null));
		sq.setColumns(countCol);
		sq.setCondition(buildKeyCondition(keyColumns));
		CacheStatement md = new CacheStatement(null);
		md.setTableName(sourceTable);
		md.setSelect(sq);
		return md.toString();
	}

	/**
	 * Deletes from the cache table the rows matching the key condition, using the same p0, p1...
	 * parameters as the lookup.
	 */
	private String buildDeleteSql(QualifiedName cacheTable, ColumnList<Column> keyColumns) throws Exception {
		DeleteStatement md = new DeleteStatement(null);
		md.setTableName(cacheTable);
		md.setCondition(buildKeyCondition(keyColumns));
		SqlWriter writer = SqlWriter.create(SqlDialect.ANSI);
		writer.write(md);
		return writer.getSql();
	}
	
	/**
	 * Runs the lookup statement once per record, binding the record's key values in key-column
	 * order, and sums the update counts.
	 */
	private int executeUpdates(QualifiedName cacheTable, QualifiedName sourceTable, ColumnList<Column> keyColumns, ArrayList<CacheRecord> records) throws Exception {
		int result = 0;
		FieldSpec fv = new FieldSpec();
		String sql = buildLookupSql(cacheTable, sourceTable, keyColumns);
		// Placeholders are added first so that fv.set can replace each parameter by index inside
		// the loop.
		for(int i=0; i<keyColumns.size(); ++i) {
			fv.add(new QueryParameter("p" + i, null));
		}
		for(int i=0; i<records.size(); ++i) {
			CacheRecord rec = records.get(i);
			for(int p=0; p<fv.size(); ++p) {
				fv.set(p, new QueryParameter("p" + p, rec.values[p]));
			}
			// A new statement is created for each record, each with the same cache temp-table
			// suffix.
			ExecutableStatement fresult = new StatementFactory().create(session, 1, sql);
			if(fresult instanceof CacheQueryStatement) {
				((CacheQueryStatement)fresult).context.tempTableSuffix = "cdata_cc_temp";
			}
			EvalRow er = null;
			try {
				er = fresult.execute(fv);
				result += er.getUpdateCount();
			} finally {
				if(er != null)
					er.close();
			}
		}
		return result;
	}

	/**
	 * For each cache-only record runs the lookup against the source; an update count of 0 means
	 * the source no longer has the row, so it is deleted from the cache with the same bound key
	 * values.
	 */
	private int upsertRecords(QualifiedName cacheTable, QualifiedName sourceTable, ColumnList<Column> keyColumns, ArrayList<CacheRecord> records) throws Exception {
		int result = 0;
		FieldSpec fv = new FieldSpec();
		String sql = buildLookupSql(cacheTable, sourceTable, keyColumns);
		String deleteSql = buildDeleteSql(cacheTable, keyColumns);

		for(int i=0; i<keyColumns.size(); ++i) {
			fv.add(new QueryParameter("p" + i, null));
		}
		StatementFactory helper = new StatementFactory();
		ResultSource cacheSource = session.getCacheSource(false);
		for(int i=0; i<records.size(); ++i) {
			CacheRecord rec = records.get(i);
			for(int p=0; p<fv.size(); ++p) {
				fv.set(p, new QueryParameter("p" + p, rec.values[p]));
			}

			ExecutableStatement fresult = helper.create(session, 1, sql);
			if(fresult instanceof CacheQueryStatement) {
				((CacheQueryStatement)fresult).context.tempTableSuffix = "cdata_cc_temp";
			}
			// The -1 stays only if execute throws, and that exception propagates, so the delete
			// branch needs an explicit count of 0.
			int cnt = -1; 
			EvalRow er = null;
			try {
				er = fresult.execute(fv);
				cnt = er.getUpdateCount();
			} finally {
				if(er != null)
					er.close();
			}
			if(cnt == 0) {
				// The record no longer exists in the source; remove it from the cache.
				Row r = null;
				try {
					r = cacheSource.prepare(new Selector(ArgumentList.parse(deleteSql), 1));
					er = cacheSource.execute(r, fv, 0);
				} finally {
					if(er != null)
						er.close();
					if(r != null)
						r.close();
				}
			}
		}
		return result;
	}

	private ExpressionPart buildKeyCondition(ColumnList<Column> keyColumns) {
		ExpressionPart cond = null;
		for(int i=0; i<keyColumns.size(); ++i) {
			Column col = keyColumns.get(i);
			ComparisonExpr cond2 = new ComparisonExpr((Expression2) col, CompareOperator.EQUAL, new FormulaValue2("@" + "p" + i, null));
			if(cond == null) {
				cond = cond2;
			} else {
				cond = new LogicalExpr((Expression2) cond, LogicalOperator.And, cond2);
			}
		}
		return cond;
	}

	private void logRecord(String message, ColumnList<Column> keyColumns, CacheRecord rec, int verbosity) {
		// -1 always logs; any other level above the session's Verbosity (default 1) is dropped, so
		// the level-2 record messages appear only at Verbosity 2 or more.
		if(verbosity != -1 && verbosity > session.getInt("Verbosity", 1)) return;
		String keys = "";
		String vals = "";
		for(int i=0; i<keyColumns.size(); ++i) {
			if(keys.length() > 0) {
				keys += ",";
				vals += ",";
			}
			keys += keyColumns.get(i).getName();
			// rec.values needs at least as many entries as keyColumns; in checkCache both come
			// from lists of the same size.
			vals += rec.values[i];
		}
		logger.log(verbosity, "CheckCache", StringUtil.format(message, new String[] {keys, vals}));				
	}

	/**
	 * Turns a start or stop bound into a CalendarDate: a literal is parsed from its text, a
	 * function call is evaluated with a session context and must yield a date, and any other
	 * expression raises an error.
	 */
	private CalendarDate evaluateBound(Expression2 bound) throws Exception {
		if(bound == null) return null;
		if(bound instanceof FormulaValue2) {
			return CalendarDate.parse(bound.getValue().getValue().toString()); 
		} 
		if(bound instanceof FunctionCall) {
			FunctionCall func = (FunctionCall) bound;
			EvalContext contextVars = new FormulaContext(session, null, null);
			Object res = new ExpressionBuilder().build(bound).evaluate(contextVars, null);
			// A java.util.Date result is wrapped so it passes the CalendarDate check below.
			res = res instanceof java.util.Date ? new CalendarDate((java.util.Date) res) : res;
			if(res instanceof CalendarDate) {
				return (CalendarDate)res;
			} else {
				throw Messages.create("", "The method '{0}' is not supported yet.", new Object[]{func.getName()});
			}
		} 
		String symbol = bound.toString();
		throw Messages.create("", "Unexpected token encountered: [{0}].", new Object[]{symbol});
	}

	private ConnectionBase session;
	private ConnectionBase logger;
	private boolean stringifyDates;
	/**
	 * Filled by compareRecords and read by checkCache; nothing here clears them, so they keep
	 * entries from any earlier checkCache call on the same instance.
	 */
	private ArrayList<CacheRecord> missingFromCache = new ArrayList<CacheRecord>();
	private ArrayList<CacheRecord> extraInCache = new ArrayList<CacheRecord>();
	private ArrayList<CacheRecord> outOfDate = new ArrayList<CacheRecord>();

	/**
	 * values holds the key values in selected order; timestamp starts at CalendarDate(0L) and
	 * stays there when no usable version value was read.
	 */
	class CacheRecord {		
		public String[] values = null;
		public CalendarDate timestamp = new CalendarDate(0L);
	}

}
