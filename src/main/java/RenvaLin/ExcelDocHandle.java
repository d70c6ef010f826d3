package RenvaLin;

/**
 * A workbook opened as a document: opened and closed, saved, sheets created and deleted, its parts,
 * named ranges and dimension, the sheet worked on selected, errors reported, formulas recalculated.
 */
interface ExcelDocHandle {
  void open() throws ProviderException;

  void close();

  void save(boolean overwrite) throws ProviderException;

  void create(String newName) throws ProviderException;

  void delete(String sheetName) throws ProviderException;

  ExcelDocPart[] getParts();

  String getNamedRange(String rangeName);

  String getDimension();

  void selectSheet(String sheetName);

  void recalculate() throws ProviderException;

  void reportError(int level, String message);
}
