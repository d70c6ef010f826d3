package RenvaLin;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the OData page renderers: the JSON feed of the items a script outputs (ODataJsonWriter:
 * a header, an entry per item, the footer) and the service documents built from items that
 * describe entity sets and actions (OpenApiWriter: writeDocument, then writeEntitySetPaths or
 * writeActionPath per item). It reads the request's odata: options from the input item
 * (odata:version, odata:serviceroot, odata:entityset, odata:namespace, odata:select,
 * odata:callback, odata:key, odata:count...), keeps the text in output and writes it to the
 * context's output stream.
 */
public abstract class ODataWriterBase implements PageRenderer {
  /** The label and type of a column as the feed writes it. */
  public static class ColumnInfo {
    public String name;
    public String type;

    public ColumnInfo(String name, String type) {
      this.name = name;
      this.type = type;
    }
  }

  /** The field name and data type a column is output as. */
  public static class FieldMapping {
    public String name;
    public String type;

    public FieldMapping(String name, String type) {
      this.name = name;
      this.type = type;
    }
  }

  protected StringBuffer output = new StringBuffer();
  protected double odataVersion = 4.0;
  protected String serviceRoot = "";
  protected String entitySet = "";
  protected String entityType = "";
  protected String namespace = "CData";
  protected String typeName = "";
  protected String operationName = "";
  /** The options of the request (the input item). */
  protected EntityContext options = new EntityContext();
  /** The operation whose items are written (its columns, or its output parameters when it is a procedure). */
  protected Operation procedure;
  protected boolean singleEntity;
  /** Whether each item's attributes are written (no column list is known). */
  protected boolean allAttributes = true;
  /** The columns to write by attribute name (lower case), with their labels and types. */
  protected Hashtable columnMap = new Hashtable();
  /** The columns odata:select asks for (by mapped name; "*" for all); empty for all. */
  protected Hashtable selectedColumns = new Hashtable();
  /** The related columns to write of each relationship, by relationship name; none means all. */
  protected Hashtable relatedColumns = new Hashtable();
  protected Hashtable fieldMappings = new Hashtable();
  /** The key of the entry being written: (1) or ('a'). */
  protected StringBuffer defaultKey = new StringBuffer();
  protected int totalEntries;
  protected int unflushedEntries;
  private boolean failed;

  protected NameMapper nameMapper;
  protected JsonBuilder document = new JsonBuilder();
  protected JsonBuilder paths = new JsonBuilder();
  protected JsonBuilder schemas = new JsonBuilder();

  /** Whether this writer writes anything. */
  protected boolean isEnabled() {
    return true;
  }

  /** Reads the request's options and the operation being written. */
  public void init(RenderContext visitor) throws ProviderException {
    options = visitor.getParameters();
    String version = options.getValue("odata:version", true);
    if (StringUtil.isEmpty(version)) {
      version = options.getValue("odata:defaultversion", true);
    }
    odataVersion = StringUtil.toDouble(version, 4.0, StringUtil.INVARIANT);
    serviceRoot = options.getValue("odata:serviceroot", true);
    if (serviceRoot == null) {
      serviceRoot = "";
    }
    if (serviceRoot.length() > 0 && !serviceRoot.endsWith("/")) {
      serviceRoot += "/";
    }
    String opName = options.getValue("_opname", true);
    if (!visitor.state.operationStack.isEmpty()) {
      procedure = ((ScriptTemplate) visitor.state.operationStack.peek()).getOperation();
    }
    if (opName != null && visitor.state.operations.get(opName.toLowerCase()) != null) {
      procedure = (Operation) visitor.state.operations.get(opName.toLowerCase());
    }
    entitySet = options.getValue("odata:entityset", true);
    if (StringUtil.isEmpty(entitySet)) {
      entitySet = opName != null ? opName : procedure != null ? procedure.getName() : "";
    }
    entityType = options.getValue("odata:entitytype", true);
    if (StringUtil.isEmpty(entityType)) {
      entityType = entitySet;
    }
    if (!StringUtil.isEmpty(options.getValue("odata:namespace", true))) {
      namespace = options.getValue("odata:namespace", true);
    }
    operationName = entitySet;
    typeName = namespace + "." + entityType;
    singleEntity = !StringUtil.isEmpty(options.getValue("odata:key", true))
        || StringUtil.toBoolean(options.getValue("odata:singleentity", true), false);
    columnMap.clear();
    if (procedure != null) {
      for (int i = 0; i < procedure.columns.size(); i++) {
        RenvaLin.ColumnInfo c = (RenvaLin.ColumnInfo) procedure.columns.get(i);
        String label = StringUtil.isEmpty(c.getLabel()) ? c.name : c.getLabel();
        columnMap.put(c.name.toLowerCase(), new ColumnInfo(label, c.getTypeName()));
      }
    }
    allAttributes = columnMap.isEmpty();
    selectedColumns.clear();
    String select = options.getValue("odata:select", true);
    if (!StringUtil.isEmpty(select)) {
      for (String s : StringUtil.split(select, true, ",", true)) {
        selectedColumns.put(s.equals("*") ? "*" : NameMapper.mapName(s), s);
      }
    }
  }

  // ---- the page

  @Override
  public void beginPage(RenderContext context) throws ConfigException {
    init(context);
    if (!isEnabled()) {
      return;
    }
    writeDocument(context);
    writeStatus(context, false);
  }

  @Override
  public void renderItem(RenderContext context, EntityContext item) throws ConfigException {
    if (isEnabled() && !failed) {
      writeEntry(context, item);
    }
  }

  @Override
  public void onError(RenderContext context, EntityContext error) throws ConfigException {
    onError(context, new ProviderException(error.getValue("_code"), error.getValue("_message")));
  }

  @Override
  public void onFinish(RenderContext context) throws ConfigException {
    if (isEnabled() && !failed) {
      writeFooter(context);
    }
    flush(context);
  }

  /** Writes the start of the page: for a feed its header (an entry alone has none). */
  public void writeDocument(RenderContext ctx) throws ProviderException {
    if (!singleEntity) {
      writeHeader(ctx, ctx.getContext());
    }
  }

  protected void writeHeader(RenderContext visitor, EntityContext item) throws ProviderException {
  }

  /** Writes an item: in a service document, the paths of the entity set or action it describes. */
  protected void writeEntry(RenderContext visitor, EntityContext eItem) throws ProviderException {
    if (!StringUtil.isEmpty(eItem.getValue("odata:action"))) {
      writeActionPath(eItem);
    } else if (!StringUtil.isEmpty(eItem.getValue("odata:table"))) {
      writeEntitySetPaths(eItem, StringUtil.toBoolean(eItem.getValue("odata:canwrite"), false));
    }
  }

  /** Closes the page: the service document, or the feed's array and wrappers. */
  protected void writeFooter(RenderContext visitor) throws ProviderException {
    if (!document.isEmpty()) {
      paths.endObject();
      schemas.endObject();
      document.writeField("paths", paths.toString(), false);
      document.key("components").startObject().writeField("schemas", schemas.toString(), false);
      document.key("securitySchemes").startObject().key("basicAuth").startObject().field("type", "http")
          .field("scheme", "basic").endObject().endObject();
      document.endObject().endObject();
      output.append(document.toString());
      return;
    }
    if (!singleEntity) {
      if (odataVersion >= 3) {
        output.append("]}");
      } else if (odataVersion == 1) {
        output.append("]\r\n}");
      } else {
        output.append("]\r\n}\r\n}");
      }
    }
    if (!StringUtil.isEmpty(options.getValue("odata:callback", true))) {
      output.append(")");
    }
  }

  /** Told of an error: the page becomes an OData error body. */
  protected void onError(RenderContext visitor, ProviderException e) throws ProviderException {
    failed = true;
    output.setLength(0);
    String code = e.getName() == null ? "" : e.getName();
    String message = e.getMessage() == null ? "" : e.getMessage();
    output.append(odataVersion == 3 ? "{\"odata.error\":{" : "{\"error\":{");
    output.append("\"code\":\"").append(JsonUtil.escape(code)).append("\",\"message\":");
    if (odataVersion >= 4) {
      output.append("\"").append(JsonUtil.escape(message)).append("\"");
    } else {
      output.append("{\"lang\":\"en-US\",\"value\":\"").append(JsonUtil.escape(message)).append("\"}");
    }
    output.append("}}");
    writeStatus(visitor, true);
  }

  /** Told whether the response is an error (the host sets its status code). */
  protected void writeStatus(RenderContext context, boolean isError) throws ProviderException {
  }

  /** Writes the text so far to the context's output stream. */
  protected void flush(RenderContext visitor) throws ProviderException {
    try {
      visitor.outputStream.write(Encoding.toBytes(output.toString()));
      visitor.outputStream.flush();
      output.setLength(0);
    } catch (IOException e) {
      throw new ProviderException("rsb:ds_response", "Unable to write the OData response: " + ExceptionUtils.describe(e), e);
    }
  }

  // ---- entries

  /** Starts an entry: its key, from the key columns of the operation, else its RowId. */
  protected void beginEntry(EntityContext item) {
    defaultKey.setLength(0);
    Vector keys = new Vector();
    if (procedure != null) {
      for (int i = 0; i < procedure.columns.size(); i++) {
        RenvaLin.ColumnInfo c = (RenvaLin.ColumnInfo) procedure.columns.get(i);
        if (c.isPrimaryKey()) {
          keys.add(c);
        }
      }
    }
    if (keys.isEmpty()) {
      String rowId = item.getValue("RowId");
      if (rowId != null) {
        defaultKey.append('(').append(rowId).append(')');
      }
      return;
    }
    defaultKey.append('(');
    for (int i = 0; i < keys.size(); i++) {
      RenvaLin.ColumnInfo c = (RenvaLin.ColumnInfo) keys.get(i);
      String v = item.getValue(c.name);
      if (i > 0) {
        defaultKey.append(',');
      }
      if (keys.size() > 1) {
        defaultKey.append(c.name).append('=');
      }
      boolean text = c.getTypeName().equals("string");
      defaultKey.append(text ? "'" : "").append(v == null ? "" : v.replace("'", "''")).append(text ? "'" : "");
    }
    defaultKey.append(')');
  }

  /** The label and type of a column (attribute name): its field mapping, else its column, else itself as text. */
  protected ColumnInfo getColumnInfo(String col) {
    FieldMapping m = (FieldMapping) fieldMappings.get(col.toLowerCase());
    if (m != null) {
      return new ColumnInfo(m.name, m.type);
    }
    ColumnInfo c = (ColumnInfo) columnMap.get(col.toLowerCase());
    return c != null ? c : new ColumnInfo(col, "string");
  }

  protected void writeSeparator() {
    appendSeparator(output);
  }

  protected void appendSeparator(StringBuffer sb) {
    sb.append(", ");
  }

  protected void writeValue(String name, String type, String value) throws ProviderException {
    writeValueTo(name, type, value, output);
  }

  /** Writes "name": value, typed: numbers and booleans bare, dates in the version's form, text quoted, null for no value. */
  protected void writeValueTo(String name, String type, String value, StringBuffer sb) throws ProviderException {
    String t = StringUtil.isEmpty(type) ? "string" : StringUtil.normalize(type);
    sb.append("\"");
    JsonUtil.escapeTo(name, sb);
    sb.append("\": ");
    if (value == null || (value.length() == 0 && !t.equals("string"))) {
      sb.append("null");
    } else if (t.equals("int") || t.equals("long") || t.equals("double") || t.equals("decimal") || t.equals("int32")
        || t.equals("int64") || t.equals("integer") || t.equals("float") || t.equals("real") || t.equals("short")
        || t.equals("int16") || t.equals("bigint") || t.equals("numeric")) {
      try {
        Double.parseDouble(value);
        sb.append(value);
      } catch (NumberFormatException e) {
        sb.append("\"");
        JsonUtil.escapeTo(value, sb);
        sb.append("\"");
      }
    } else if (t.equals("bool") || t.equals("boolean")) {
      sb.append(StringUtil.toBoolean(value, false) ? "true" : "false");
    } else if (t.equals("datetime") || t.equals("date")) {
      sb.append("\"").append(AbstractODataResponseWriter.formatDateValue(value, t, odataVersion,
          odataVersion >= 4 ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss.SSS")).append("\"");
    } else {
      sb.append("\"");
      JsonUtil.escapeTo(value, sb);
      sb.append("\"");
    }
  }

  // ---- service documents

  /** Writes the paths of the entity set an item describes (odata:table, odata:cname..., odata:methods). */
  protected void writeEntitySetPaths(EntityContext ec, boolean canWrite) throws ProviderException {
  }

  /** Writes the path of the action an item describes (odata:action, odata:pname...). */
  protected void writeActionPath(EntityContext ec) throws ProviderException {
  }

  /** Writes the schemas every document has: the error body (CDataError). */
  protected void writeEntities(JsonBuilder schemas) throws ProviderException {
    schemas.key("CDataError").startObject().field("type", "object").key("properties").startObject()
        .key("error").startObject().field("type", "object").key("properties").startObject()
        .key("code").startObject().field("type", "string").endObject()
        .key("message").startObject().field("type", "string").endObject()
        .endObject().endObject().endObject().endObject();
  }

  /** Marks an operation as needing the document's (basic) authentication. */
  protected void writeSecurity(JsonBuilder b) {
    b.key("security").startArray().startObject().key("basicAuth").startArray().endArray().endObject().endArray();
  }

  /** The response code of the error response of each operation. */
  protected String errorResponseName() {
    return "default";
  }

  /** The name of the schema of an entity set or action. */
  protected String getSchemaName(String name) {
    return nameMapper != null ? nameMapper.map(name) : NameMapper.mapName(name);
  }

  /** The value of the attribute at the 0-based index, or null. */
  protected String getIndexedValue(EntityContext ec, String name, int index) {
    return ec.getValueAt(name, index + 1);
  }

  /** The OpenAPI type and format of a data type name (format null when it has none). */
  protected void mapDataType(String dataType, String[] typeAndFormat) {
    String t = dataType == null ? "string" : dataType.toLowerCase();
    typeAndFormat[1] = null;
    if (t.equals("int") || t.equals("int32") || t.equals("integer") || t.equals("short") || t.equals("int16")) {
      typeAndFormat[0] = "integer";
      typeAndFormat[1] = "int32";
    } else if (t.equals("long") || t.equals("int64") || t.equals("bigint")) {
      typeAndFormat[0] = "integer";
      typeAndFormat[1] = "int64";
    } else if (t.equals("double") || t.equals("float") || t.equals("real")) {
      typeAndFormat[0] = "number";
      typeAndFormat[1] = t.equals("float") || t.equals("real") ? "float" : "double";
    } else if (t.equals("decimal") || t.equals("numeric")) {
      typeAndFormat[0] = "number";
    } else if (t.equals("bool") || t.equals("boolean")) {
      typeAndFormat[0] = "boolean";
    } else if (t.equals("datetime") || t.equals("timestamp")) {
      typeAndFormat[0] = "string";
      typeAndFormat[1] = "date-time";
    } else if (t.equals("date")) {
      typeAndFormat[0] = "string";
      typeAndFormat[1] = "date";
    } else if (t.equals("binary") || t.equals("varbinary")) {
      typeAndFormat[0] = "string";
      typeAndFormat[1] = "byte";
    } else {
      typeAndFormat[0] = "string";
    }
  }

  /** Writes the type (and format) members of a schema of the data type. */
  protected void writeValueSchema(JsonBuilder b, String dataType) {
    String[] tf = new String[2];
    mapDataType(dataType, tf);
    b.field("type", tf[0]);
    if (tf[1] != null) {
      b.field("format", tf[1]);
    }
  }
}
