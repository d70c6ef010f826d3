package RenvaLin;

import java.sql.PreparedStatement;
import java.util.Vector;

class TempTableInsertOperation extends BatchInsertOperation {
   private Vector<Vector> bufferedRows;

   public TempTableInsertOperation(TargetConnection connection, LogWriter logger, int mode) {
      super(connection, logger, mode);
   }

   @Override
   public InsertResult executeInsert(EvalRow source, QualifiedName target, ColumnInfo[] columns, Integer[] columnMap, InsertOptions options) throws Exception {
      PreparedStatement statement = null;
      String suffix = options.tempTableSuffix;
      if (StringUtil.isEmpty(suffix)) {
         suffix = "cdata_d_temp";
      }

      Object unusedValue = null;
      QualifiedName tempName;
      if (StringUtil.isEmpty(target.getSchema())) {
         tempName = new QualifiedName(target.getCatalog(), target.getSchema(), target.getName() + "_" + suffix);
      } else {
         tempName = new QualifiedName(target.getCatalog(), target.getSchema(), target.getSchema() + "_" + target.getName() + "_" + suffix);
      }

      InsertResult result;
      try {
         if (this.logger != null) {
            this.logger.log(5, Resources.INSTANCE.forLocale(this.connection.getLocale()).get("[Insert Temporary Table Mode]"), "Begin to transfer rows into the table {0}.", target.quote('[', ']'));
         }

         synchronized(this.connection.getLock()) {
            boolean createState = this.connection.getTransactionState();
            QualifiedName tempTable;
            try {
               TableOps.beginTransaction(this.connection, true, options.transactionScope, this.logger);
               tempTable = this.createTempTable(tempName, columns, true, options);
               TableOps.commitTransaction(this.connection, true, options.transactionScope, this.logger);
            } catch (Exception createError) {
               TableOps.rollbackTransaction(this.connection, true, options.transactionScope, this.logger);
               throw createError;
            } finally {
               TableOps.restoreTransactionState(this.connection, createState);
            }

            statement = this.prepareInsert(tempTable, columns, columnMap, options);
            InsertOptions insertOptions = options.copy();
            if (insertOptions.startIndex < 0) {
               insertOptions.startIndex = 0;
            }

            this.bulkCopy = this.connection.createBulkCopy(options);
            if (this.bulkCopy != null) {
               this.bulkCopy.setDestination(tempTable);
               this.bulkCopy.setColumnMappings(TableOps.mapColumns(columns, columnMap));
               if (this.logger != null) {
                  this.logger.log(5, Resources.INSTANCE.forLocale(this.connection.getLocale()).get("[Insert Temporary Table Mode]"), "Use the BulkCopy mode to insert data to temporary table {0}", this.bulkCopy.getDestinationName());
               }
            }

            boolean insertState = this.connection.getTransactionState();
            try {
               TableOps.beginTransaction(this.connection, false, options.transactionScope, this.logger);

               try {
                  this.connection.registerTable(tempTable);
                  result = this.insertRows(statement, source, columns, columnMap, insertOptions);
               } finally {
                  this.connection.unregisterTable(tempTable);
               }

               TableOps.commitTransaction(this.connection, false, options.transactionScope, this.logger);
            } catch (Exception insertError) {
               TableOps.rollbackTransaction(this.connection, true, options.transactionScope, this.logger);
               throw insertError;
            } finally {
               TableOps.restoreTransactionState(this.connection, insertState);
            }

            if (this.logger != null) {
               this.logger.log(5, Resources.INSTANCE.forLocale(this.connection.getLocale()).get("[Insert Temporary Table Mode]"), "{0} row(s) is inserted into the temporary table {1}", result == null ? "0" : result.rowCount + "", tempTable.quote('[', ']'));
            }

            boolean moveState = this.connection.getTransactionState();
            try {
               TableOps.beginTransaction(this.connection, true, options.transactionScope, this.logger);
               this.moveToTarget(tempTable, target, source.getColumns(), options);
               if (this.logger != null) {
                  this.logger.log(5, Resources.INSTANCE.forLocale(this.connection.getLocale()).get("[Insert Temporary Table Mode]"), "{0} row(s) is inserted into the table {1}.", result == null ? "0" : result.rowCount + "", target.quote('[', ']'));
               }

               if (tempTable != null) {
                  try {
                     if (TableOps.tableExists((ResultSource)this.connection, tempTable)) {
                        TableOps.dropTable(this.connection, tempTable);
                     }

                     if (this.logger != null) {
                        this.logger.log(5, Resources.INSTANCE.forLocale(this.connection.getLocale()).get("[Insert Temporary Table Mode]"), "The temporary table {0} is deleted.", tempTable.quote('[', ']'));
                     }
                  } catch (Exception dropError) {
                     if (this.logger != null) {
                        this.logger.log(2, Resources.INSTANCE.forLocale(this.connection.getLocale()).get("[Insert Temporary Table Mode]"), "Unable to delete the temporary table: {0}. Error: {1}", tempTable.quote('[', ']'), StringUtil.getMessage(dropError));
                     }
                  }
               }

               TableOps.commitTransaction(this.connection, true, options.transactionScope, this.logger);
            } catch (Exception moveError) {
               TableOps.rollbackTransaction(this.connection, true, options.transactionScope, this.logger);
               throw moveError;
            } finally {
               TableOps.restoreTransactionState(this.connection, moveState);
            }
         }
      } catch (Exception e) {
         if (this.logger != null) {
            this.logger.log(5, Resources.INSTANCE.forLocale(this.connection.getLocale()).get("[Insert Temporary Table Mode]"), "Unable to transfer rows. " + StringUtil.getMessage(e));
         }

         throw e;
      } finally {
         if (statement != null) {
            statement.close();
         }

      }

      if (result == null) {
         result = new InsertResult();
      }

      return result;
   }

   @Override
   protected String buildInsertSql(QualifiedName table, ColumnInfo[] columns, Integer[] columnMap, InsertOptions options) throws Exception {
      ColumnList values = new ColumnList();

      for(int i = 0; i < columns.length; ++i) {
         if (columnMap[i].intValue() != -1) {
            values.add(new ColumnDef(columns[columnMap[i].intValue()].getName(), new FormulaValue("@p" + (i + 1))));
         }
      }

      InsertStatement insert = new InsertStatement(null);
      insert.setTable(table);
      insert.setValues(values);
      return this.connection.buildSql(insert);
   }

   @Override
   protected InsertResult executeBatch(PreparedStatement statement) throws Exception {
      if (this.bulkCopy == null) {
         return super.executeBatch(statement);
      } else {
         InsertResult result = new InsertResult();
         if (this.bufferedRows != null && this.bufferedRows.size() > 0) {
            EvalRow rows = (new RowSetBuilder((QueryEngine)this.connection.engine, null)).withRows(this.bulkCopy.getColumnNames(), this.bufferedRows).build();
            RowReader reader = new RowReader(rows, this.connection.engine);
            this.bulkCopy.writeRows(reader);
            result.rowCount = this.bufferedRows.size();
            this.bufferedRows.clear();
         }

         return result;
      }
   }

   @Override
   protected void addBatch(PreparedStatement statement, Object[] values, int[] types) throws Exception {
      if (this.bulkCopy == null) {
         super.addBatch(statement, values, types);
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

   private QualifiedName createTempTable(QualifiedName table, ColumnInfo[] columns, boolean dropExisting, InsertOptions options) throws Exception {
      if (dropExisting) {
         try {
            if (TableOps.tableExists((ResultSource)this.connection, table)) {
               TableOps.dropTable(this.connection, table);
            }

            if (this.logger != null) {
               this.logger.log(5, Resources.INSTANCE.forLocale(this.connection.getLocale()).get("[Insert Temporary Table Mode]"), "The temporary table {0} was dropped.", table.quote('[', ']'));
            }
         } catch (Exception e) {
            if (this.logger != null) {
               this.logger.log(2, Resources.INSTANCE.forLocale(this.connection.getLocale()).get("[Insert Temporary Table Mode]"), "Unable to drop the temporary table {0}.", table.quote('[', ']'));
            }
         }
      }

      this.tableBuilder.createTable(table, columns, options);
      if (this.logger != null) {
         this.logger.log(5, Resources.INSTANCE.forLocale(this.connection.getLocale()).get("[Insert Temporary Table Mode]"), "The temporary table {0} was created.", table.quote('[', ']'));
      }

      return table;
   }

   private void moveToTarget(QualifiedName source, QualifiedName target, ColumnInfo[] columns, InsertOptions options) throws Exception {
      ColumnInfo[] existingColumns;
      try {
         existingColumns = this.connection.getColumns(target.getCatalog(), target.getSchema(), target.getName(), (String)null);
      } catch (Exception e) {
         existingColumns = null;
      }

      boolean missing = existingColumns == null || existingColumns.length <= 0;
      if (!missing) {
         if (options.hasOption(1) && options.isDropMode(1)) {
            TableOps.dropTable(this.connection, target);
            missing = true;
            if (this.logger != null) {
               this.logger.log(5, Resources.INSTANCE.forLocale(this.connection.getLocale()).get("[Insert Temporary Table Mode]"), "Drop table {0}", target.quote('[', ']'));
            }
         } else if (options.hasOption(2) && options.isTruncateMode(1)) {
            TableOps.truncateTable(this.connection, target);
            if (this.logger != null) {
               this.logger.log(5, Resources.INSTANCE.forLocale(this.connection.getLocale()).get("[Insert Temporary Table Mode]"), "Truncate table {0}", target.quote('[', ']'));
            }
         }
      }

      if (!missing) {
         if (options.hasOption(1)) {
            this.tableBuilder.ensureSchema(target, columns, existingColumns, options);
         }

         if (this.logger != null) {
            this.logger.log(5, Resources.INSTANCE.forLocale(this.connection.getLocale()).get("[Insert Temporary Table Mode]"), "Ensure the schema for the table {0}", target.quote('[', ']'));
         }

         TableOps.copyRows(this.connection, source, target);
         if (this.logger != null) {
            this.logger.log(5, Resources.INSTANCE.forLocale(this.connection.getLocale()).get("[Insert Temporary Table Mode]"), "Copy table rows from table {0} to {1}", source.quote('[', ']'), target.quote('[', ']'));
         }
      } else {
         TableOps.renameTable(this.connection, source, target);
         if (this.logger != null) {
            this.logger.log(5, Resources.INSTANCE.forLocale(this.connection.getLocale()).get("[Insert Temporary Table Mode]"), "Rename table {0} to {1}", source.quote('[', ']'), target.quote('[', ']'));
         }
      }

   }
}
