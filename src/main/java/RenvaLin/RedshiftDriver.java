/*
 * Redshift JDBC driver descriptor that sets one class name on the base and reports it as its name;
 * createInstance returns a new descriptor.
 */
package RenvaLin;

class RedshiftDriver extends DriverBase {
    public RedshiftDriver() {
        super.setDriverClassName("cdata.jdbc.redshift.RedshiftDriver");
    }

    @Override
    public String getDriverName() {
        return "cdata.jdbc.redshift.RedshiftDriver";
    }

    @Override
    protected DriverInstance createInstance() {
        return new RedshiftDriver();
    }
}
