/*
 * Holds catalog, schema and table names, each starting empty, and a start and an end index, each
 * starting at 1, while subclasses supply the kind and size. sameAs compares all five of these
 * stored values but neither kind nor size.
 */
package RenvaLin;

abstract class AbstractFieldDescriptor extends BaseState {
  private String catalog = "";
  private String schema = "";
  private String table = "";
  private int startIndex = 1;
  private int endIndex = 1;
  
  public AbstractFieldDescriptor() {
  }
  
  public abstract int getKind();
  public abstract int getSize();
  
  public int getEndIndex() {
    return endIndex;
  }
  
  public int getStartIndex() {
    return startIndex;
  }

  public void setStartIndex(int startIndex) {
    this.startIndex = startIndex;
  }

  public String getCatalog() {
    return catalog;
  }

  public void setCatalog(String catalog) {
    this.catalog = catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getTable() {
    return table;
  }

  public void setTable(String table) {
    this.table = table;
  }

  /**
   * A start index of zero or below marks the descriptor as exhausted, so a new one is not
   * exhausted.
   */
  public boolean isExhausted() {
    return (getStartIndex() <= 0);
  }
  
  /**
   * x must not be null, because its fields are read directly.
   */
  public boolean sameAs(AbstractFieldDescriptor x) {
    return catalog.equals(x.catalog) &&
      schema.equals(x.schema) &&
      startIndex == x.startIndex &&
      endIndex == x.endIndex &&
      table.equals(x.table);
  }

  public boolean isKindTwo() {
    return getKind() == 2;
  }
}
