package RenvaLin;

/**
 * Stands in for the property catalogue of the "php" connector, which this build
 * does not include: it serves the JDBC connector's catalogue.
 */
class ConnectionPropertyList extends ExcelPropertyCatalog {
    public static final ConnectionPropertyList instance = new ConnectionPropertyList();
}
