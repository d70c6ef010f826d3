package RenvaLin;

import java.util.List;

/**
 * Supplies the schemas (table definitions) an extension adds to a connection: their names and, by name,
 * the schema text.
 */
interface SchemaProvider {
   List<String> listSchemas();

   /** The schema of the name, or null when there is none. */
   String getSchema(String name) throws Exception;

   /**
    * The columns of the table the provider defines (those of the name when a column is given). A provider
    * that only hands out schema texts defines no columns of its own.
    */
   default ColumnInfo[] getTableInfo(String catalog, String schema, String table, String column) throws Exception {
      return new ColumnInfo[0];
   }
}
