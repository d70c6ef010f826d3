package RenvaLin;

abstract class AbstractFieldDescriptor extends BaseState {
  private String catalog = "";
  private String schema = "";
  private String table = "";
  private int range1 = 1;
  private int range2 = 1;
  
  public AbstractFieldDescriptor() {
  }
  
  public abstract int getKind();
  public abstract int getSize();
  
  public int getEndIndex() {
    return range2;
  }
  
  public int getStartIndex() {
    return range1;
  }

  public void setStartIndex(int range1) {
    this.range1 = range1;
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

  public boolean isExhausted() {
    return (getStartIndex() <= 0);
  }
  
  public boolean sameAs(AbstractFieldDescriptor x) {
    return catalog.equals(x.catalog) &&
      schema.equals(x.schema) &&
      range1 == x.range1 &&
      range2 == x.range2 &&
      table.equals(x.table);
  }

  public boolean isKindTwo() {
    return getKind() == 2;
  }
}
