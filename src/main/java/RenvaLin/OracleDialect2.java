/*
 * Dialect subclass that reports the oracle.jdbc.driver.OracleDriver class and whose copy returns a
 * new instance.
 */
package RenvaLin;

class OracleDialect2 extends OracleDialect {
    @Override
    public String getDriverClassName() {
        return "oracle.jdbc.driver.OracleDriver";
    }

    @Override
    protected SqlDialect copy() {
        return new OracleDialect2();
    }
}
