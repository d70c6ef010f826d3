package RenvaLin;

/**
 * Stands in for the property catalogue of the "datahub" connector, which this build
 * does not include: it serves the JDBC connector's catalogue.
 */
class ExcelDriverProperties extends ExcelPropertyCatalog {
    public static final ExcelDriverProperties instance = new ExcelDriverProperties();
}
