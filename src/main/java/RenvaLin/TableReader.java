/*
 * Metadata reader that also looks up one table and its columns by catalog, schema and table name.
 */
package RenvaLin;

public interface TableReader extends MetadataReader {
   TableInfo getTable(String catalog, String schema, String table) throws Exception;

   ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;
}
