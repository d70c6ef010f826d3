package RenvaLin;

/**
 * The JDBC driver for Excel workbooks: jdbc:excel:URI=/path/book.xlsx;Header=true.
 */
public class ExcelDriver extends DriverBase {
  static {
    new ExcelDriver().register();
  }

  public ExcelDriver() {
    super.setDriverClassName("cdata.jdbc.excel.ExcelDriver");
  }

  @Override
  public String getDriverName() {
    return "cdata.jdbc.excel.ExcelDriver";
  }

  @Override
  protected DriverInstance createInstance() {
    return new ExcelDriver();
  }
}
