package RenvaLin;

/** The columns of a result as they come (inputColumns) and as a ColumnProcessor reports them (outputColumns). */
class ColumnMapping {
  public ColumnInfo[] inputColumns;
  public ColumnInfo[] outputColumns;

  public ColumnMapping(ColumnInfo[] inputColumns) {
    this.inputColumns = inputColumns == null ? new ColumnInfo[0] : inputColumns;
  }
}
