package RenvaLin;

/**
 * The fast reader for sheets laid out as a grid (vertical, a header row or
 * none): rows and columns are streamed from the workbook's xml through the
 * shared cache of the connection.
 */
final class GridReader implements ExcelReader {
  @Override
  public LicenseTask createQuery() {
    return new ExcelFastGet();
  }

  @Override
  public LicenseTask createHeaderReader() {
    return new ExcelHeaderReader();
  }
}
