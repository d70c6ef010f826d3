/*
 * Runs an ALTER statement through the data source, after validation has confirmed that the
 * connection supports the required capability.
 */
package RenvaLin;

class AlterTableCommand extends ExecutableStatement {
    @Override
    protected EvalRow createRows() throws Exception {
        // The prepared query is kept in preparedQuery before execution, which uses the statement's
        // parameters and execute options.
        Selector selector = new Selector(getStatement(), this.queryOptions, null, null);
        ResultSource resultSource = source.getResultSource();
        this.preparedQuery = resultSource.prepare(selector);
        return resultSource.execute(this.preparedQuery, this.parameters, this.executeOptions);
    }

    @Override
    protected void validate() throws Exception {
        super.validate();
        if (this.checkCapabilities && !getConnection().supports(1)) {
            throw Messages.create("AlterTableStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"ALTER"});
        }
    }
}
