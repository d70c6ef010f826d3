package RenvaLin;

/**
 * What a metadata request of the connection asks for.
 */
public class MetadataOptions {
  /** Report the key columns (false: report none). */
  public boolean includeKeys = true;
  /** Leave out keys that a provider only knows from its unique indexes. */
  public boolean excludeIndexes;
  /** Filter by the catalog given (false: any catalog). */
  public boolean useCatalog = true;
  /** Filter by the schema given (false: any schema). */
  public boolean useSchema = true;
}
