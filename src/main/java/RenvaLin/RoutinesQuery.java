/*
 * Lists the stored procedures of every schema in the metadata context as rows for a
 * DefaultOutcome, one row per procedure, ordered by schema and then by procedure. For each schema
 * it fetches the procedures, then each procedure's parameters. A failure in either lookup is
 * reported to the listener when one is set and replaced by an empty array, so a failing schema
 * adds no rows and a failing parameter lookup still adds a row, built with no parameters.
 * buildRoutineRow fills mostly fixed columns, plus a ROUTINE_DEFINITION from the single
 * RoutineDefinitionBuilder, which is reconfigured for each procedure.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;

final class RoutinesQuery extends MetadataReaderBase
{

    public RoutinesQuery(SchemaList metadataContext, ColumnFactory columnFactories[])
        throws Exception
    {
        super(metadataContext, columnFactories);
        definitionBuilder = new RoutineDefinitionBuilder();
    }

    @Override
    public EvalRow execute()
        throws Exception
    {
        List list = new ArrayList();
        // The schema entries are copied into an array before the loop.
        SchemaEntry schemas[] = this.schemas.entries.toArray(new SchemaEntry[0]);
        int schemaCount = schemas.length;
        for(int j = 0; j < schemaCount; j++)
        {
            SchemaEntry schema = schemas[j];
            PrivilegeInfo procedures[] = new PrivilegeInfo[0];
            try
            {
                procedures = schema.metadata.getProcedures(null, null);
            }
            catch(Exception exception)
            {
                if(listener != null)
                    listener.onEvent(0, source, StringUtil.getMessage(exception));
            }
            int procedureCount = procedures.length;
            for(int l = 0; l < procedureCount; l++)
            {
                PrivilegeInfo procedure = procedures[l];
                RowIdInfo parameters[] = new RowIdInfo[0];
                try
                {
                    parameters = schema.metadata.getProcedureParameters(null, null, procedure.getName());
                }
                catch(Exception exception)
                {
                    if(listener != null)
                        listener.onEvent(0, source, StringUtil.getMessage(exception));
                }
                AttributeReader routineRow = buildRoutineRow(schema, procedure, parameters);
                list.add(routineRow);
            }

        }

        // context and columns come from the base class; the list holds one AttributeReader per
        // procedure.
        return new DefaultOutcome(context, list, columns);
    }

    private AttributeReader buildRoutineRow(SchemaEntry schema, PrivilegeInfo procedure, RowIdInfo parameters[])
        throws ProviderException
    {
        AttributeReader routineRow = ConfigCopier.create();
        routineRow.set("SPECIFIC_NAME", procedure.getName());
        // Only SPECIFIC_NAME, ROUTINE_NAME, ROUTINE_SCHEMA, DATA_TYPE, ROUTINE_DEFINITION and
        // ROUTINE_COMMENT change per procedure; every other column is a constant.
        routineRow.set("ROUTINE_CATALOG", "def");
        routineRow.set("ROUTINE_SCHEMA", schema.name);
        routineRow.set("ROUTINE_NAME", procedure.getName());
        routineRow.set("ROUTINE_TYPE", "PROCEDURE");
        routineRow.set("DATA_TYPE", procedure.getDataType());
        routineRow.set("ROUTINE_BODY", "SQL");
        // The name and parameters must be set before build, because the shared builder keeps the
        // previous procedure's settings until they are overwritten.
        definitionBuilder.setName(procedure.getName());
        definitionBuilder.setParameters(parameters);
        routineRow.set("ROUTINE_DEFINITION", definitionBuilder.build());
        routineRow.set("PARAMETER_STYLE", "SQL");
        routineRow.set("IS_DETERMINISTIC", "YES");
        routineRow.set("SQL_DATA_ACCESS", "CONTAINS SQL");
        routineRow.set("SECURITY_TYPE", "INVOKER");
        routineRow.set("SQL_MODE", "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
        routineRow.set("ROUTINE_COMMENT", procedure.getComment());
        routineRow.set("CHARACTER_SET_CLIENT", "utf8");
        routineRow.set("COLLATION_CONNECTION", "utf8_general_ci");
        routineRow.set("DATABASE_COLLATION", "utf8_general_ci");
        return routineRow;
    }

    /**
     * Created once in the constructor and reused for every row.
     */
    private RoutineDefinitionBuilder definitionBuilder;
}
