package RenvaLin;

/**
 * Names of the capabilities a provider declares (ExcelProvider.capabilities) and the engine reads.
 */
public final class Capability {
  public static final String AllowUpdateView = "AllowUpdateView";
  public static final String BatchOperationMode = "BatchOperationMode";
  public static final String BinaryDataOperation = "BinaryDataOperation";
  public static final String CheckCacheUseParentId = "CheckCacheUseParentId";
  public static final String CustomizedSysCatalogs = "CustomizedSysCatalogs";
  public static final String ExpandCatalogSchemas = "ExpandCatalogSchemas";
  public static final String FlexibleSchema = "FlexibleSchema";
  public static final String HasEmbeddedOAuthToken = "HasEmbeddedOAuthToken";
  public static final String InsertOptimizationBehavior = "InsertOptimizationBehavior";
  public static final String IsBulkModeSupport = "IsBulkModeSupport";
  public static final String KeyProperties = "KeyProperties";
  public static final String NormalizationOptions = "NormalizationOptions";
  public static final String OptimizationEtc = "OptimizationEtc";
  public static final String PageBufferMaxPages = "PageBufferMaxPages";
  public static final String ReportsGMTTime = "ReportsGMTTime";
  public static final String ResetSchemaCacheOnDDL = "ResetSchemaCacheOnDDL";
  public static final String SQLCapabilityCriteria = "SQLCapabilityCriteria";
  /** The parts of SQL a source runs (aggs, joins, subqueries, orderby ...), a list: see ConnectionBase.hasCapability. */
  public static final String SQLCapabilities = "SQLCapabilities";
  public static final String SQLDialectCustomCompareOp = "SQLDialectCustomCompareOp";
  public static final String SortTables = "SortTables";
  public static final String SourceResolvesAliases = "SourceResolvesAliases";
  public static final String SourceResolvesConstantColumns = "SourceResolvesConstantColumns";
  public static final String SourceResolvesFunctions = "SourceResolvesFunctions";
  public static final String SupportInsertWithoutCreateTable = "SupportInsertWithoutCreateTable";
  public static final String SupportsMetadataTableExactFilter = "SupportsMetadataTableExactFilter";
  public static final String SupportsMultipleCatalogs = "SupportsMultipleCatalogs";
  public static final String SupportsMultipleSchemas = "SupportsMultipleSchemas";
  public static final String UseInternalName = "UseInternalName";
  public static final String UseOAuth = "UseOAuth";
  public static final String UseRSBTime = "UseRSBTime";
  public static final String ValidateColumnType = "ValidateColumnType";
  public static final String ValidateInsertColumns = "ValidateInsertColumns";

  private Capability() {
  }
}
