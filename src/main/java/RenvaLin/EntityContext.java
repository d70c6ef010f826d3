package RenvaLin;

/**
 * A named item of attributes, such as a row of a system table, that can sit
 * under a parent item.
 */
public class EntityContext extends AttributeReader {
  private String name;
  private EntityContext parent;

  public EntityContext() {
    this("");
  }

  public EntityContext(String name) {
    this.name = name;
  }

  /** An item holding the values of the row under their column names (in row mode). */
  public EntityContext(String name, RowData row) {
    this(name);
    setRowMode(true);
    setColumnIndex(row.getColumnIndex());
    setRowValues(row.getValues());
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public EntityContext getParent() {
    return parent;
  }

  public void setParent(EntityContext parent) {
    this.parent = parent;
  }
}
