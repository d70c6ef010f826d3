package RenvaLin;

import java.util.Iterator;
import java.util.List;

class UpdategramExecutor extends FunctionResult {
   @Override
   protected void init() throws Exception {
   }

   @Override
   protected EvalRow finish(EvalRow row) throws Exception {
      return row;
   }

   @Override
   protected EvalRow execute() throws Exception {
      ResourceTarget target = null;
      NamedToken token = this.statement.getFirstToken();
      Updategram updategram = new Updategram(token.getName());
      StringBuilder errors = new StringBuilder();
      int syncIndex = 1;
      SyncBlock[] blocks = updategram.getSyncBlocks();
      if (blocks.length > 1 && !this.isMultipleSyncsEnabled()) {
         throw Messages.create("ExecutionException", "Multiple sync blocks were detected but EnableMultipleSyncs was set to false.", new Object[0]);
      } else {
         int affected = 0;
         ValueConverter converter = this.connection.getConverter();
         SyncBlock[] allBlocks = blocks;
         int blockCount = blocks.length;

         for(int b = 0; b < blockCount; ++b) {
            SyncBlock block = allBlocks[b];

            try {
               if (block.getCount() == 1) {
                  SyncOperation operation = block.getOperation(0);
                  String sql = operation.toSql(SqlDialect.of(this.getSettings().getDialect()));
                  List operationParameters = operation.parameters;
                  this.parameters.clear();
                  Iterator iterator = operationParameters.iterator();

                  while(iterator.hasNext()) {
                     SyncParameter parameter = (SyncParameter)iterator.next();
                     int type = TypeResolver.fromTypeName(parameter.type);
                     Object value = converter.convert(parameter.value, type, 0);
                     this.parameters.add(new Parameter2(parameter.name, value));
                  }

                  EvalRow result = null;

                  try {
                     result = this.executeSql(sql, this.parameters);
                     if (result.getUpdateCount() > 0) {
                        affected += result.getUpdateCount();
                     }
                  } finally {
                     if (result != null) {
                        result.close();
                     }

                  }
               } else {
                  for(int i = 0; i < block.getCount(); ++i) {
                     ArgumentList arguments = ArgumentList.parse(block.getOperation(i).getTarget());
                     if (target == null) {
                        target = this.connection.getResource(arguments.getName());
                     }

                     List operationParameters = block.getOperation(i).parameters;
                     this.parameters.clear();
                     Iterator iterator = operationParameters.iterator();

                     while(iterator.hasNext()) {
                        SyncParameter parameter = (SyncParameter)iterator.next();
                        int type = TypeResolver.fromTypeName(parameter.type);
                        Object value = converter.convert(parameter.value, type, 0);
                        this.parameters.add(new Parameter2(parameter.name, value));
                     }

                     target.execute((String)null, arguments, this.parameters);
                  }
               }
            } catch (Exception e) {
               if (errors.length() > 0) {
                  errors.append(StringUtil.getSystemProperty("line.separator", "\r\n"));
               }

               errors.append("Sync[" + syncIndex + "]: " + StringUtil.getMessage(e));
            }

            int[] counts;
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
            return (new ResultBuilder(this.connection, (FieldSpec)null)).setUpdateCount(affected).build();
         }
      }
   }

   private EvalRow executeSql(String sql, FieldSpec parameters) throws Exception {
      CommandBuilder builder = new CommandBuilder();
      return (EvalRow)builder.create(this.connection, 1, sql).execute(parameters);
   }

   private Boolean isMultipleSyncsEnabled() throws ProviderException {
      String value = this.connection.getProperty("enablemultiplesyncs");
      boolean enabled = true;
      if (value != null && value.length() > 0) {
         enabled = StringUtil.toBoolean(value, false);
      }

      return enabled;
   }
}
