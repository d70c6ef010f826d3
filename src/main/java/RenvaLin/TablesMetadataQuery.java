package RenvaLin;

import java.util.ArrayList;
import java.util.List;

//
// class: TablesMetadataQuery
// purpose: Lists the tables and views of every catalog.

final class TablesMetadataQuery extends MetadataReaderBase {

  /**
   * Creates a server-level tables query.
   *
   * @param connection - the server session.
   * @param queryStatement - the result columns.
   * @throws Exception
   */
  public TablesMetadataQuery(SchemaList connection, ColumnInfo[] queryStatement) throws Exception {
    super(connection, queryStatement);
  }

  @Override
  public EvalRow execute() throws Exception {
    List rows = new ArrayList();
    TableInfo[] tables;
    TableInfo[] views;

    for (SchemaEntry catalogs : schemas.entries) {
      // get base tables; a read error is reported and the tables are skipped
      tables = new TableInfo[0];
      try {
        tables = catalogs.metadata.getTables(null, null, null);
      } catch (Exception ignoreTablesReadError) {
        // Without a listener the read error is dropped silently.
        if (listener != null) {
          listener.onEvent(0, source, StringUtil.getMessage(ignoreTablesReadError));
        }
      }
      for (TableInfo t : tables) {
        rows.add(tableRow(catalogs, "BASE TABLE", t));
      }
      // get views
      views = catalogs.metadata.getViews(null, null, null);
      for (TableInfo v : views) {
        rows.add(tableRow(catalogs, "VIEW", v));
      }
    }
    return new DefaultOutcome(this.context, rows, this.columns);
  }

  //
  // params: server
  // params: type
  // params: table
  //

  private AttributeReader tableRow(SchemaEntry server, String type, TableInfo table) throws ConfigException {
    // Every row reports the same fixed engine and size values; only schema, name and type vary.
    AttributeReader props = ConfigCopier.create();
    // TABLE_CATALOG is always def; each catalog is reported through TABLE_SCHEMA.
    props.set("TABLE_CATALOG", "def");
    props.set("TABLE_SCHEMA", server.schema);
    props.set("TABLE_NAME", table.getName());
    props.set("TABLE_TYPE", type);
    props.set("ENGINE", "InnoDB");
    props.set("VERSION", "10");
    props.set("ROW_FORMAT", "Fixed");
    props.set("TABLE_ROWS", "0");
    props.set("AVG_ROW_LENGTH", "4096");
    props.set("DATA_LENGTH", "0");
    props.set("MAX_DATA_LENGTH", "16384");
    props.set("INDEX_LENGTH", "0");
    props.set("DATA_FREE", "0");
    props.set("AUTO_INCREMENT", (String) null);
    props.set("CREATE_TIME", (String) null);
    props.set("UPDATE_TIME", (String) null);
    props.set("CHECK_TIME", (String) null);
    props.set("TABLE_COLLATION", "utf8_general_ci");
    props.set("CHECKSUM", (String) null);
    props.set("CREATE_OPTIONS", "");
    props.set("TABLE_COMMENT", "");
    return props;
  }
}
