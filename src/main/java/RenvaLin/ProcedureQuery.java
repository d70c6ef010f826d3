package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/** mysql.proc: a row for each stored procedure of the databases, with its parameter list and body. */
final class ProcedureQuery extends MetadataReaderBase {
  public ProcedureQuery(SchemaList schemas, ColumnInfo[] columns) {
    super(schemas, columns);
  }

  @Override
  public EvalRow execute() throws Exception {
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    RoutineDefinitionBuilder definition = new RoutineDefinitionBuilder();
    for (SchemaEntry schema : schemas.entries) {
      if (!StringUtil.isEmpty(schemaName) && !schemaName.equalsIgnoreCase(schema.name)) {
        continue;
      }
      PrivilegeInfo[] procedures = new PrivilegeInfo[0];
      try {
        procedures = schema.metadata.getProcedures(null, null);
      } catch (Exception e) {
        if (listener != null) {
          listener.onEvent(0, source, StringUtil.getMessage(e));
        }
      }
      for (PrivilegeInfo procedure : procedures) {
        definition.setName(procedure.getName());
        definition.setParameters(schema.metadata.getProcedureParameters(null, null, procedure.getName()));
        AttributeReader row = ConfigCopier.create();
        row.set("db", schema.name);
        row.set("name", procedure.getName());
        row.set("type", "PROCEDURE");
        row.set("specific_name", procedure.getName());
        row.set("language", "SQL");
        row.set("sql_data_access", "CONTAINS_SQL");
        row.set("is_deterministic", "NO");
        row.set("security_type", "INVOKER");
        row.set("param_list", definition.buildParameterList());
        row.set("returns", "");
        row.set("body", definition.build());
        row.set("body_utf8", definition.build());
        row.set("definer", "");
        row.set("comment", procedure.getComment() == null ? "" : procedure.getComment());
        row.set("character_set_client", "utf8mb4");
        row.set("collation_connection", "utf8mb4_general_ci");
        row.set("db_collation", "utf8mb4_general_ci");
        rows.add(row);
      }
    }
    return new DefaultOutcome(context, rows, columns);
  }
}
