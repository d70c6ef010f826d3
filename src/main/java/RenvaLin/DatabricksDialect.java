/*
 * Supplies the Databricks JDBC driver class name and backtick quoting for identifiers.
 */
package RenvaLin;

class DatabricksDialect extends SqlDialect {
	public DatabricksDialect(String driverClass) {
		// The driverClass argument is not used; the fixed class name is always passed instead.
		super("cdata.jdbc.databricks.DatabricksDriver");
	}
	
	public DatabricksDialect() {
		super("cdata.jdbc.databricks.DatabricksDriver");
	}
	
    @Override
    public String getDriverClassName() {
		return "cdata.jdbc.databricks.DatabricksDriver";
	}
    
	@Override
	protected SqlDialect copy() {
		return new DatabricksDialect("cdata.jdbc.databricks.DatabricksDriver");
	}
	
    @Override
    public String getQuoteFormat() {
		return"`%s`";
	}
  
}
