package RenvaLin;

/**
 * Stands in for the property catalogue of the "go" connector, which this build
 * does not include: it serves the JDBC connector's catalogue.
 */
class ExcelConnectionProperties4 extends ExcelPropertyCatalog {
    public static final ExcelConnectionProperties4 instance = new ExcelConnectionProperties4();
}
