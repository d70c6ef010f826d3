/*
 * Runs a header-only read of a sheet source limited to one record. It then publishes the
 * connection's catalog and schema, and the record callback forwards any internal column name.
 */
package RenvaLin;

public class HeaderOnlyFetch extends ExcelSourceOperation implements
        RequestHandler, LicenseTask {

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(Connection2 conn) throws ProviderException {
        initialize(conn);
        // These flags go into props after initialize(conn) and before the header reader runs with
        // them.
        props.set("HeaderOnly", "true");
        props.set("limit", "1");
        LicenseTask config = sheetReader.create().createHeaderReader();
        // Passing this as the handler routes each record to onRecord.
        context.execute(config, props, this);
        context.setValue("BaseCatalogName",
                connection.getCatalog());
        context.setValue("BaseSchemaName",
                connection.getSchema());

    }

    @Override
    public void onRecord(AttributeReader props) throws ProviderException {
        String internalColumnName = props.get("internalcolumnname");
        if (!StringUtil.isEmpty(internalColumnName)) {
            context.setValue("other:internalcolumnname", internalColumnName);
        }
        // Flush runs on every record, even when no internal column name was found.
        context.flush(); // send end
        // message
    }

}
