package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/** INFORMATION_SCHEMA.PARAMETERS: the parameters of the stored procedures (of the one named, when set). */
final class ParametersQuery extends MetadataReaderBase {
  public ParametersQuery(SchemaList schemas, ColumnInfo[] columns) {
    super(schemas, columns);
  }

  @Override
  public EvalRow execute() throws Exception {
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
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
        if (!StringUtil.isEmpty(tableName) && !tableName.equalsIgnoreCase(procedure.getName())) {
          continue;
        }
        RowIdInfo[] parameters = schema.metadata.getProcedureParameters(null, null, procedure.getName());
        for (int i = 0; i < parameters.length; i++) {
          int[] size = { -1, -1 };
          AttributeReader row = ConfigCopier.create();
          row.set("SPECIFIC_CATALOG", "def");
          row.set("SPECIFIC_SCHEMA", schema.name);
          row.set("SPECIFIC_NAME", procedure.getName());
          row.set("ORDINAL_POSITION", String.valueOf(i + 1));
          row.set("PARAMETER_MODE", "IN");
          row.set("PARAMETER_NAME", parameters[i].getColumnName());
          row.set("DATA_TYPE", MysqlTypeCodec.toSqlTypeName(parameters[i].getType(), size).toLowerCase());
          row.set("DTD_IDENTIFIER", MysqlTypeCodec.toDdlType(parameters[i].getType(), 255, Boolean.TRUE).toLowerCase());
          row.set("ROUTINE_TYPE", "PROCEDURE");
          rows.add(row);
        }
      }
    }
    return new DefaultOutcome(context, rows, columns);
  }
}
