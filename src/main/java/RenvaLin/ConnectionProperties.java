package RenvaLin;

/**
 * Stands in for the property catalogue of the "asteria" connector, which this build
 * does not include: it serves the JDBC connector's catalogue.
 */
class ConnectionProperties extends ExcelPropertyCatalog {
    public static final ConnectionProperties INSTANCE = new ConnectionProperties();
}
