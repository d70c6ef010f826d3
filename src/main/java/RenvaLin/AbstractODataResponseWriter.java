/*
 * Base renderer for OData responses. beginPage negotiates the protocol version from parameters and
 * request headers, sets the response headers that depend on it, and picks the operation whose rows
 * are rendered. Writers append text to the shared body buffer, and flushOutput encodes that text,
 * sends it to output or the context's stream, and empties the buffer. The negotiated odataVersion
 * then decides namespaces, the import element name, the error layout and date formatting, so
 * negotiateVersion has to run before any of these. Errors set an HTTP status and are written as
 * XML or JSON according to isJson.
 */
package RenvaLin;

import java.io.OutputStream;

abstract class AbstractODataResponseWriter implements PageRenderer {
  protected static String edmStringType = "Edm.String";
  protected static String edmDateTimeType = "Edm.DateTime";
  protected static String edmInt32Type = "Edm.Int32";
  protected static String edmBooleanType = "Edm.Boolean";
  protected static String edmDoubleType = "Edm.Double";
  protected static String edmDecimalType = "Edm.Decimal";
  protected static String edmBinaryType = "Edm.Binary";
  protected static String edmGuidType = "Edm.Guid";
  protected static String stringTypeName = "String";
  protected static String dateTimeOffsetTypeName = "DateTimeOffset";
  protected static String dateTypeName = "Date";
  protected static String int32TypeName = "Int32";
  protected static String booleanTypeName = "Boolean";
  protected static String doubleTypeName = "Double";
  protected static String decimalTypeName = "Decimal";
  protected static String binaryTypeName = "Binary";
  protected static String guidTypeName = "Guid";
  /**
   * The deeper indents are built from this one in the static block, so changing it rescales all
   * five levels; indentFive, for example, is five copies, ten spaces.
   */
  protected static String indentOne = "  ";
  protected static String indentTwo;
  protected static String indentThree;
  protected static String indentFour;
  protected static String indentFive;
  /**
   * When left null, flushOutput writes to the render context's stream instead.
   */
  public OutputStream output = null;
  /**
   * Starts at 4.0 until negotiateVersion replaces it; most checks compare it against the 2.0, 3.0
   * and 4.0 thresholds, but the JSON error wrapper tests for exactly 3.0.
   */
  protected double odataVersion = 4.0D;
  /**
   * Holds 1.0, 2.0, 3.0 or 4.0 once negotiateVersion has run, and is empty before that.
   */
  protected String versionString = "";
  protected StringBuffer body = new StringBuffer();
  protected boolean optionFlag = false;
  /**
   * Raises handleError's fallback status from 400 to 500.
   */
  protected boolean serverErrorMode = false;
  protected String containerName = "AcmeDB";
  protected String feedTitle = "";
  /**
   * Chosen by beginPage from the operation stack or the _opname parameter; stays null when neither
   * gives one.
   */
  protected Operation entitySet = null;
  /**
   * Replaced in beginPage by a non-empty odata:datetimeformat parameter; the value in force is
   * echoed in the X-DateTime-Format header and used for dates from version 3.0 on.
   */
  private String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.ffffzzz";

  static {
    // Each level is built from the one before, so these assignments must stay in this order.
    indentTwo = indentOne + indentOne;
    indentThree = indentTwo + indentOne;
    indentFour = indentThree + indentOne;
    indentFive = indentFour + indentOne;
  }

  @Override
  public void beginPage(RenderContext ctx) throws ProviderException {
    // Runs first because the version header chosen below depends on versionString.
    negotiateVersion(ctx);
    EntityContext context = ctx.getParameters();
    if (!StringUtil.isEmpty(context.getValue("odata:datetimeformat", true)))
      this.dateTimeFormat = context.getValue("odata:datetimeformat", true);
    // Response headers are set only when the context has a header collection; the title, container
    // and entity set are read either way.
    if (ctx.getCollection("_httpheaders") != null) {
      if (ctx.hasFlag(7)) {
        // With flag 7 set, X-Powered-By gets a fixed free-license label when odata:isfreelicense
        // reads as true, with true as the fallback; otherwise a fixed product label when
        // odata:appname matches it ignoring case, or else the appname value itself.
        if (StringUtil.toBoolean(context.getValue("odata:isfreelicense", true), true)) {
          ctx.getCollection("_httpheaders").set(
              "X-Powered-By", "Acme Gateway - Free License");
        } else {
          String appName = context.getValue(
              "odata:appname", true);
          if (StringUtil.equalsIgnoreCase(
              "AcmeGateway", appName)) {
            ctx
              .getCollection("_httpheaders").set("X-Powered-By",
                "Acme Gateway");
          } else {
            ctx
              .getCollection("_httpheaders").set("X-Powered-By",
                appName);
          }
        }
      }
      ctx.getCollection("_httpheaders").set("Content-Type",
          contentType(ctx));
      ctx.getCollection("_httpheaders").set("X-DateTime-Format",
          this.dateTimeFormat);
      // Version 4.0, or an empty string, is sent as OData-Version and lower versions as
      // DataServiceVersion, each followed by a semicolon; a 3.0 negotiation, for example, sends
      // DataServiceVersion 3.0;.
      if (StringUtil.isEmpty(this.versionString) || 
        this.versionString.equals("4.0")) {
        ctx
          .getCollection("_httpheaders").set("OData-Version", this.versionString + 
            ";");
      } else
        ctx.getCollection("_httpheaders").set("DataServiceVersion", this.versionString + 
            ";");
    }
    // Both fields are overwritten unconditionally with whatever get returns, replacing their
    // defaults.
    this.feedTitle = context.get("odata:title");
    this.containerName = context.get("odata:container");
    // A rendering nested in a template takes the operation of the template on top of the stack; a
    // top-level one looks it up by name.
    if (ctx.state.operationStack.size() > 0) {
      ScriptTemplate entry = 
        (ScriptTemplate)ctx.state.operationStack.peek();
      if (entry != null)
        this.entitySet = entry.getOperation();
    } else {
      String opname = context.getValue("_opname", false);
      if (opname != null)
        this.entitySet = ((Operation)ctx.state.operations.get(opname));
    }
  }

  /**
   * Sets a status only while the response still reports one below 400, so an earlier error status
   * is kept. The status comes from the error:statusCode parameter with 400 as fallback, or 500 in
   * server-error mode; with status 200 and no parameter, 400 is set. Failures while setting it are
   * ignored, and the error body is written in every case.
   */
  public void handleError(RenderContext ctx, ProviderException error)
    throws ProviderException
  {
    ServedRequest config = ServerRegistry.current();
    if (config != null) {
      try
      {
        if (config.getResponse().getStatusCode() < 400) {
          int defaultCode = 400;
          if (this.serverErrorMode) {
            defaultCode = 500;
          }
          int statusCode = 
            StringUtil.toInt(
              ctx.getParameters().get("error:statusCode"), defaultCode);
          config.getResponse().setStatusCode(statusCode);
        }
      }
      catch (Exception e) {
      }
    }
    writeErrorBody(ctx, error);
  }

  /**
   * Returning false selects the Atom content type and the XML error layout; a subclass returning
   * true switches both to JSON.
   */
  protected boolean isJson()
  {
    return false;
  }

  protected String contentType(RenderContext ctx) throws ProviderException {
    return isJson() ? "application/json;charset=utf-8" : 
      "application/atom+xml;charset=utf-8";
  }

  /**
   * Versions 3.0 and below get the older data-services namespaces, later versions the newer ones;
   * the next three methods use the same threshold.
   */
  protected String metadataNamespace() {
    return this.odataVersion <= 3.0D ? "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata" : 
      "http://docs.oasis-open.org/odata/ns/metadata";
  }

  protected String dataNamespace()
  {
    return this.odataVersion <= 3.0D ? "http://schemas.microsoft.com/ado/2007/08/dataservices" : 
      "http://docs.oasis-open.org/odata/ns/data";
  }

  protected String schemeNamespace()
  {
    return this.odataVersion <= 3.0D ? "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme" : 
      "http://docs.oasis-open.org/odata/ns/scheme";
  }

  /**
   * Names the element for imported operations: FunctionImport up to 3.0, ActionImport after.
   */
  protected String importElementName()
  {
    return this.odataVersion <= 3.0D ? "FunctionImport" : 
      "ActionImport";
  }

  protected String getDateTimeFormat()
  {
    return this.dateTimeFormat;
  }

  /**
   * Encodes the whole body, writes it to output or, if that is null, to the context's stream,
   * flushes, and clears the body. With neither stream the text is dropped, since the body is
   * cleared anyway. If the write fails the body keeps its text and a ProviderException carries the
   * cause.
   */
  protected void flushOutput(RenderContext ctx)
    throws ProviderException
  {
    try
    {
      OutputStream out = this.output;
      byte[] data = Encoding.toBytes(this.body.toString());
      if ((out == null) && (ctx.outputStream != null)) {
        out = ctx.outputStream;
      }
      if (out != null) {
        // An empty body is not written but the stream is still flushed.
        if ((data != null) && (data.length > 0)) {
          out.write(data);
        }
        out.flush();
      }
      this.body.setLength(0);
    } catch (Exception ex) {
      throw new ProviderException(
        "rsb:ds_response", 
        "Unable to write an ATOM feed to the response stream.The write failed because of the following error." + 
        ExceptionUtils.describe(ex));
    }
  }

  /**
   * Builds the error document in the body and flushes it; any exception from building or flushing
   * is swallowed.
   */
  protected void writeErrorBody(RenderContext ctx, ProviderException error) throws ProviderException
  {
    try
    {
      // Exactly version 3.0 wraps the error in odata.error and every other version in error. From
      // 4.0 the message is a plain string; below 4.0 it is an object with lang and value, so
      // version 2.0 gives error with a message object.
      if (isJson()) {
        String name = error.getName();
        name = JsonUtil.escape(name);
        String msg = error.getMessage();
        msg = JsonUtil.escape(msg);
        this.body.append("{\r\n");
        if (this.odataVersion == 3.0D)
          this.body.append("\"odata.error\": {\r\n");
        else {
          this.body.append("\"error\": {\r\n");
        }
        writeStringProperty("code", name);
        appendJsonSeparator();
        if (this.odataVersion >= 4.0D)
          writeStringProperty("message", msg);
        else {
          this.body.append("\"message\": {\r\n");
          writeStringProperty("lang", "en-US");
          appendJsonSeparator();
          writeStringProperty("value", msg);
          this.body.append("\r\n}");
        }
        this.body.append("\r\n}");

        this.body.append("\r\n}");
      } else {
        // Unless runtime flag 0 is set, the response content type becomes plain XML for the error
        // document.
        if (!RuntimeFlags.isSet(0))
          ctx
            .getCollection("_httpheaders").set("Content-Type", "application/xml");
        this.body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        this.body.append("<error xmlns=\"" + metadataNamespace() + "\">\r\n");
        this.body.append("<code>").append(StringUtil.escapeXml(error.getName())).append("</code>\r\n");
        this.body.append("<message");
        // Only versions up to 3.0 tag the message with a language.
        if (this.odataVersion <= 3.0D)
          this.body.append(" xml:lang=\"en-US\"");
        this.body.append(">").append(StringUtil.escapeXml(error.getMessage())).append("</message>\r\n");
        this.body.append("</error>");
      }

      flushOutput(ctx);
    } catch (Exception ignored) {
    }
  }

  protected void appendSeparator(StringBuffer body) {
    body.append(", ");
  }

  protected void appendJsonSeparator() {
    appendSeparator(this.body);
  }

  protected void writeStringProperty(String name, String text) throws ProviderException
  {
    writeProperty(name, "string", text);
  }

  protected void writeProperty(String name, String type, String value) throws ProviderException
  {
    writeTypedProperty(name, type, value, this.body);
  }

  /**
   * Appends one JSON name and value to buffer, choosing the form by the normalized type; a null
   * field name appends nothing. An empty or missing type counts as string, and empty text for any
   * other type becomes null, so ("count", "int32", "") gives "count": null while ("count",
   * "int32", "5") gives "count": 5.
   */
  protected void writeTypedProperty(String fieldName, String type, String textValue, StringBuffer buffer) throws ProviderException
  {
    if (StringUtil.isEmpty(type)) {
      type = "string";
    }
    type = StringUtil.normalize(type);

    if (fieldName != null) {
      buffer.append("\"").append(fieldName).append("\": ");
      if (("".equals(textValue)) && (!type.equals("string")))
        textValue = null;
      if (textValue == null)
        buffer.append("null");
      else if ((type.equals("datetime")) || (type.equals("date"))) {
        buffer.append(
          "\"").append(
          formatDateValue(
          textValue, type, this.odataVersion, getDateTimeFormat())).append(
          "\"");
      } else if ((type.equals("int")) || (type.equals("int16")) || 
        (type.equals("int32")) || (type.equals("int64")) || 
        (type.equals("integer")) || (type.equals("long"))) {
        // Integer text is appended as is, without quotes.
        buffer.append(textValue);
      } else if ((type.equals("bool")) || (type.equals("boolean"))) {
        // Text that toBoolean does not read as true, with false as fallback, is written as false.
        buffer.append(
          StringUtil.toBoolean(
          textValue, false) ? "true" : "false");
      } else if ((type.equals("decimal")) || (type.equals("double"))) {
        // Decimal and double text passes through the JSON escaper but gets no quotes.
        JsonUtil.escapeTo(textValue, buffer);
      } else if ((type.equals("binary")) || 
        (type.equals("base64binary")) || (type.equals("hexbinary")))
      {
        buffer.append("\"").append(textValue).append("\"");
      }
      else {
        buffer.append("\"");
        JsonUtil.escapeTo(textValue, buffer);
        buffer.append("\"");
      }
    }
  }

  /**
   * Starts from the current version, or from the odata:defaultversion parameter with 4.0 as its
   * fallback, then lets the first non-empty header among OData-MaxVersion, MaxDataServiceVersion,
   * OData-Version and DataServiceVersion override it, keeping the earlier value as that header's
   * fallback. Only one header is read even if several are present.
   */
  public void negotiateVersion(RenderContext ctx)
    throws ProviderException
  {
    EntityContext headers = 
      ctx.getCollection("_httpheaders");

    if (!StringUtil.isEmpty(
      ctx.getParameters().getValue("odata:defaultversion", true))) {
      this.odataVersion = parseVersion(
        ctx.getParameters().getValue("odata:defaultversion", true), 
        4.0D);
    }

    if (headers != null)
    {
      if (!StringUtil.isEmpty(
        headers.get("OData-MaxVersion"))) {
        this.odataVersion = parseVersion(
          headers.get("OData-MaxVersion"), 
          this.odataVersion);
      }
      else if (!StringUtil.isEmpty(
        headers.get("MaxDataServiceVersion"))) {
        this.odataVersion = parseVersion(
          headers.get("MaxDataServiceVersion"), 
          this.odataVersion);
      }
      else if (!StringUtil.isEmpty(
        headers.get("OData-Version"))) {
        this.odataVersion = parseVersion(
          headers.get("OData-Version"), 
          this.odataVersion);
      }
      else if (!StringUtil.isEmpty(
        headers.get("DataServiceVersion"))) {
        this.odataVersion = parseVersion(
          headers.get("DataServiceVersion"), 
          this.odataVersion);
    }
    }

    // Buckets the number into versionString; a header value of 2.5, for example, gives 2.0, and
    // anything below 2.0 gives 1.0.
    if (this.odataVersion >= 4.0D)
      this.versionString = "4.0";
    else if (this.odataVersion >= 3.0D)
      this.versionString = "3.0";
    else if (this.odataVersion >= 2.0D)
      this.versionString = "2.0";
    else
      this.versionString = "1.0";
  }

  /**
   * True when any column of the operation is named *; a null operation has none.
   */
  public static boolean hasWildcardProjection(Operation op)
  {
    if (op == null) {
      return false;
    }
    for (int i = 0; i < op.columns.size(); i++) {
      if (((ColumnInfo)op.columns.get(i)).name.equals("*"))
        return true;
    }
    return false;
  }

  /**
   * Up to version 2.0 the value becomes milliseconds since 1970 in the \/Date(n)\/ form, with 0
   * when parsing fails; from 3.0 it is formatted with the given pattern, forced to yyyy-MM-dd for
   * date properties from 4.0, and returned unchanged if parsing or formatting fails. Versions
   * between 2.0 and 3.0 return the value unchanged.
   */
  public static String formatDateValue(String value, String propType, double odataVersion, String format)
  {
    if (odataVersion <= 2.0D) {
      // ticks from 0001-01-01 to 1970-01-01
      long epochTicks = 621355968000000000L;

      long milliseconds = 0L;
      try {
        // Dividing by 10,000 turns ticks into milliseconds; a value whose ticks exceed epochTicks
        // by 10,000,000 gives 1000.
        milliseconds = (CalendarDate.parse(value).getTicks() - 
          epochTicks) / 10000L;
      }
      catch (Exception ignored) {
      }
      return "\\/Date(" + milliseconds + ")\\/";
    }if (odataVersion >= 3.0D) {
      try {
        if ((odataVersion >= 4.0D) && (propType.equals("date")))
          format = "yyyy-MM-dd";
        return 
          CalendarDate.parse(value).
          format(format);
      } catch (Exception e) {
      }
      return value;
    }
    return value;
  }

  /**
   * Fixed header forms map directly: the NetFx forms of 1.0, 2.0 and 3.0 all count as 3.0, and
   * 4.0;, 3.0; and 2.0; map to their numbers. Any other text is parsed as an invariant-culture
   * double with defaultValue as the fallback.
   */
  private double parseVersion(String data, double defaultValue)
    throws ProviderException
  {
    if (("1.0;NetFx".equals(data)) || 
      ("2.0;NetFx".equals(data)) || 
      ("3.0;NetFx".equals(data))) {
      return 3.0D;
    }if ("4.0;".equals(data)) {
      return 4.0D;
    }if ("3.0;".equals(data)) {
      return 3.0D;
    }if ("2.0;".equals(data)) {
      return 2.0D;
    }

    return 
      StringUtil.toDouble(
      data, defaultValue, StringUtil.INVARIANT);
  }
}
