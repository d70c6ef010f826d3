/*
 * Handles a DROP of one worksheet in the workbook named by the file property. The sheet name from
 * the query's table reference is checked in turn against AggregateFiles, a cloud temporary path,
 * blankness and existence, and each failed check throws the error built by
 * JapaneseMessages.createError. Only after all of them pass does SheetUseCommand run with
 * overwrite set, followed by CloseConnectionCommand when AutoReopenFile is true or unset.
 */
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

		ArgumentList query = (ArgumentList)this.context.getAttribute("query");
		ConnectionBase conn = (ConnectionBase)this.context.getAttribute("connection");
		QualifiedName tref = query.getNode().getTableName();

		// A missing AggregateFiles property counts as false, so the drop proceeds.
		boolean aggregate = StringUtil.toBoolean(this.props.get("AggregateFiles"),false);
		if (aggregate)
			throw JapaneseMessages.createError("ExecuteOperationException","The operations CREATE, DROP, INSERT, UPDATE, DELETE are not permitted when AggregateFiles is set to true.");

		// A temporary file path means the source is a cloud source
		String currentFileName = ConfigValidator.getValue(ConfigValidator.getConnection(this.context),"TemporaryExcelFilePath");
		if (!StringUtil.isBlank(currentFileName))
			throw JapaneseMessages.createError("ExecuteOperationException","The [{0}] operation is not supported for cloud sources.","Drop Sheet");

		String sheet = tref.getTable();
		// The blank check runs before the existence lookup, so tableExists never receives a blank
		// name.
		if (StringUtil.isBlank(sheet))
			throw JapaneseMessages.createError("DropWorksheetException","Sheet is invalid: {0}",sheet);
		if (!ExcelSourceOperation.tableExists(conn,sheet))
			throw JapaneseMessages.createError("DropWorksheetException","The \"{0}\" sheet does not exist",sheet);

		// Delegate to the sheet command
		AttributeReader params = ConfigCopier.create();
		params.set("file",this.props.get("file"));
		params.set("sheet",sheet);
		// overwrite is passed as the string "true", together with the current file and the sheet
		// name.
		params.set("overwrite","true");
		this.context.execute(new SheetUseCommand(),params);

		// Reopen the file unless AutoReopenFile is turned off
		if (this.connection.getBoolean("AutoReopenFile",true))
			this.context.execute(new CloseConnectionCommand(),this.props,new NoOpResultHandler());
	}
}
