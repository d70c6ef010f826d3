package RenvaLin;

import java.util.List;

/**
 * Table descriptor.
 */
class TableDescriptor extends BaseDescriptor
{

  /**
   * Constructor.
   *
   * @param schemaName
   *          schema name
   * @param tableName
   *          table name
   * @param alias
   *          table id
   * @param label label
   */
  public TableDescriptor(String schemaName, String tableName, String alias, String label)
  {
    // No argument is checked; any may be null.
    this.schemaName = schemaName;
    this.tableName = tableName;
    this.alias = alias;
    this.label = label;
  }

  public String getSchemaName()
  {
    return this.schemaName;
  }

  public String getTableName()
  {
    return this.tableName;
  }

  public String getAlias()
  {
    return this.alias;
  }

  public String getLabel()
  {
    return this.label;
  }

  /**
   * The list is stored and returned as given, not copied; null until set.
   */
  public List<ColumnInfo2> getColumns()
  {
    return columns;
  }

  /**
   * @param columns the columns to set
   */
  public void setColumns(List<ColumnInfo2> columns)
  {
    this.columns = columns;
  }

  public List<ConstraintInfo> getConstraints()
  {
    return constraints;
  }

  /**
   * @param constraints the constraints to set
   */
  public void setConstraints(List<ConstraintInfo> constraints)
  {
    this.constraints = constraints;
  }

  /*
   * (non-Javadoc)
   *
   * @see BaseDescriptor#getDisplayName()
   */
  @Override
  public String getDisplayName()
  {
    // Display name and toString both use alias, not tableName.
    return this.alias;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return alias;
  }

  /**
   * Getter.
   *
   * @return the comment
   */
  public String getComment()
  {
    return comment;
  }

  /**
   * Setter.
   *
   * @param comment
   *          the comment to set
   */
  public void setComment(String comment)
  {
    this.comment = comment;
  }

  private String schemaName;
  private String tableName;
  private String alias;
  private String label;
  private List<ColumnInfo2> columns;
  private List<ConstraintInfo> constraints;
  private String comment;
}
