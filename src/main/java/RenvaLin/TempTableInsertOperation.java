/*
 * Loads rows into a target table through a staging table, in three transactions under the
 * connection's lock: create the staging table (dropping any older one of that name), insert the
 * rows into it, then move them into the target and drop the staging table. The insert goes through
 * a prepared statement built by buildParameterizedSql or, when the connection supplies a bulk
 * copy, through bufferRow and flushBulkCopy, which gather rows in memory and write them as a
 * table. Moving copies rows into an existing target, or renames the staging table when the target
 * is missing or dropped.
 */
package RenvaLin;

import java.sql.PreparedStatement;
import java.util.Vector;

class TempTableInsertOperation extends RowTransfer {
   /**
    * Rows held for bulk copy, one Vector of values per row; created on first use and cleared after
    * each flush.
    */
   private Vector<Vector> bufferedRows;

   public TempTableInsertOperation(JdbcProvider connection, LogWriter logger, int mode) {
      super(connection, logger, mode);
   }

   @Override
   public TransferResult transferRows(EvalRow source, QualifiedName target, ColumnInfo[] columns, Integer[] columnMap, TransferOptions options) throws Exception {
      PreparedStatement statement = null;
      String suffix = options.tempTableSuffix;
      if (StringUtil.isEmpty(suffix)) {
         // An empty option falls back to a fixed suffix.
         suffix = "cdata_d_temp";
      }

      Object unusedValue = null;
      QualifiedName tempName;
      // E.g. target Orders with suffix tmp gives Orders_tmp; in schema dbo the staging table is
      // dbo_Orders_tmp within that same schema.
      if (StringUtil.isEmpty(target.getSchema())) {
         tempName = new QualifiedName(target.getCatalog(), target.getSchema(), target.getTable() + "_" + suffix);
      } else {
         tempName = new QualifiedName(target.getCatalog(), target.getSchema(), target.getSchema() + "_" + target.getTable() + "_" + suffix);
      }

      TransferResult result;
      try {
         if (this.logger != null) {
            this.logger.log(5, Messages.INSTANCE.forLocale(this.connection.getLocale()).getText("[Insert Temporary Table Mode]"), "Begin to transfer rows into the table {0}.", target.toQuotedString('[', ']'));
         }

         // Holding the lock for all three phases keeps other code that locks on it from running
         // statements on this connection in between.
         synchronized(this.connection.getLock()) {
            // Each phase records auto-commit first and restores it in its finally, whatever the
            // outcome.
            boolean createState = this.connection.getAutoCommit();
            QualifiedName tempTable;
            try {
               TransferHelper.beginTransaction(this.connection, true, options.transactionMode, this.logger);
               tempTable = this.createTempTable(tempName, columns, true, options);
               // Creation is committed on its own, so a failure in a later phase does not undo it;
               // the next run's drop step removes a leftover table of the same name.
               TransferHelper.commitTransaction(this.connection, true, options.transactionMode, this.logger);
            } catch (Exception createError) {
               TransferHelper.rollbackTransaction(this.connection, true, options.transactionMode, this.logger);
               throw createError;
            } finally {
               TransferHelper.restoreAutoCommit(this.connection, createState);
            }

            statement = this.prepareInsertStatement(tempTable, columns, columnMap, options);
            TransferOptions insertOptions = options.copy();
            // Only the copy given to insertRows is clamped to 0; the later phases still receive
            // the original options.
            if (insertOptions.startIndex < 0) {
               insertOptions.startIndex = 0;
            }

            // A null bulk copy leaves bufferRow and flushBulkCopy on the base behaviour; otherwise
            // rows reach the staging table through it, limited to the mapped columns.
            this.bulkCopy = this.connection.createBulkCopy(options);
            if (this.bulkCopy != null) {
               this.bulkCopy.setTable(tempTable);
               this.bulkCopy.setColumns(TransferHelper.mapColumns(columns, columnMap));
               if (this.logger != null) {
                  this.logger.log(5, Messages.INSTANCE.forLocale(this.connection.getLocale()).getText("[Insert Temporary Table Mode]"), "Use the BulkCopy mode to insert data to temporary table {0}", this.bulkCopy.getTableName());
               }
            }

            boolean insertState = this.connection.getAutoCommit();
            try {
               TransferHelper.beginTransaction(this.connection, false, options.transactionMode, this.logger);

               try {
                  // The staging table is registered only while insertRows runs and is unregistered
                  // even if it throws.
                  this.connection.registerTempTable(tempTable);
                  result = this.insertRows(statement, source, columns, columnMap, insertOptions);
               } finally {
                  this.connection.unregisterTempTable(tempTable);
               }

               TransferHelper.commitTransaction(this.connection, false, options.transactionMode, this.logger);
            } catch (Exception insertError) {
               TransferHelper.rollbackTransaction(this.connection, true, options.transactionMode, this.logger);
               throw insertError;
            } finally {
               TransferHelper.restoreAutoCommit(this.connection, insertState);
            }

            if (this.logger != null) {
               // A null result is logged as 0 rows.
               this.logger.log(5, Messages.INSTANCE.forLocale(this.connection.getLocale()).getText("[Insert Temporary Table Mode]"), "{0} row(s) is inserted into the temporary table {1}", result == null ? "0" : result.rowCount + "", tempTable.toQuotedString('[', ']'));
            }

            boolean moveState = this.connection.getAutoCommit();
            try {
               TransferHelper.beginTransaction(this.connection, true, options.transactionMode, this.logger);
               // Receives the source's own columns rather than the mapped column list.
               this.moveToTarget(tempTable, target, source.getColumns(), options);
               if (this.logger != null) {
                  this.logger.log(5, Messages.INSTANCE.forLocale(this.connection.getLocale()).getText("[Insert Temporary Table Mode]"), "{0} row(s) is inserted into the table {1}.", result == null ? "0" : result.rowCount + "", target.toQuotedString('[', ']'));
               }

               if (tempTable != null) {
                  try {
                     // After a rename the staging table no longer exists, so the existence check
                     // skips the drop.
                     if (TransferHelper.tableExists(this.connection, tempTable)) {
                        TransferHelper.dropTable(this.connection, tempTable);
                     }

                     if (this.logger != null) {
                        this.logger.log(5, Messages.INSTANCE.forLocale(this.connection.getLocale()).getText("[Insert Temporary Table Mode]"), "The temporary table {0} is deleted.", tempTable.toQuotedString('[', ']'));
                     }
                  } catch (Exception dropError) {
                     // A failed drop is only logged at level 2 and does not fail the transfer.
                     if (this.logger != null) {
                        this.logger.log(2, Messages.INSTANCE.forLocale(this.connection.getLocale()).getText("[Insert Temporary Table Mode]"), "Unable to delete the temporary table: {0}. Error: {1}", tempTable.toQuotedString('[', ']'), StringUtil.getMessage(dropError));
                     }
                  }
               }

               TransferHelper.commitTransaction(this.connection, true, options.transactionMode, this.logger);
            } catch (Exception moveError) {
               TransferHelper.rollbackTransaction(this.connection, true, options.transactionMode, this.logger);
               throw moveError;
            } finally {
               TransferHelper.restoreAutoCommit(this.connection, moveState);
            }
         }
      } catch (Exception e) {
         if (this.logger != null) {
            this.logger.log(5, Messages.INSTANCE.forLocale(this.connection.getLocale()).getText("[Insert Temporary Table Mode]"), "Unable to transfer rows. " + StringUtil.getMessage(e));
         }

         // The original exception is rethrown after logging.
         throw e;
      } finally {
         // The statement is closed on every path, including failures.
         if (statement != null) {
            statement.close();
         }

      }

      // Callers always get a result, an empty one when insertRows returned none.
      if (result == null) {
         result = new TransferResult();
      }

      return result;
   }

   @Override
   protected String buildParameterizedSql(QualifiedName table, ColumnInfo[] columns, Integer[] columnMap, TransferOptions options) throws Exception {
      ColumnList values = new ColumnList();

      for(int i = 0; i < columns.length; ++i) {
         if (columnMap[i].intValue() != -1) {
            values.add(new ColumnAssignment(columns[columnMap[i].intValue()].getName(), new FormulaValue2("@p" + (i + 1), null)));
         }
      }

      InsertStatement insert = new InsertStatement(null);
      insert.setTableName(table);
      insert.setColumns(values);
      return this.connection.toSql(insert);
   }

   @Override
   protected TransferResult flushBulkCopy(PreparedStatement statement) throws Exception {
      if (this.bulkCopy == null) {
         return super.flushBulkCopy(statement);
      } else {
         TransferResult result = new TransferResult();
         if (this.bufferedRows != null && this.bufferedRows.size() > 0) {
            EvalRow rows = (new DataTableBuilder(this.connection.context, null)).addRows(this.bulkCopy.getColumns(), this.bufferedRows).build();
            QueryResultSet reader = new QueryResultSet(this.connection.context, rows, null, java.sql.ResultSet.TYPE_FORWARD_ONLY);
            this.bulkCopy.write(reader);
            result.rowCount = this.bufferedRows.size();
            this.bufferedRows.clear();
         }

         return result;
      }
   }

   @Override
   protected void bufferRow(PreparedStatement statement, Object[] values, int[] types) throws Exception {
      if (this.bulkCopy == null) {
         super.bufferRow(statement, values, types);
      } else {
         if (this.bufferedRows == null) {
            this.bufferedRows = new Vector();
         }

         Vector row = new Vector();

         for(int i = 0; i < values.length; ++i) {
            row.add(values[i]);
         }

         this.bufferedRows.add(row);
      }

   }

   /**
    * Drop failures are logged at level 2 and ignored, so creation still goes ahead; the name
    * passed in is returned unchanged.
    */
   private QualifiedName createTempTable(QualifiedName table, ColumnInfo[] columns, boolean dropExisting, TransferOptions options) throws Exception {
      if (dropExisting) {
         try {
            if (TransferHelper.tableExists(this.connection, table)) {
               TransferHelper.dropTable(this.connection, table);
            }

            if (this.logger != null) {
               this.logger.log(5, Messages.INSTANCE.forLocale(this.connection.getLocale()).getText("[Insert Temporary Table Mode]"), "The temporary table {0} was dropped.", table.toQuotedString('[', ']'));
            }
         } catch (Exception e) {
            if (this.logger != null) {
               this.logger.log(2, Messages.INSTANCE.forLocale(this.connection.getLocale()).getText("[Insert Temporary Table Mode]"), "Unable to drop the temporary table {0}.", table.toQuotedString('[', ']'));
            }
         }
      }

      this.tableBuilder.createTable(table, columns, options);
      if (this.logger != null) {
         this.logger.log(5, Messages.INSTANCE.forLocale(this.connection.getLocale()).getText("[Insert Temporary Table Mode]"), "The temporary table {0} was created.", table.toQuotedString('[', ']'));
      }

      return table;
   }

   private void moveToTarget(QualifiedName source, QualifiedName target, ColumnInfo[] columns, TransferOptions options) throws Exception {
      ColumnInfo[] existingColumns;
      try {
         // A failed column lookup is treated like a missing target.
         existingColumns = this.connection.getColumns(target.getCatalog(), target.getSchema(), target.getTable(), (String)null);
      } catch (Exception e) {
         existingColumns = null;
      }

      boolean missing = existingColumns == null || existingColumns.length <= 0;
      if (!missing) {
         // With option 1 in drop mode the existing target is dropped and then treated as missing;
         // otherwise option 2 with truncate mode empties it but keeps it.
         if (options.hasOption(1) && options.isDropMode(1)) {
            TransferHelper.dropTable(this.connection, target);
            missing = true;
            if (this.logger != null) {
               this.logger.log(5, Messages.INSTANCE.forLocale(this.connection.getLocale()).getText("[Insert Temporary Table Mode]"), "Drop table {0}", target.toQuotedString('[', ']'));
            }
         } else if (options.hasOption(2) && options.isTruncateMode(1)) {
            TransferHelper.truncateTable(this.connection, target);
            if (this.logger != null) {
               this.logger.log(5, Messages.INSTANCE.forLocale(this.connection.getLocale()).getText("[Insert Temporary Table Mode]"), "Truncate table {0}", target.toQuotedString('[', ']'));
            }
         }
      }

      if (!missing) {
         if (options.hasOption(1)) {
            // The schema is reconciled only when option 1 is set, before rows are copied from the
            // staging table.
            this.tableBuilder.ensureSchema(target, columns, existingColumns, options);
         }

         if (this.logger != null) {
            this.logger.log(5, Messages.INSTANCE.forLocale(this.connection.getLocale()).getText("[Insert Temporary Table Mode]"), "Ensure the schema for the table {0}", target.toQuotedString('[', ']'));
         }

         TransferHelper.copyRows(this.connection, source, target);
         if (this.logger != null) {
            this.logger.log(5, Messages.INSTANCE.forLocale(this.connection.getLocale()).getText("[Insert Temporary Table Mode]"), "Copy table rows from table {0} to {1}", source.toQuotedString('[', ']'), target.toQuotedString('[', ']'));
         }
      } else {
         // A missing target is produced by renaming the staging table, which takes its rows along.
         TransferHelper.renameTable(this.connection, source, target);
         if (this.logger != null) {
            this.logger.log(5, Messages.INSTANCE.forLocale(this.connection.getLocale()).getText("[Insert Temporary Table Mode]"), "Rename table {0} to {1}", source.toQuotedString('[', ']'), target.toQuotedString('[', ']'));
         }
      }

   }
}
