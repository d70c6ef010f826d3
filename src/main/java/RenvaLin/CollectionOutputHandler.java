/*
 * Writes a procedure's output as an OData JSON collection: init marks the output as non-single,
 * names its type from namespace and operation, and rebuilds field mappings from the procedure
 * parameters; writeStatus puts 400 or 200 into the _response context when one exists.
 */
package RenvaLin;

public class CollectionOutputHandler extends ODataJsonWriter
{
	@Override
	protected void writeStatus(RenderContext context, boolean isError)
			throws ProviderException
	{
		EntityContext respCtx = context.getCollection("_response");
		if (respCtx != null) {
			if (isError) {
				respCtx.set("statuscode", "400");
			}
			else {
				respCtx.set("statuscode", "200");
			}
		}
	}

	@Override
	public void init(RenderContext context)
			throws ProviderException
	{
		super.init(context);

		this.singleEntity = false;
		typeName = "Collection(" + namespace + "." + operationName + "Output)";

		if (procedure != null) {
			fieldMappings.clear();
			for (int i = 0; i < procedure.parameters.size(); i++) {
				ParameterInfo f = (ParameterInfo)procedure.parameters.get(i);
				String colName = f.columnName;
				String fname = f.fieldName;
				// A parameter without a field name is published under its column name; mapping
				// keys are lower-cased column names.
				if (StringUtil.isEmpty(fname)) {
					fname = f.columnName;
				}
				String dataType = f.dataType;
				fieldMappings.put(colName.toLowerCase(), new ODataWriterBase.FieldMapping(fname, dataType));
			}
		}
	}
}
