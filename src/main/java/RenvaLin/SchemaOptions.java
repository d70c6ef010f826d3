package RenvaLin;

/**
 * How the tables of a connection are listed for a metadata connection (ConnectionBase.getTables): over
 * every catalog and each of its schemas, and with the tables the provider marks hidden.
 */
class SchemaOptions {
  /** With no catalog or schema given, list the tables of every catalog and schema (false: as the source lists them). */
  public boolean expandCatalogSchemas;
  /** Include the tables whose listing says IsHidden (false: leave them out). */
  public boolean includeAll;
}
