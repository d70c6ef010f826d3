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
}
