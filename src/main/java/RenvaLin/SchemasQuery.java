package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/** INFORMATION_SCHEMA.SCHEMATA: INFORMATION_SCHEMA and the databases of the server. */
final class SchemasQuery extends MetadataReaderBase {
  public SchemasQuery(SchemaList schemas, ColumnInfo[] columns) {
    super(schemas, columns);
  }

  @Override
  public EvalRow execute() throws Exception {
    List<String> names = new ArrayList<String>();
    names.add("information_schema");
    for (SchemaEntry schema : schemas.entries) {
      names.add(schema.name);
    }
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    for (String name : names) {
      if (!StringUtil.isEmpty(schemaName) && !schemaName.equalsIgnoreCase(name)) {
        continue;
      }
      AttributeReader row = ConfigCopier.create();
      row.set("CATALOG_NAME", "def");
      row.set("SCHEMA_NAME", name);
      row.set("DEFAULT_CHARACTER_SET_NAME", "utf8mb4");
      row.set("DEFAULT_COLLATION_NAME", "utf8mb4_general_ci");
      rows.add(row);
    }
    return new DefaultOutcome(context, rows, columns);
  }
}
