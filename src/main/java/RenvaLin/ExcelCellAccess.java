package RenvaLin;

/**
 * The cells of the selected sheet of a workbook document, at a row and column set first: read as a
 * value of a database type, as text, or as its type; written; rows and columns inserted and deleted.
 */
interface ExcelCellAccess {
  String getCellValue(String dbType) throws ProviderException;

  String getCellText() throws ProviderException;

  String getCellType() throws ProviderException;

  void setRow(int newRow) throws ProviderException;

  void setColumn(int newColumn) throws ProviderException;

  void setCellValue(String value) throws ProviderException;

  void setCellType(String type) throws ProviderException;

  void setCellFormula(String formula) throws ProviderException;

  void setColFormat(String format) throws ProviderException;

  void insertRows(int index, int count) throws ProviderException;

  void insertColumns(int index, int count) throws ProviderException;

  void deleteRows(int index, int count) throws ProviderException;

  void deleteColumns(int index, int count) throws ProviderException;
}
