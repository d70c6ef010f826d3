package RenvaLin;

/**
 * A way of reading a workbook (ReaderFactory picks one from the connection):
 * the operation that reads the rows of a sheet and the one that reads its
 * columns.
 */
public interface ExcelReader {
  LicenseTask createQuery();

  LicenseTask createHeaderReader();
}
