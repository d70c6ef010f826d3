package RenvaLin;

/** A stored procedure the provider offers. */
public class ProcedureInfo {
  private final String catalogName;
  private final String schemaName;
  private final String name;
  private final String description;

  public ProcedureInfo(String catalogName, String schemaName, String name, String description) {
    this.catalogName = catalogName;
    this.schemaName = schemaName;
    this.name = name;
    this.description = description;
  }

  public String getCatalogName() {
    return catalogName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  private ColumnInfo[] parameters = new ColumnInfo[0];

  /** The parameters of the procedure in order, each described as a column (sys_procedureparameters). */
  public ColumnInfo[] getParameters() {
    return parameters;
  }

  public void setParameters(ColumnInfo[] parameters) {
    this.parameters = parameters == null ? new ColumnInfo[0] : parameters;
  }
}
