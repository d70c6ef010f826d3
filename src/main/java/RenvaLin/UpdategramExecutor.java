/*
 * Runs an updategram statement. The updategram named by the statement's first token is split into
 * sync blocks, and the blocks are executed in turn. A block with one operation becomes SQL run
 * through a new statement, and a block with several operations is sent operation by operation to a
 * resource target. Errors are gathered per block rather than stopping the loop. After all blocks,
 * either one exception lists the errors or a result carries the total update count.
 */
package RenvaLin;

import java.util.Iterator;
import java.util.List;

class UpdategramExecutor extends ExecutableStatement {
   @Override
   protected void initialize() throws Exception {
   }

   @Override
   protected EvalRow processResult(EvalRow row) throws Exception {
      return row;
   }

   @Override
   protected EvalRow createRows() throws Exception {
      // Resolved once, from the first operation of the first multi-operation block, and then
      // reused for every later operation and block.
      ResourceTarget target = null;
      NamedToken token = ((UpdategramStatement) this.statement).getFirstToken();
      Updategram updategram = new Updategram(token.getName());
      StringBuilder errors = new StringBuilder();
      // 1-based block number, used only in error messages.
      int syncIndex = 1;
      SyncBlock[] blocks = updategram.getSyncBlocks();
      // More than one block is refused only when the setting is off; isMultipleSyncsEnabled sets
      // the default.
      if (blocks.length > 1 && !this.isMultipleSyncsEnabled()) {
         throw Messages.create("ExecutionException", "Multiple sync blocks were detected but EnableMultipleSyncs was set to false.", new Object[0]);
      } else {
         int affected = 0;
         Converter converter = getConnection().getConverter();
         SyncBlock[] allBlocks = blocks;
         int blockCount = blocks.length;

         for(int b = 0; b < blockCount; ++b) {
            SyncBlock block = allBlocks[b];

            try {
               if (block.getCount() == 1) {
                  SyncOperation operation = block.getOperation(0);
                  String sql = operation.toSql(SqlDialect.of(getStatement().getDialect()));
                  List operationParameters = operation.parameters;
                  // The shared parameter list is cleared for each operation, so values from an
                  // earlier operation never carry over.
                  this.parameters.clear();
                  Iterator iterator = operationParameters.iterator();

                  while(iterator.hasNext()) {
                     SyncParameter parameter = (SyncParameter)iterator.next();
                     int type = TypeResolver.fromTypeName(parameter.type);
                     // Each value is converted to the type code that TypeResolver gives for the
                     // parameter's type name.
                     Object value = converter.convert(parameter.value, type, 0, null);
                     this.parameters.add(new QueryParameter(parameter.name, value));
                  }

                  EvalRow result = null;

                  try {
                     result = this.executeSql(sql, this.parameters);
                     // Only positive counts are added, so a negative count leaves the total
                     // unchanged.
                     if (result.getUpdateCount() > 0) {
                        affected += result.getUpdateCount();
                     }
                  } finally {
                     // The result is closed even when reading its count throws.
                     if (result != null) {
                        result.close();
                     }

                  }
               } else {
                  for(int i = 0; i < block.getCount(); ++i) {
                     ArgumentList arguments = ArgumentList.parse(block.getOperation(i).getTarget());
                     if (target == null) {
                        target = getConnection().getResource(arguments.getNode().getSourceName());
                     }

                     List operationParameters = block.getOperation(i).parameters;
                     this.parameters.clear();
                     Iterator iterator = operationParameters.iterator();

                     while(iterator.hasNext()) {
                        SyncParameter parameter = (SyncParameter)iterator.next();
                        int type = TypeResolver.fromTypeName(parameter.type);
                        Object value = converter.convert(parameter.value, type, 0, null);
                        this.parameters.add(new QueryParameter(parameter.name, value));
                     }

                     target.execute((String)null, arguments, this.parameters);
                  }
               }
            } catch (Exception e) {
               // A failure skips the rest of the block's operations but not the remaining blocks.
               // Messages are joined with the line separator and prefixed with Sync and the block
               // number.
               if (errors.length() > 0) {
                  errors.append(StringUtil.getSystemProperty("line.separator", "\r\n"));
               }

               errors.append("Sync[" + syncIndex + "]: " + StringUtil.getMessage(e));
            }

            int[] counts;
            // Once a target exists, its update counts are read after every block. Each entry
            // without an error adds to the total, and each entry with an error adds a message.
            if (target != null) {
               counts = target.getUpdateCounts();
               if (counts != null) {
                  for(int i = 0; i < counts.length; ++i) {
                     Exception error = target.getError(i);
                     if (error == null) {
                        affected += counts[i];
                     } else {
                        if (errors.length() > 0) {
                           errors.append(StringUtil.getSystemProperty("line.separator", "\r\n"));
                        }

                        errors.append("Sync[" + syncIndex + "]: " + StringUtil.getMessage(error));
                     }
                  }
               }
            }

            ++syncIndex;
         }

         if (errors.length() > 0) {
            throw Messages.create("ExecutionException", "Updategrams error: {0}", new Object[]{errors.toString()});
         } else {
            return (new ResultBuilder(getConnection(), (ResultSource)null)).setUpdateCount(affected).build();
         }
      }
   }

   private EvalRow executeSql(String sql, FieldSpec parameters) throws Exception {
      StatementFactory builder = new StatementFactory();
      // A fresh statement is built on the current connection for each SQL text.
      return (EvalRow)builder.create(getConnection(), 1, sql).execute(parameters);
   }

   private Boolean isMultipleSyncsEnabled() throws ProviderException {
      String value = getConnection().get("enablemultiplesyncs");
      // An unset or empty setting means enabled; any other text is parsed with false as the
      // fallback.
      boolean enabled = true;
      if (value != null && value.length() > 0) {
         enabled = StringUtil.toBoolean(value, false);
      }

      return enabled;
   }
}
