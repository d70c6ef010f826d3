package RenvaLin;

/**
 * What the driver says of itself to the licence server: the product code, the build, the base
 * name of its licence file, and its settings (Lang: the language of the product, "ja" for the
 * Japanese edition that Localizer shows under a Japanese locale, else "en").
 */
public final class ProductInfo {
  public static final String PRODUCT = "ExcelJDBC";
  public static final String BUILD = "1.0";
  /** The licence file is FILE_NAME + ".lic". */
  public static final String FILE_NAME = "cdata.jdbc.excel";

  private ProductInfo() {
  }

  /** The product setting of that name (Product, Build, Lang), or null. */
  public static String getSetting(String name) {
    if ("Lang".equalsIgnoreCase(name)) {
      return Localizer.isJapanese() ? Localizer.JAPANESE : "en";
    }
    if ("Product".equalsIgnoreCase(name)) {
      return PRODUCT;
    }
    if ("Build".equalsIgnoreCase(name)) {
      return BUILD;
    }
    return null;
  }
}
