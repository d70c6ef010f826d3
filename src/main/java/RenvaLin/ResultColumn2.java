package RenvaLin;

/**
 * A column of a result as the result set reports it: its metadata, the name it is reported under,
 * and the extension property whose parameter value it gives (null when it is read from the rows).
 * (ResultColumn is a pair of column lists of a join.)
 */
class ResultColumn2 {
  private final ColumnInfo info;
  /** The name the column is reported under. */
  public String name;
  /** The name of the parameter the column's value is taken from, or null. */
  public String extension;

  public ResultColumn2(ColumnInfo info) {
    this.info = info;
  }

  public ColumnInfo getColumnInfo() {
    return info;
  }
}
