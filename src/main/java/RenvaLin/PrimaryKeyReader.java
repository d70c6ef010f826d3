/*
 * Builds metadata rows, one for each table that has at least one primary-key column, across the
 * selected schemas. The inherited schemaName and tableName act as filters when non-empty;
 * otherwise all schemas, or all tables a schema's reader lists, are used. Each row gives the
 * schema, the fixed constraint name PRIMARY with type PRIMARY KEY, and the table, and the list is
 * returned with the inherited context and columns.
 */
package RenvaLin;

import java.util.ArrayList;

final class PrimaryKeyReader extends MetadataReaderBase {
    public PrimaryKeyReader(SchemaList schemas, ColumnInfo[] table) throws Exception {
        super(schemas, table);
    }
    
    @Override
    public EvalRow execute() throws Exception {
        ArrayList list = new ArrayList();
        boolean hasSchema = !StringUtil.isEmpty(schemaName);
        SchemaList schemaList = new SchemaList(); 
        
        // A schema name that matches nothing leaves the list empty, so no rows are returned
        // instead of falling back to all schemas.
        if (hasSchema) {
            SchemaEntry schema = schemas.find(schemaName);
            
            if (schema != null) {
                schemaList.entries.add(schema);
            }
        } else {
            // The caller's list is shared here; it is only iterated below.
            schemaList = schemas;
        }
        
        boolean hasTable = !StringUtil.isEmpty(tableName);
        ArrayList<String> tableNames = new ArrayList<>();
        
        for (SchemaEntry schema : schemaList.entries) {
            // The list is reused for each schema, so it is cleared first.
            tableNames.clear();
            
            if (hasTable) {
                // A named table is looked up in every selected schema; a schema without it yields
                // no columns, or a reported error, and so no row.
                tableNames.add(tableName);
            } else {
                TableInfo[] tables = new TableInfo[0];
                
                try {
                    tables = schema.reader.listTables(null, null, null);
                } catch (Exception e) {
                    if (this.listener != null) {
                        this.listener.onEvent(0, source, StringUtil.getMessage(e));
                    }
                }
                
                for (TableInfo table : tables) {
                    tableNames.add(table.getName());
                }
            }
            
            for (String tableName : tableNames) {
                ColumnInfo[] columns = new ColumnInfo[0];
                
                try {
                    columns = schema.reader.listColumns(null, null, tableName);
                } catch (Exception e) {
                    if (this.listener != null) {
                        this.listener.onEvent(0, source, StringUtil.getMessage(e));
                    }
                }
                
                boolean hasKey = false;
                
                // One key column is enough, so a composite key still yields a single row.
                for (ColumnInfo column : columns) {
                    if (column.isPrimaryKey()) {
                        hasKey = true;
                        break;
                    }
                }
                
                if (hasKey) {
                    AttributeReader data = ConfigCopier.create();
                    data.set("CONSTRAINT_SCHEMA", schema.schema);
                    data.set("CONSTRAINT_NAME", "PRIMARY");
                    data.set("CONSTRAINT_TYPE", "PRIMARY KEY");
                    data.set("TABLE_SCHEMA", schema.schema);
                    data.set("TABLE_NAME", tableName);
                    
                    list.add(data);
                }
            }
        }
        
        return new DefaultOutcome(context, list, columns);
    }
}
