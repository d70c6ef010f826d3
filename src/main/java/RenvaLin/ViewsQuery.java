package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/** INFORMATION_SCHEMA.VIEWS: the views of the databases (of the schema, when one is set). */
final class ViewsQuery extends MetadataReaderBase {
  public ViewsQuery(SchemaList schemas, ColumnInfo[] columns) {
    super(schemas, columns);
  }

  @Override
  public EvalRow execute() throws Exception {
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    for (SchemaEntry schema : schemas.entries) {
      if (!StringUtil.isEmpty(schemaName) && !schemaName.equalsIgnoreCase(schema.name)) {
        continue;
      }
      TableInfo[] views = new TableInfo[0];
      try {
        views = schema.metadata.getViews(null, null, null);
      } catch (Exception e) {
        if (listener != null) {
          listener.onEvent(0, source, StringUtil.getMessage(e));
        }
      }
      for (TableInfo view : views) {
        if (!StringUtil.isEmpty(tableName) && !tableName.equalsIgnoreCase(view.getName())) {
          continue;
        }
        AttributeReader row = ConfigCopier.create();
        row.set("TABLE_CATALOG", "def");
        row.set("TABLE_SCHEMA", schema.name);
        row.set("TABLE_NAME", view.getName());
        row.set("VIEW_DEFINITION", StringUtil.isEmpty(view.getDescription()) ? "" : view.getDescription());
        row.set("CHECK_OPTION", "NONE");
        row.set("IS_UPDATABLE", "NO");
        row.set("DEFINER", "");
        row.set("SECURITY_TYPE", "INVOKER");
        row.set("CHARACTER_SET_CLIENT", "utf8mb4");
        row.set("COLLATION_CONNECTION", "utf8mb4_general_ci");
        rows.add(row);
      }
    }
    return new DefaultOutcome(context, rows, columns);
  }
}
