package RenvaLin;

/**
 * A node of the schema tree of a source (a catalog, schema, table or column) by its name.
 */
interface SchemaNode {
  String getName();
}
