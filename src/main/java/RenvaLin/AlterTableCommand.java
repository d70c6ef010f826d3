package RenvaLin;

class AlterTableCommand extends FunctionResult {
    @Override
    protected NodeInfo execute() throws Exception {
        Selector selector = new Selector(this.table, this.columns, null, null);
        ResultSource resultSource = getResultSource();
        this.command = prepare(resultSource, selector);
        return resultSource.executeCommand(this.command, this.parameters, this.options);
    }

    @Override
    protected void validate() throws Exception {
        super.validate();
        if (this.checkCapabilities && !this.provider.supports(1)) {
            throw Messages.create("AlterTableStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"ALTER"});
        }
    }
}
