package RenvaLin;

/**
 * Stands in for the property catalogue of the "informatica" connector, which this build
 * does not include: it serves the JDBC connector's catalogue.
 */
class ExcelConnectionProperties extends ExcelPropertyCatalog {
    public static final ExcelConnectionProperties INSTANCE = new ExcelConnectionProperties();
}
