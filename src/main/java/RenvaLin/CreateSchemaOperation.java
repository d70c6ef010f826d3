package RenvaLin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Vector;

/**
 * COREOPS.CREATESCHEMA: writes the schema file (.rsd) of a table, the form
 * SchemaReader reads from the Location folder: an api:info element naming
 * the sheet and the source, with one attr element per column as LISTCOLUMNS
 * gives them. Input: TableName, and FileName, the file to write. Output:
 * Result (Success) and, without FileName, FileData, the file in base64.
 */
public class CreateSchemaOperation extends ExcelSourceOperation implements LicenseTask, RequestHandler {
  private final Vector<AttributeReader> columns = new Vector<AttributeReader>();

  @Override
  public String getName() {
    return "";
  }

  @Override
  public void execute(Connection2 context) throws ConfigException {
    this.context = context;
    this.connection = (ConnectionBase) context.getAttribute("connection");

    String table = context.getProperty("TableName");
    if (StringUtil.isBlank(table)) {
      throw JapaneseMessages.createError("CreateSchemaException", "You must specify a value for TableName.");
    }

    AttributeReader input = ConfigCopier.create();
    input.set("TableName", table);
    columns.clear();
    context.execute(new HeaderOnlyFetch(), input, this);

    String schema = buildSchema(table, SourcePaths.getDataSourceUri(connection, null));

    String fileName = context.getProperty("FileName");
    if (!StringUtil.isBlank(fileName)) {
      try {
        Files.write(new File(fileName).toPath(), schema.getBytes(StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw JapaneseMessages.createError("CreateSchemaException", "The schema file [{0}] could not be written: {1}",
            fileName, StringUtil.getMessage(e));
      }
    } else {
      context.setValue("FileData", Base64.getEncoder().encodeToString(schema.getBytes(StandardCharsets.UTF_8)));
    }
    context.setValue("Result", "Success");
    context.flush();
  }

  /**
   * The stored procedure CreateSchema that runs this operation (COREOPS.CREATESCHEMA), as the
   * connection's metadata lists it: its input parameters are described as columns with the extra
   * attributes Direction (1 = input), IsRequired and Default.
   */
  public static ProcedureInfo describe(String catalog, String schema) {
    ProcedureInfo procedure = new ProcedureInfo(catalog, schema, "CreateSchema",
        "Creates a schema file (.rsd) of the specified table or sheet.");
    procedure.setParameters(new ColumnInfo[] {
        parameter(0, catalog, schema, "TableName", false, "The name of the table or sheet to describe."),
        parameter(1, catalog, schema, "FileName", true,
            "The full path of the schema file to write; without it the file is returned as FileData.") });
    return procedure;
  }

  private static ColumnInfo parameter(int index, String catalog, String schema, String name, boolean nullable,
      String description) {
    AttributeReader extra = new AttributeReader();
    extra.set("Direction", "1");
    extra.set("IsRequired", String.valueOf(!nullable));
    return new ColumnInfo(index, catalog, schema, "CreateSchema", name, java.sql.Types.VARCHAR, 0, 2000, 2000, 0,
        false, false, false, nullable, false, false, false, name, description, extra);
  }

  /** Keeps each column record that LISTCOLUMNS pushes. */
  @Override
  public void onRecord(AttributeReader record) {
    columns.add(ConfigCopier.create(record));
  }

  private String buildSchema(String table, String uri) {
    StringBuilder sb = new StringBuilder();
    sb.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://apiscript.com/ns?v1\"")
      .append(" xmlns:other=\"http://apiscript.com/ns?v1\">\n");
    sb.append("  <api:info title=\"").append(StringUtil.escapeXml(table)).append("\"")
      .append(" desc=\"").append(StringUtil.escapeXml("Retrieve data from the \"" + table + "\" sheet.")).append("\"")
      .append(" other:sheet=\"").append(StringUtil.escapeXml(table)).append("\"");
    if (!StringUtil.isEmpty(uri)) {
      sb.append(" other:uri=\"").append(StringUtil.escapeXml(uri)).append("\"");
    }
    sb.append(">\n");
    for (AttributeReader column : columns) {
      sb.append("    <attr name=\"").append(StringUtil.escapeXml(column.get("ColumnName"))).append("\"")
        .append(" xs:type=\"").append(StringUtil.escapeXml(StringUtil.defaultIfEmpty(column.get("DataTypeName"), "string"))).append("\"");
      if (StringUtil.toBoolean(column.get("IsKey"), false)) {
        sb.append(" key=\"true\"");
      }
      if (StringUtil.toBoolean(column.get("IsReadOnly"), false)) {
        sb.append(" readonly=\"true\"");
      }
      String internalName = StringUtil.defaultIfEmpty(column.get("other:internalcolumnname"), column.get("InternalColumnName"));
      if (!StringUtil.isEmpty(internalName)) {
        sb.append(" other:internalcolumnname=\"").append(StringUtil.escapeXml(internalName)).append("\"");
      }
      if (!StringUtil.isEmpty(column.get("Description"))) {
        sb.append(" desc=\"").append(StringUtil.escapeXml(column.get("Description"))).append("\"");
      }
      sb.append(" />\n");
    }
    sb.append("  </api:info>\n");
    sb.append("</api:script>\n");
    return sb.toString();
  }
}
