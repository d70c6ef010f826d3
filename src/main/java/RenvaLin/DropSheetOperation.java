package RenvaLin;

public class DropSheetOperation extends ExcelSourceOperation implements LicenseTask
{
	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void execute(Connection2 connection) throws ConfigException
	{
		this.initialize(connection);

		QueryStatement query = (QueryStatement)this.context.getAttribute("query");
		ConnectionSettings conn = (ConnectionSettings)this.context.getAttribute("connection");
		TableReference tref = query.getTable();

		boolean aggregate = StringUtil.toBoolean(this.props.get("AggregateFiles"),false);
		if (aggregate)
			throw OperationExceptionFactory.createError("ExecuteOperationException","The operations CREATE, DROP, INSERT, UPDATE, DELETE are not permitted when AggregateFiles is set to true.");

		// A temporary file path means the source is a cloud source
		String currentFileName = (String)ConfigUtils.getValue(ConfigUtils.getConfig(this.context),"TemporaryExcelFilePath");
		if (!StringUtil.isBlank(currentFileName))
			throw OperationExceptionFactory.createError("ExecuteOperationException","The [{0}] operation is not supported for cloud sources.","Drop Sheet");

		String sheet = tref.getName();
		if (StringUtil.isBlank(sheet))
			throw OperationExceptionFactory.createError("DropWorksheetException","Sheet is invalid: {0}",sheet);
		if (!ExcelSourceOperation.tableExists(conn,sheet))
			throw OperationExceptionFactory.createError("DropWorksheetException","The \"{0}\" sheet does not exist",sheet);

		// Delegate to the sheet command
		AttributeReader params = ContextFactory.create();
		params.setProperty("file",this.props.get("file"));
		params.set("sheet",sheet);
		params.set("overwrite","true");
		this.context.execute(new SheetUseCommand(),params);

		// Reopen the file unless AutoReopenFile is turned off
		if (this.options.getBoolean("AutoReopenFile",true))
			this.context.execute(new CloseConnectionCommand(),this.props,new ReopenOptions());
	}
}
