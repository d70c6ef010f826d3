/*
 * Runs a create-sheet statement against an Excel source. It refuses when AggregateFiles is true or
 * a temporary Excel file path is configured. It then either runs a plain CreateSheetCommand with
 * the context's properties or builds worksheet options from the target definition. Afterwards it
 * runs a CloseConnectionCommand unless AutoReopenFile is false.
 */
package RenvaLin;

public class CreateSheetOperation extends ExcelSourceOperation implements LicenseTask {

    @Override
    public String getName() {
        return "";
    }


    @Override
    public void execute(Connection2 context) throws ProviderException {
        initialize(context);
        boolean aggregateFiles = StringUtil.toBoolean(props.get("AggregateFiles"), false);

        if (aggregateFiles) {
            throw JapaneseMessages.createError("ExecuteOperationException",
                    "The operations CREATE, DROP, INSERT, UPDATE, DELETE are not permitted when " +
                            "AggregateFiles is set to true.");
        }

        ConnectionBase config = ConfigValidator.getConnection(connection);
        String path = ConfigValidator.getValue(config, "TemporaryExcelFilePath");
        boolean hasTemporaryFile = !StringUtil.isEmpty(path);
        if (hasTemporaryFile) {
            throw JapaneseMessages.createError("ExecuteOperationException",
                    "The [{0}] operation is not supported for cloud sources.", "Create Sheet");
        }

        // Without a target definition the context's own properties drive the command; with one,
        // only file, sheet, column names, formats and overwrite are passed.
        if (query.getTargetDefinition() == null) {
            createSheet(context);
        } else {
            createWorksheet(props, query.getTargetDefinition());
        }

        // This step runs even when createWorksheet returned early because the sheet already
        // existed under IF NOT EXISTS.
        boolean closeExcel = connection.getBoolean("AutoReopenFile", true);

        if (closeExcel) {
            context.execute(new CloseConnectionCommand(), props, new NoOpResultHandler());
        }
    }

    private void createSheet(Connection2 context) throws ProviderException {
        context.execute(new CreateSheetCommand(), context.getProperties());
    }

    private void createWorksheet(AttributeReader options, SheetDefinition targetDefn) throws ProviderException {
        AttributeReader newOptions = ConfigCopier.create();

        String sheetName = targetDefn.getSheetName();
        if (StringUtil.isEmpty(sheetName)) {
            throw JapaneseMessages.createError("CreateWorksheetException", "Sheet is invalid: {0}", sheetName);
        }

        // An existing sheet is not an error when IF NOT EXISTS was given; the method then returns
        // without creating anything.
        if (ExcelSourceOperation.tableExists(connection, sheetName)) {
            if (targetDefn.isIfNotExists()) {
                return;
            } else if (!targetDefn.isIfNotExists()) {
                throw JapaneseMessages.createError("CreateWorksheetException", "The \"{0}\" sheet already exists.", sheetName);
            }
        }

        newOptions.set("file", options.get("file"));
        newOptions.set("sheet", sheetName);

        // Names and formats are joined in column order with a comma before each entry after the
        // first, so positions match: columns id INT, price DOUBLE, made DATE, note TEXT give
        // "id,price,made,note" and "#.######,#.######,m/d/yyyy h:mm,@".
        StringBuilder names = new StringBuilder();
        StringBuilder formats = new StringBuilder();
        for (ColumnDef target : targetDefn.getColumns()) {
            if (names.length() != 0) {
                names.append(",");
                formats.append(",");
            }
            names.append(target.name);
            formats.append(parseProperties(target.dataType));
        }

        newOptions.set("columnnames", names.toString());
        newOptions.set("columnformats", formats.toString());
        newOptions.set("overwrite", "true");
        context.execute(new CreateSheetCommand(), newOptions);
    }

    /**
     * Maps a type name, ignoring case, to a cell format; integer and decimal types share one
     * pattern and any unlisted type falls to text "@".
     */
    private String parseProperties(String type) {
        if (StringUtil.equalsIgnoreCase(type, "INTEGER") || StringUtil.equalsIgnoreCase(type, "INT") || StringUtil.equalsIgnoreCase(type, "SMALLINT")
                || StringUtil.equalsIgnoreCase(type, "BIGINT") || StringUtil.equalsIgnoreCase(type, "BIT")) {
            return "#.######";
        }

        if (StringUtil.equalsIgnoreCase(type, "DECIMAL") || StringUtil.equalsIgnoreCase(type, "DOUBLE")
                || StringUtil.equalsIgnoreCase(type, "FLOAT")) {
            return "#.######";
        }

        if (StringUtil.equalsIgnoreCase(type, "TIMESTAMP") || StringUtil.equalsIgnoreCase(type, "DATE")
                || StringUtil.equalsIgnoreCase(type, "TIME")) {
            return "m/d/yyyy h:mm";
        }

        return "@";
    }
}
