package RenvaLin;

/** A column that identifies a row of a table (DatabaseMetaData.getBestRowIdentifier). */
public class RowIdInfo {
  private final String columnName;
  private final int sqlType;

  public RowIdInfo(String columnName, int sqlType) {
    this.columnName = columnName;
    this.sqlType = sqlType;
  }

  public String getColumnName() {
    return columnName;
  }

  public int getType() {
    return sqlType;
  }
}
