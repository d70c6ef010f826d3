/*
 * Moves source rows into a destination table through a staging table. transferRows names the
 * staging table from the target name plus a suffix, builds it from source metadata with
 * recreateTempTable or through the connection from the destination table, fills it through a
 * prepared INSERT, merges it with mergeTable when rows arrived, and drops it in its finally block.
 * Creation, insert and merge each run in their own transaction under the connection's lock; the
 * drop runs after the lock is released. When the connection supplies a bulk copy executor,
 * transferRows stores it in the inherited bulkCopy field before inserting, and bufferRow and
 * flushBulkCopy then route rows through pendingRows and that executor.
 */
package RenvaLin;

import java.sql.PreparedStatement;
import java.util.Vector;

/**
 * This class is used to transfer rows from the source to destination database. It creates a temp 
 * table in the destination database and then transfers rows into it. After all rows were successfully
 * uploaded, the temp table is merged into the destination table. The temp table will be dropped at
 * the end of the operation.
 */
class TempTableTransfer extends RowTransfer {
	
	// This stores the pending rows for using the BulkCopy.
	private Vector<Vector> pendingRows;

    /**
     * Adds no setup of its own; pendingRows stays null until bufferRow first takes the bulk copy
     * path.
     */
    public TempTableTransfer(JdbcProvider connection, LogWriter logger, int databaseVersion) {
		super(connection, logger, databaseVersion);
	}
    
    /**
     * Returns the statistics insertRows reports for the staging table, or a new TransferResult
     * when none were produced; that staged row count is also what the final log reports as
     * inserted or updated.
     */
    @Override
	public TransferResult transferRows(EvalRow metaData, QualifiedName tableRef, 
			ColumnInfo[] cols, Integer[] colMap, TransferOptions options) throws Exception {

		// Set before the table exists, so the finally block attempts a drop even when creation or
		// resolution fails; a failed drop is only logged.
		QualifiedName tempTableRef = null;
		TransferResult totalStats = null;
		PreparedStatement stmt = null;

		try {
			if (logger != null) {
				logger.log(5, 
						Messages.INSTANCE.forLocale(connection.getLocale()).getText("[Temporary Table Mode]"), 
						"Begin to transfer rows into the table {0}.", 
						tableRef.toQuotedString('[', ']'));
			}

			// Create the temp table.
			synchronized(connection.getLock()) {
				String suffixName = options.tempTableSuffix;
				if (StringUtil.isEmpty(suffixName)) {
					suffixName = "cdata_d_temp";
				}

				// Get a temporary table reference.
				if (StringUtil.isEmpty(tableRef.getSchema())) {
					// Without a schema the name is table_suffix, e.g. Orders with the default
					// suffix becomes Orders_cdata_d_temp.
					tempTableRef = new QualifiedName(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getTable() + "_" + suffixName);
				} else {
					// With a schema the schema is prefixed too, so dbo.Orders stages into a table
					// named dbo_Orders_cdata_d_temp in the same schema.
					tempTableRef = new QualifiedName(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getSchema() + "_" + tableRef.getTable() + "_" + suffixName);
				}

				// Resolve the temp table reference.
				tempTableRef = connection.resolveTableName(tempTableRef, true);

				// Source-built branch: the staging table gets the source result's columns in their
				// own order, so the insert uses an identity column map instead of cols and colMap.
				if (options.createFromSource) {
					// Recreate the table with used columns from the source table.
					ColumnInfo[] srcColumns = TransferHelper.toColumns(metaData.getColumns(), connection);
					// Captured before the transaction starts so restoreAutoCommit can put the
					// connection back in its earlier mode whether creation commits or rolls back.
					boolean autoCommit = connection.getAutoCommit();
					try {
						TransferHelper.beginTransaction(connection, true, options.transactionMode, logger);
						
						// Delete/recreate the temp table.
						tempTableRef = recreateTempTable(tempTableRef, srcColumns, options);
						
						TransferHelper.commitTransaction(connection, true, options.transactionMode, logger);
					}
					catch (Exception e) {
						TransferHelper.rollbackTransaction(connection, true, options.transactionMode, logger);
						throw e;
					}
					finally {
						TransferHelper.restoreAutoCommit(connection, autoCommit);
					}
					if (logger != null) {
						logger.log(
								2, 
								Messages.INSTANCE.forLocale(connection.getLocale()).getText("[Temporary Table Mode]"),
								"The temporary table {0} was created by source metadata. ",
								tempTableRef.toQuotedString('[', ']'));
					}

					// The statement targets the staging table, not tableRef; only the merge step
					// writes the destination.
					stmt = prepareInsertStatement(tempTableRef, srcColumns, buildIndexArray(srcColumns), options);

					// Works on a copy so the batch size change below does not leak into the
					// caller's options.
					TransferOptions bcExecutorOptions = options.copy();
					
					// A negative bulkBatchSize is derived from batchSize, e.g. a batchSize of 200
					// gives 100000.
					if (bcExecutorOptions.bulkBatchSize < 0) {
						bcExecutorOptions.bulkBatchSize = bcExecutorOptions.batchSize * 500;
					}
					
					// Create the BulkCopy executor.
					bulkCopy = connection.createBulkCopy(options);
					
					// A null executor leaves bulkCopy null, so bufferRow and flushBulkCopy fall
					// back to the base class statement path.
					if (bulkCopy != null) {
						bulkCopy.setTable(tempTableRef);
						bulkCopy.setColumns(srcColumns);
						if (logger != null) {
						logger.log(5, 
								Messages.INSTANCE.forLocale(connection.getLocale()).getText("[Temporary Table Mode]"), 
								"Use the BulkCopy mode to insert data to temporary table {0}", 
								bulkCopy.getTableName());
						}
					}

					autoCommit = connection.getAutoCommit();
					try {
						TransferHelper.beginTransaction(connection, false, options.transactionMode, logger);

						// The inner finally unregisters the staging table before the outer catch
						// rolls back, even when insertRows throws.
						try {
							// Register the temp table.
							connection.registerTempTable(tempTableRef);
							
							// Transfer data from the source table to temp table.
							totalStats = insertRows(
									stmt, metaData, 
									srcColumns, buildIndexArray(srcColumns), bcExecutorOptions);
						}
						finally {
							// Unregister the temp table.
							connection.unregisterTempTable(tempTableRef);
						}

						TransferHelper.commitTransaction(connection, false, options.transactionMode, logger);
					}
					catch (Exception e) {
						TransferHelper.rollbackTransaction(connection, true, options.transactionMode, logger);
						throw e;
					}
					finally {
						TransferHelper.restoreAutoCommit(connection, autoCommit);
					}
				}
				else {
					// Destination-built branch: the connection derives the staging table from
					// tableRef and returns the reference to use from then on.
					boolean autoCommit = connection.getAutoCommit();
					try {
						TransferHelper.beginTransaction(connection, true, options.transactionMode, logger);
						
						// Delete/recreate the temp table.
						tempTableRef = connection.createTempTable(tableRef, tempTableRef, true, options);
						
						TransferHelper.commitTransaction(connection, true, options.transactionMode, logger);
					}
					catch (Exception e) {
						TransferHelper.rollbackTransaction(connection, true, options.transactionMode, logger);
						throw e;
					}
					finally {
						TransferHelper.restoreAutoCommit(connection, autoCommit);
					}
					if (logger != null) {
						logger.log(
								2, 
								Messages.INSTANCE.forLocale(connection.getLocale()).getText("[Temporary Table Mode]"),
								"The temporary table {0} was created by destination metadata. ",
								tempTableRef.toQuotedString('[', ']'));
					}

					// Uses the caller's cols and colMap, matching the destination-derived table.
					stmt = prepareInsertStatement(tempTableRef, cols, colMap, options);
					
					TransferOptions bcExecutorOptions = options.copy();
					
					if (bcExecutorOptions.bulkBatchSize < 0) {
						bcExecutorOptions.bulkBatchSize = bcExecutorOptions.batchSize * 500;
					}
					
					// Create the BulkCopy executor.
					bulkCopy = connection.createBulkCopy(options);
					
					if (bulkCopy != null) {
						bulkCopy.setTable(tempTableRef);
						// The executor's columns are the mapped subset, the same list
						// flushBulkCopy later reads back through getColumns.
						bulkCopy.setColumns(TransferHelper.mapColumns(cols, colMap));
						if (logger != null) {
							logger.log(5, 
									Messages.INSTANCE.forLocale(connection.getLocale()).getText("[Temporary Table Mode]"), 
									"Use the BulkCopy mode to insert data to temporary table {0}", 
									bulkCopy.getTableName());
						}
					}

					autoCommit = connection.getAutoCommit();
					try {
						TransferHelper.beginTransaction(connection, false, options.transactionMode, logger);

						try {
							// Register the temp table.
							connection.registerTempTable(tempTableRef);
							
							// Transfer data from the source table to temp table.
							totalStats = insertRows(
									stmt, metaData, 
									cols, colMap, bcExecutorOptions);
						}
						finally {
							// Unregister the temp table.
							connection.unregisterTempTable(tempTableRef);
						}
						
						TransferHelper.commitTransaction(connection, false, options.transactionMode, logger);
					}
					catch (Exception e) {
						TransferHelper.rollbackTransaction(connection, true, options.transactionMode, logger);
						throw e;
					}
					finally {
						TransferHelper.restoreAutoCommit(connection, autoCommit);
					}
				}
				if (logger != null) {
					logger.log(
							5, 
							Messages.INSTANCE.forLocale(connection.getLocale()).getText("[Temporary Table Mode]"),
							"{0} row(s) is inserted into the temporary table {1}", 
							(totalStats == null ? "0" : (totalStats.rowCount + "")),
							tempTableRef.toQuotedString('[', ']'));
				}

				// No merge operation will be worked if no rows were inserted to temp table.
				if (totalStats != null && totalStats.rowCount > 0) {
					// Reached only when at least one row was staged; a null result or a zero count
					// skips the merge, and the staging table is still dropped in finally.
					boolean autoCommit = connection.getAutoCommit();
					try {
						TransferHelper.beginTransaction(connection, false, options.transactionMode, logger);
						
						// Merge the temp table to the target table.
						mergeTable(tempTableRef, tableRef, options);
						
						TransferHelper.commitTransaction(connection, false, options.transactionMode, logger);
					}
					catch (Exception e) {
						TransferHelper.rollbackTransaction(connection, false, options.transactionMode, logger);
						throw e;
					}
					finally {
						TransferHelper.restoreAutoCommit(connection, autoCommit);
					}

					if (logger != null) {
						logger.log(
								5, 
								Messages.INSTANCE.forLocale(connection.getLocale()).getText("[Temporary Table Mode]"),
								"Merge rows from table {0} to {1}",
								tempTableRef.toQuotedString('[', ']'),
								tableRef.toQuotedString('[', ']'));
					}
				}
				else {
					// No rows to merge.
					if (logger != null) {
						logger.log(
								5, 
								Messages.INSTANCE.forLocale(connection.getLocale()).getText("[Temporary Table Mode]"),
								"No changes found in source table. Skip merging rows.");
					}
				}
			}

			// Transfer completed successfully.
			if (logger != null) {
				logger.log(
						5, 
						Messages.INSTANCE.forLocale(connection.getLocale()).getText("[Temporary Table Mode]"), 
						"{0} row(s) is inserted/updated into the table {1}.", 
						(totalStats == null ? "0" : (totalStats.rowCount + "")),
						tableRef.toQuotedString('[', ']'));
			}
		}
		catch(Exception e) {
			// Logged and rethrown unchanged; the finally block below still drops the staging table
			// and closes the statement.
			if (logger != null) {
				logger.log(
						5, 
						Messages.INSTANCE.forLocale(connection.getLocale()).getText("[Temporary Table Mode]"),
						"Unable to transfer rows. " + StringUtil.getMessage(e));
			}
			
			// Rethrow exception.
			throw e;
		}
		finally {
			if (tempTableRef != null) {
				// Delete the temp table.
				try {
					boolean autoCommit = connection.getAutoCommit();
					try {
						TransferHelper.beginTransaction(connection, true, options.transactionMode, logger);
						
						// Delete the temp table.
						TransferHelper.dropTable(connection, tempTableRef);
						
						TransferHelper.commitTransaction(connection, true, options.transactionMode, logger);
					}
					catch (Exception e) {
						TransferHelper.rollbackTransaction(connection, true, options.transactionMode, logger);
						// This rethrow is caught by the enclosing catch, so a failed drop is
						// logged at level 2 and never replaces the result or the original
						// exception.
						throw e;
					}
					finally {
						TransferHelper.restoreAutoCommit(connection, autoCommit);
					}
					
					if (logger != null) {
						logger.log(5, 
								Messages.INSTANCE.forLocale(connection.getLocale()).getText("[Temporary Table Mode]"), 
								"The temporary table {0} is deleted.", 
								tempTableRef.toQuotedString('[', ']'));
					}
				}
				catch(Exception e) {
					if (logger != null) {
						logger.log(2, 
								Messages.INSTANCE.forLocale(connection.getLocale()).getText("[Temporary Table Mode]"), 
								"Unable to delete the temporary table: {0}. Error: {1}", 
								tempTableRef.toQuotedString('[', ']'), StringUtil.getMessage(e));
					}
				}
			}

			// Still null when the failure came before an insert statement was prepared.
			if (stmt != null) {
				stmt.close();
			}
		}
		
		// Only reached without an exception; callers get a non-null result even when no rows were
		// staged.
		if (totalStats == null) {
			totalStats = new TransferResult();
		}

		return totalStats;
	}
    
	@Override
	protected String buildParameterizedSql(QualifiedName tableRef, ColumnInfo[] cols, Integer[] colMap, TransferOptions options) 
		throws Exception {
	
		ColumnList fields = new ColumnList<>();
		
		// colMap must have at least cols.length entries; a -1 entry drops that position.
		for(int i = 0; i < cols.length; i++) {
			// Check if the column is excluded.
			if (colMap[i] == -1) {
				continue;
			}
			
			fields.add(
					new ColumnAssignment(
							cols[colMap[i]].getName(),
							new FormulaValue2("@p" + (i + 1), null)));
		}
		
		InsertStatement insertQuery = new InsertStatement(null);
		insertQuery.setTableName(tableRef);
		insertQuery.setColumns(fields);
		
		return connection.toSql(insertQuery);
	}
	
	/**
	 * With a bulk copy executor, turns pendingRows into an in-memory table using the executor's
	 * columns, wraps it in a forward-only result set, writes it, and reports the number of
	 * buffered rows; with nothing pending it returns a new TransferResult without setting
	 * rowCount.
	 */
	@Override
	protected TransferResult flushBulkCopy(PreparedStatement stmt) throws Exception {
		if (bulkCopy == null) {
			return super.flushBulkCopy(stmt);
		}
		
		TransferResult numUpdatedRows = new TransferResult();
		
		if (pendingRows != null && pendingRows.size() > 0) {
			DataTableBuilder builder = new DataTableBuilder(connection.context, null);
			EvalRow metaData = builder.addRows(bulkCopy.getColumns(), pendingRows).build();
			
			QueryResultSet reader = new QueryResultSet(connection.context, metaData, null, java.sql.ResultSet.TYPE_FORWARD_ONLY);
			
			// Copy rows.
			bulkCopy.write(reader);
			
			// The count comes from the buffer size, not from anything write returns.
			numUpdatedRows.rowCount = pendingRows.size();
			
			// Clear the pending rows.
			pendingRows.clear();
		}
		
		return numUpdatedRows;
	}
    
    /*
     * Buffers the row data before executing it.
     */
    @Override
	protected void bufferRow(PreparedStatement stmt, Object[] row, int[] colSizes) 
		throws Exception {
    	
    	// Without an executor the base class handles the row with stmt; with one, stmt and
    	// colSizes are not used.
    	if (bulkCopy == null) {
    		super.bufferRow(stmt, row, colSizes);
    	}
    	else {
    		// Created lazily on the first bulk row and emptied, not discarded, by flushBulkCopy.
    		if (pendingRows == null) {
    			pendingRows = new Vector<Vector>();
    		}
    		
    		// Each row gets its own Vector, so later changes to the row array do not alter
    		// buffered rows; the element objects themselves are shared.
    		Vector values = new Vector();
    		for(int i = 0; i < row.length; i++) {
    			values.add(row[i]);
    		}
    		
    		pendingRows.add(values);
    	}
    }
    
    /**
     * Merges the source table to the target table.
     */
    protected void mergeTable(
    		QualifiedName srcTableRef,
    		QualifiedName targetTableRef,
    		TransferOptions options) throws Exception {
    	
    	// useInsertThenUpdate picks the connection's insert-then-update path; otherwise a single
    	// upsert moves rows from the staging table into the target.
    	if (options.useInsertThenUpdate) {
    		// Insert the new rows first and then update the existing ones.
    		connection.insertThenUpdate(srcTableRef, targetTableRef, options);
    	}
    	else {
    		// Merge data in temp table to target table.
    		connection.upsert(srcTableRef, targetTableRef, options);
    	}
    }

	/**
     * Recreates the temp table and returns its reference.
     */
    private QualifiedName recreateTempTable(
    		QualifiedName tempTableRef, 
    		ColumnInfo[] columns, 
    		TransferOptions options) throws Exception {
    	
		// Any failure while checking for or dropping an old staging table is logged at level 2 and
		// ignored, so creation is attempted anyway; a creation failure propagates to the caller's
		// rollback. Table options come from the connection only when useTableOptions is set, else
		// an empty string is passed.
		try {
			// Delete the old temp table.
			if (TransferHelper.tableExists((ResultSource)connection, tempTableRef)) {
				TransferHelper.dropTable(connection, tempTableRef);
			}
			
			if (logger != null) {
				logger.log(5, 
						Messages.INSTANCE.forLocale(connection.getLocale()).getText("[Temporary Table Mode]"), 
						"The temporary table {0} was dropped.",
						tempTableRef.toQuotedString('[', ']'));
			}
		}
		catch(Exception e) {
			if (logger != null) {
				logger.log(2, 
						Messages.INSTANCE.forLocale(connection.getLocale()).getText("[Temporary Table Mode]"), 
						"Unable to drop the temporary table {0}.",
						tempTableRef.toQuotedString('[', ']'));
			}
			
			// Swallow exception.
		}
		
		// Create temp table in the target database.
		TransferHelper.createTable(
				connection, tempTableRef, columns, 
				(options.useTableOptions ? connection.getTableOptions(false) : ""), null, options);
		
		if (logger != null) {
			logger.log(5, 
					Messages.INSTANCE.forLocale(connection.getLocale()).getText("[Temporary Table Mode]"), 
					"The temporary table {0} was created.",
					tempTableRef.toQuotedString('[', ']'));
		}
		
		// Returns the reference unchanged, so the caller's assignment keeps the resolved name.
		return tempTableRef;
    }
    
    /**
     * Builds an identity column map, e.g. three columns give {0, 1, 2}, so no column is skipped
     * and each maps to itself.
     */
    private Integer[] buildIndexArray(ColumnInfo[] columns) {
    	Integer[] colMap = new Integer[columns.length];
    	for (int i = 0; i < columns.length; i++) {
    		colMap[i] = i;
    	}
    	return colMap;
    }
}
