package RenvaLin;

/**
 * The reader of a connection that names no workbook (neither URI nor
 * ExcelFile): a sheet of it has no columns and no rows.
 */
final class NullReader implements ExcelReader {
  private static final LicenseTask EMPTY = new LicenseTask() {
    @Override
    public String getName() {
      return "";
    }

    @Override
    public void execute(Connection2 context) {
    }
  };

  @Override
  public LicenseTask createQuery() {
    return EMPTY;
  }

  @Override
  public LicenseTask createHeaderReader() {
    return EMPTY;
  }
}
