package RenvaLin;

public class HeaderOnlyFetch extends ExcelSourceOperation implements
        RequestHandler, TargetConfig {

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(Connection2 conn) throws ProviderException {
        initialize(conn);
        props.put("HeaderOnly", "true");
        props.put("limit", "1");
        TargetConfig config = sheetReader.getSource().getTargetConfig();
        context.run(config, props, this);
        context.setProperty("BaseCatalogName",
                connection.getCatalog());
        context.setProperty("BaseSchemaName",
                connection.getSchema());

    }

    @Override
    public void handle(ConnectionProperties props) throws ProviderException {
        String internalColumnName = props.getValue("internalcolumnname");
        if (!StringUtil.isEmpty(internalColumnName)) {
            context.setProperty("other:internalcolumnname", internalColumnName);
        }
        context.end(); // send end
        // message
    }

}
