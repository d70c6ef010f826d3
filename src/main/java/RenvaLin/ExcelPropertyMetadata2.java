package RenvaLin;

/**
 * Stands in for the property catalogue of the "odbc" connector, which this build
 * does not include: it serves the JDBC connector's catalogue.
 */
class ExcelPropertyMetadata2 extends ExcelPropertyCatalog {
    public static final ExcelPropertyMetadata2 instance = new ExcelPropertyMetadata2();
}
