/*
 * Lists the sheets and named ranges of a spreadsheet source as table rows. execute prepares the
 * connection and source uri, then runs ListSheetsOperation with this object as its record handler,
 * so onRecord writes and flushes one row per sheet or range. It then adds a row for each
 * DefineTableName property. Rows are built by setting values on context and calling flush. uri is
 * shared with onRecord, so execute sets it before the listing runs.
 */
package RenvaLin;

import java.util.Enumeration;
import java.util.Hashtable;

public class SheetSchemaProvider extends ExcelSourceOperation implements RequestHandler, LicenseTask {
    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(Connection2 connection) throws ProviderException {
        if (!ConfigValidator.shouldLoad(connection)) {
            return;
        }

        initialize(connection);

        uri = SourcePaths.getDataSourceUri(this.connection, this.props);

        String name = context.getProperty("TableName");
        // A TableName held by the context is copied into props for the listing; when it is empty,
        // props is left as it is.
        if (!StringUtil.isEmpty(name)) this.props.set("TableName", name);

        this.props.set("includecustomnames", "true");

        ListSheetsOperation listSheets = new ListSheetsOperation();
        context.execute(listSheets, this.props, this);

        // Defined tables come from props rather than from the listing, and each is flushed as its
        // own row of type TABLE.
        int dt = this.props.count("DefineTableName");
        for (int i = 0; i < dt; i++) {
            String definedTable = this.props.get("DefineTableName", i);
            context.setValue("TableName", definedTable);
            context.setValue("TableType", "TABLE");
            context.setValue("Description", "Retrieve data from the \"" + definedTable + "\" defined table.");
            context.flush();
        }

        context.setValue("BaseCatalogName", this.connection.getCatalog());
        context.setValue("BaseSchemaName", this.connection.getSchema());
    }

    @Override
    public void onRecord(AttributeReader record) throws ProviderException {
        String name = record.get("sheet");
        context.setValue("TableName", name);
        context.setValue("TableType", "TABLE");
        // IsHidden defaults to false when the record has no value for it.
        context.setValue("IsHidden", StringUtil.formatBoolean(StringUtil.toBoolean(record.get("IsHidden"), false)));
        String value = record.get("value");
        // A non-empty value marks a named range, and its description quotes the range; otherwise
        // the record is described as a sheet.
        context.setValue("Description", StringUtil.isEmpty(value) ? ("Retrieve data from the \"" + name + "\" sheet. ") : ("Retrieve data from the \"" + name + "\" named range. The range is \"" + value + "\""));
        context.setValue("other:sheet", name);

        // Extra storage attributes become 'other:' columns, except for keys whose 'other:' name
        // already has a non-empty value in the record.
        Hashtable taxonomy = (Hashtable) context.getAttribute("StorageExtraInfo");
        if (taxonomy != null) {
            Enumeration info = StringUtil.keys(taxonomy);
            while (info.hasMoreElements()) {
                String key = (String) info.nextElement();
                String otherKey = "other:" + key;
                if (!StringUtil.isEmpty(record.get(otherKey))) {
                    continue;
                }
                context.setValue(otherKey, (String) taxonomy.get(key));
            }
        }
        context.setValue("other:uri", uri);
        context.flush();
    }

    private String uri;
}
