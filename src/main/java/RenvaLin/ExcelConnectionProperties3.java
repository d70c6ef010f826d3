package RenvaLin;

/**
 * Stands in for the property catalogue of the "tableau" connector, which this build
 * does not include: it serves the JDBC connector's catalogue.
 */
class ExcelConnectionProperties3 extends ExcelPropertyCatalog {
    public static final ExcelConnectionProperties3 instance = new ExcelConnectionProperties3();
}
