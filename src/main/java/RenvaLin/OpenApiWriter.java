/*
 * Builds an OpenAPI 3.0.1 JSON description of an OData service from entity and action metadata.
 * writeDocument sets the response content type and the OData version, writes the info block and a
 * servers entry to the inherited document builder, opens the shared paths and schemas builders,
 * and then calls writeEntities. The two protected overrides each turn one action or one entity
 * set, read through EntityContext values such as odata:pname and odata:cname, into entries in
 * paths and schemas. Every operation they write carries the same error response under
 * errorResponseName() and a writeSecurity block.
 */
package RenvaLin;

import java.util.Vector;

public class OpenApiWriter extends ODataWriterBase
{
    /**
     * Prefix for every $ref written here, so a name returned by getSchemaName resolves to the
     * entry stored under that same name in schemas.
     */
    private static String SCHEMA_REF_PREFIX =  "#/components/schemas/";
    /**
     * Shared error response pointing at a CDataError schema with application/json content; it is
     * spliced in as raw JSON under errorResponseName() for every operation whose success response
     * is JSON.
     */
    private static String DEFAULT_ERROR_JSON = "{\"description\":\"Unexpected error\"," +
        "\"content\":{\"application/json\":{\"schema\":{\"$ref\":\"" + SCHEMA_REF_PREFIX + "CDataError\"}}}}";
    /**
     * Same error response with text/plain content, used by the $count and property value paths,
     * whose success responses are plain text as well.
     */
    private static String DEFAULT_ERROR_TEXT = "{\"description\":\"Unexpected error\"," +
        "\"content\":{\"text/plain; charset=utf-8\":{\"schema\":{\"$ref\":\"" + SCHEMA_REF_PREFIX + "CDataError\"}}}}";

    @Override
    public void writeDocument(RenderContext ctx) throws ProviderException
    {
        String title;
        InfoRequest2 info;
        AttributeReader[] aryResult;
        ServedRequest config;
        ServiceInfo service;
        String hostUrl, path, scheme;
        
        // The name mapper is created from the context settings before anything is written.
        nameMapper = NameMapper.create("aws", ctx.settings);
        
        // The content type is set only when the context has an _httpheaders collection; otherwise
        // no header is touched.
        if (ctx.getCollection("_httpheaders") != null)
        {
            ctx.getCollection("_httpheaders").set("Content-Type", "application/json;charset=utf-8");
        }
        
        //OData version; 2.0 and below wrap the results in "d"
        if (!StringUtil.isEmpty(ctx.getParameters().getValue("odata:defaultversion", true)))
        {
            // This runs only for a non-empty parameter, so without one odataVersion keeps the
            // value it already had; 4.0 is passed to the conversion as the fallback. The result
            // later picks the response shapes: 2.0 nests an entity-set read under d.results, while
            // 4.0 puts it under value.
            odataVersion = StringUtil.toDouble(ctx.getParameters().getValue("odata:defaultversion", true), 4.0, StringUtil.INVARIANT);
        }
        
        // This is the default title. If the api.rsc info call returns a first row with a non-empty
        // info:title, that text is prefixed, so a title of Sales gives "Sales OpenAPI".
        title = "OpenAPI";
        
        try
        {
            info = new InfoRequest2(ctx);
            // Only the first returned row is consulted, and a null or empty result leaves the
            // default title in place.
            aryResult = info.execute("rsbGetInfo?name=api.rsc", (AttributeReader) null);
            
            if (aryResult != null && aryResult.length > 0 && !StringUtil.isEmpty(aryResult[0].get("info:title")))
            {
                title = aryResult[0].get("info:title") + " " + title;
            }
        }
        catch (Exception ex)
        {
            //ignore and use the default title
        }
        
        // Starts the root object; the first field written is the OpenAPI version string.
        document.startObject().field("openapi", "3.0.1");
        
        JsonBuilder bldrInfo = new JsonBuilder();

        bldrInfo.startObject();
        bldrInfo.field("title", title);
        bldrInfo.field("version", "1.0.0");
        bldrInfo.endObject();

        // The info object is built in its own JsonBuilder and spliced in as text. The false flag
        // is passed here, and elsewhere in this class, wherever the value is already JSON or a
        // literal such as true or a number rather than a string to be quoted.
        document.writeField("info", bldrInfo.toString(), false);

        //add servers based on the scheme, host and service path
        config = ServerRegistry.current();

        // A servers entry is written only when a current ServedRequest with a service exists;
        // otherwise the document has no servers key.
        if (config != null &&
            (service = config.getService()) != null)
        {
            // A non-empty odata:link parameter is used as the server URL as it stands, and the
            // derivation from the service path is skipped.
            hostUrl = ctx.getParameters().get("odata:link");
            
            if (StringUtil.isEmpty(hostUrl))
            {
                path = service.getPath();

                // The last $oas position is found in StringUtil.normalize(path) and used to cut
                // the raw path, so a service path of /api.rsc/$oas becomes /api.rsc/. A match at
                // index 0 leaves the path whole because the test is greater than zero.
                int lastIdx = StringUtil.normalize(path).lastIndexOf("$oas");
                
                if (lastIdx > 0)
                {
                    path = path.substring(0, lastIdx);
                }

                // Removes every trailing slash, so /api.rsc/ becomes /api.rsc and the URL has no
                // slash before a path key is appended.
                while (path.endsWith("/"))
                {
                    path = path.substring(0, path.length() - 1);
                }

                // The scheme is https only when the https server variable equals ON, ignoring
                // case; any other value, including a missing one, gives http.
                if (StringUtil.equalsIgnoreCase(service.getServerVariable("https"), "ON"))
                {
                    scheme = "https";
                }
                else
                {
                    scheme = "http";
                }
                
                // The URL is the scheme, the host request header and the trimmed path, for example
                // https, then the host, then /api.rsc.
                hostUrl = scheme + "://" + service.getHeader("host") + path;
            }

            document.key("servers")
            .startArray()
            .startObject().field("url", hostUrl).endObject()
            .endArray();
        }

        // Both shared builders are opened before writeEntities runs, so entries written after this
        // point land inside the paths and schemas objects.
        paths.startObject();
        schemas.startObject();
        
        writeEntities(schemas);
    }
    
    @Override
    protected void writeActionPath(EntityContext ec) throws ProviderException
    {
        // Action parameters arrive as parallel lists: odata:pname gives the names, and the other
        // odata:p* values are fetched by the same index a through getIndexedValue.
        Vector vPNames = ec.getValues("odata:pname", false);
        String action = ec.getValue("odata:action");

        boolean required;
        String name, description, mode, defaultValue;

        // bldrAction holds the whole path item for the action. The three optional builders stay
        // null until a matching parameter is seen, and that null state later decides whether a
        // request body, a required list and an output schema are written at all.
        JsonBuilder bldrAction = new JsonBuilder();
        JsonBuilder bldrInput = null;
        JsonBuilder bldrInputReq = null;
        JsonBuilder bldrOutput = null;
        String schemaName, outSchemaName;

        // The action is exposed as one POST operation, and odata:description fills both its
        // summary and its description.
        bldrAction.startObject().key("post").startObject();
        bldrAction.field("summary", ec.getValue("odata:description"));
        bldrAction.field("description", ec.getValue("odata:description"));

        bldrAction.key("tags").startArray().item(action).endArray();


        if (vPNames != null && vPNames.size() > 0)
        {
            for (int a = 0; a < vPNames.size(); a++)
            {
                name = (String)vPNames.get(a);
                required = StringUtil.toBoolean(getIndexedValue(ec, "odata:prequired", a), false);
                description = getIndexedValue(ec, "odata:pdescription", a);
                mode = getIndexedValue(ec, "odata:pmode", a);
                defaultValue = getIndexedValue(ec, "odata:pdefault", a);

                // Mode is compared ignoring case; a parameter whose mode is neither input nor
                // output is skipped and appears nowhere in the output.
                if (StringUtil.equalsIgnoreCase(mode, "input"))
                {
                    if (bldrInput == null)
                    {
                        bldrInput = new JsonBuilder();
                    }

                    // Each input property is typed string, whatever the parameter's own type.
                    bldrInput.key(name).startObject();
                    bldrInput.field("type", "string");
                    bldrInput.field("description", description);

                    if (required)
                    {
                        if (bldrInputReq == null)
                        {
                            bldrInputReq = new JsonBuilder();
                        }
                        
                        // bldrInputReq receives only bare names; the array brackets around them
                        // come from the schemas builder when the input schema is written below.
                        bldrInputReq.item(name);
                    }

                    // A default is written only for a non-empty value, so a missing or empty
                    // odata:pdefault leaves the property without one.
                    if (!StringUtil.isEmpty(defaultValue))
                    {
                        bldrInput.field("default", defaultValue);
                    }

                    bldrInput.endObject();
                }
                else if (StringUtil.equalsIgnoreCase(mode, "output"))
                {
                    if (bldrOutput == null)
                    {
                        bldrOutput = new JsonBuilder();
                    }

                    bldrOutput.key(name).startObject();
                    bldrOutput.field("type", "string");
                    bldrOutput.field("description", description).endObject();
                }
            }
        }

        // Both schema names come from the action name: an action Run gives
        // getSchemaName("Run_input") and getSchemaName("Run_output"). The $ref written in the
        // operation and the key written in schemas use the same variable, so they match.
        schemaName = getSchemaName(action + "_input");
        outSchemaName = getSchemaName(action + "_output");

        // With no input parameter there is neither a requestBody nor an input schema.
        if (bldrInput != null)
        {
            //input
            bldrAction.key("requestBody").startObject()
            .key("content").startObject()
            .key("application/json").startObject()
            .key("schema").startObject();

            //schema $ref
            bldrAction.field("$ref", SCHEMA_REF_PREFIX + schemaName);
            // Closes schema, application/json and content, leaving requestBody open so the
            // required flag can still be added.
            bldrAction.endObject().endObject().endObject();

            // The body is marked required when at least one input parameter is required.
            if (bldrInputReq != null)
            {
                bldrAction.writeField("required", "true", false);
            }
            
            bldrAction.endObject();
            
            //write the schema
            schemas.key(schemaName).startObject()
            .field("type", "object");
            
            // The input schema is an object whose required array holds the names collected above
            // and whose properties are the collected input properties. It goes into the shared
            // schemas builder, not into the action's path item.
            if (bldrInputReq != null)
            {
                schemas.key("required")
                .startArray()
                .raw(bldrInputReq.toString())
                .endArray();
            }
            
            schemas.key("properties").startObject()
            .raw(bldrInput.toString())
            .endObject()
            .endObject();
        }

        //success response
        bldrAction.key("responses").startObject()
        .key("200").startObject()
        .field("description", "The action result");

        // Without output parameters the 200 response has only a description. With them it
        // references an output schema defined as an array of objects whose properties are the
        // output parameters, each typed string.
        if (bldrOutput != null)
        {
            //add the response schema
            bldrAction.key("content").startObject()
                .key("application/json").startObject()
                .key("schema").startObject();    
            
            //schema $ref
            bldrAction.field("$ref", SCHEMA_REF_PREFIX + outSchemaName);
            bldrAction.endObject().endObject().endObject();

            //return value(s)
            schemas.key(outSchemaName).startObject()
            .field("type", "array")
            .key("items").startObject()
            .field("type", "object")
            .key("properties").startObject()
            .raw(bldrOutput.toString())
            .endObject()
            .endObject()
            .endObject();
        }


        //error
        bldrAction.endObject()
        .writeField(errorResponseName(),
            DEFAULT_ERROR_JSON,
            false)
        .endObject();

        //security
        writeSecurity(bldrAction);

        // The error entry written above has already closed the 200 response and the responses
        // object. These closes end the post operation and the path item, and the text is then
        // stored in paths under a slash followed by the action name.
        bldrAction.endObject().endObject();

        paths.writeField("/" + action, bldrAction.toString(), false);
    }

    @Override
    protected void writeEntitySetPaths(EntityContext ec, boolean canWrite) throws ProviderException
    {
        // Column metadata comes as parallel lists indexed like odata:cname, and the allowed
        // methods are split on commas from odata:methods.
        Vector vColAlias = ec.getValues("odata:cname", false);
        String table = ec.getValue("odata:table");
        String[] methods = StringUtil.split(ec.getValue("odata:methods"), true, ",", true);
        String[] typeAndFormat;
        
        // Nothing is written unless there is at least one column, at least one method and a table
        // name.
        if (vColAlias != null && vColAlias.size() > 0 &&
            methods != null && methods.length > 0 && table != null)
        {
            String colAlias;
            boolean isKey, nullable;
            // keyColumns and keyTypes grow together, one entry per key column, so index b in one
            // matches index b in the other when the key path parameters are built.
            Vector keyColumns = new Vector();
            Vector keyTypes = new Vector();
            String dataType;
            int size;
            String desc;
            
            JsonBuilder bldrEntity = new JsonBuilder();
            JsonBuilder bldrItems = null;
            
            bldrEntity.startObject().field("type", "object");
            bldrEntity.key("properties").startObject();

            // One two-slot array is reused for every mapDataType call: slot 0 is written as the
            // type, and slot 1 is written as the format only when it is non-null.
            typeAndFormat = new String[2];
            
            for (int a = 0; a < vColAlias.size(); a++)
            {
                //mapped name of the column
                colAlias = NameMapper.mapName((String)vColAlias.get(a));
                
                //get metadata info for the column
                isKey = StringUtil.toBoolean(getIndexedValue(ec, "odata:iskey", a), false);
                // Defaults passed to the conversions: a column is not a key, is nullable, and has
                // size -1, which leaves out maxLength.
                nullable = StringUtil.toBoolean(getIndexedValue(ec, "odata:isnullable", a), true);
                dataType = getIndexedValue(ec, "odata:cdatatype", a);
                size = StringUtil.toInt(getIndexedValue(ec, "odata:csize", a), -1);
                desc = getIndexedValue(ec, "odata:cdescription", a);
                
                bldrEntity.key(colAlias).startObject()
                .field("description", desc);
                
                mapDataType(dataType, typeAndFormat);
                bldrEntity.field("type", typeAndFormat[0]);
                if (typeAndFormat[1] != null) bldrEntity.field("format", typeAndFormat[1]);
                
                if (size > -1)
                {
                    bldrEntity.writeField("maxLength", StringUtil.valueOf(size), false);
                }
                
                // A column is listed as required when it is a key or is not nullable; a nullable
                // key column is therefore still required.
                if (!nullable || isKey)
                {
                    if (bldrItems == null)
                    {
                        bldrItems = new JsonBuilder();
                        bldrItems.startArray();
                    }
                    
                    bldrItems.item(colAlias);
                }
                
                bldrEntity.endObject();
                
                // Key columns keep the raw odata:cdatatype value rather than the mapped pair, so
                // mapDataType runs again for them when the key path parameters are built.
                if (isKey)
                {
                    keyColumns.add(colAlias);
                    keyTypes.add(dataType);
                }
            }
            
            bldrEntity.endObject();
            
            //add the required fields to the entity object definition
            if (bldrItems != null)
            {
                bldrItems.endArray();
                
                // The required array is attached only when at least one column qualified.
                bldrEntity.key("required").raw(bldrItems.toString());
            }
            
            bldrEntity.endObject();
            
            // The entity schema is stored under getSchemaName(table), the name that every $ref in
            // the paths below points at.
            schemas.writeField(getSchemaName(table), bldrEntity.toString(), false);
            
            //collection path: one operation per method; DELETE and PUT only when canWrite is set

            JsonBuilder bldrPath = new JsonBuilder();
            bldrPath.startObject();
        
            // Each method name, compared ignoring case, appends one operation key to the
            // collection path item. Names other than get and post add nothing, as do delete and
            // put while canWrite is false, and a method listed twice adds its key twice.
            for (int a = 0; a < methods.length; a++)
            {
                if (StringUtil.equalsIgnoreCase(methods[a], "get"))
                {
                    //GETALL
                    bldrPath.key("get").startObject();
                    bldrPath.field("summary", "Return " + table);
                    
                    bldrPath.field("description",
                       "Returns records from the " + table + " entity that match the specified query parameters.  "
                        + "All records will be returned when no parameters are specified."); 
                       
                    bldrPath.key("tags")
                    .startArray()
                    .item(table)
                    .endArray();

                    // Operation ids join a verb to the table name, for example getAll and Orders
                    // give getAllOrders.
                    bldrPath.field("operationId", "getAll" + table);

                    //parameters
                    bldrPath.key("parameters").startArray()

                    /*
                        Default OData Query Options: $select $orderby $top $skip $count $filter
                    */
                    .startObject()
                    .field("name", "$select")
                    .field("in", "query")
                    .key("schema").startObject()
                    .field("type", "string")
                    .endObject()
                    .field("description", "A comma-separated list of properties to include in the results. When this field is left empty, all properties will be returned.")
                    .endObject()

                    .startObject()
                    .field("name", "$orderby")
                    .field("in", "query")
                    .key("schema").startObject()
                    .field("type", "string")
                    .endObject()
                    .field("description", "Order the results by this property in ascending or descending order.  Example for ascending: 'Name ASC' Example for descending: 'Name DESC'")
                    .endObject()

                    .startObject()
                    .field("name", "$top")
                    .field("in", "query")
                    .key("schema").startObject()
                    .field("type", "integer")
                    .endObject()
                    .field("description", "The number of results to return.")
                    .endObject()

                    .startObject()
                    .field("name", "$skip")
                    .field("in", "query")
                    .key("schema").startObject()
                    .field("type", "integer")
                    .endObject()
                    .field("description", "This is the offset of results to skip when returning results.")
                    .endObject()

                    .startObject()
                    .field("name", "$count")
                    .field("in", "query")
                    .key("schema").startObject()
                    .field("type", "boolean")
                    .endObject()
                    .field("description", "When set, the results will return a count of results and not the actual results.")
                    .endObject()

                    .startObject()
                    .field("name", "$filter")
                    .field("in", "query")
                    .key("schema").startObject()
                    .field("type", "string")
                    .endObject()
                    .field("description", "Use this to filter the results by specific property values. For example, you can use the following filter to retrieve records with the name 'John': $filter=Name eq 'John'")
                    .endObject();

                    bldrPath.endArray();

                    //responses
                    bldrPath.key("responses").startObject()
                        .key("200").startObject()
                        .field("description", table + " response")
                          .key("content").startObject()
                            .key("application/json").startObject()
                              .key("schema")
                                .startObject()
                                .field("type", "object")
                                .key("properties").startObject();

                        // For OData 2.0 and below the array sits at d.results inside an extra
                        // object; otherwise it sits at value. With 2.0 the schema reads
                        // properties.d.properties.results, and with 4.0 it reads properties.value.
                        if (odataVersion <= 2.0)
                        {
                            bldrPath.key("d").startObject().field("type", "object").key("properties").startObject()
                            .key("results");
                        }
                        else
                        {
                            bldrPath.key("value");
                        }

                        bldrPath.startObject().field("type", "array").key("items").startObject()
                                        .field("$ref", SCHEMA_REF_PREFIX + getSchemaName(table))
                                        .endObject()
                                        .endObject()
                                    .endObject();

                        // Closes the d properties and d objects opened only in the 2.0 branch, so
                        // the nesting stays balanced for both versions.
                        if (odataVersion <= 2.0)
                        {
                            bldrPath.endObject().endObject();    
                        }
                        
                        // Closes schema, media type, content and the 200 response; the error entry
                        // that follows then closes responses.
                        bldrPath.endObject().endObject().endObject()
                      .endObject();
                
                    //error
                    bldrPath.writeField(errorResponseName(),
                        DEFAULT_ERROR_JSON,
                        false).endObject();

                    //security
                    writeSecurity(bldrPath);
    
                    bldrPath.endObject();

                }
                else if (StringUtil.equalsIgnoreCase(methods[a], "post"))
                {
                    //POST
                    bldrPath.key("post").startObject();
                    bldrPath.field("summary", "Create " + table);
                    bldrPath.field("description", "Creates a new " + table + " object with the specified parameters.");

                    bldrPath.key("tags")
                    .startArray()
                    .item(table)
                    .endArray();

                    //operationId
                    bldrPath.field("operationId", "create" + table);

                    //requestBody
                    bldrPath.key("requestBody").startObject()
                        .field("description", "The " + table + " entity to post")
                        .key("content").startObject()
                        .key("application/json").startObject()
                        .key("schema").startObject()
                        .field("$ref", SCHEMA_REF_PREFIX + getSchemaName(table))
                        .endObject().endObject().endObject();
                        
                        bldrPath.writeField("required", "true", false)
                        .endObject();

                    //responses
                    bldrPath.key("responses").startObject()
                    .key("201").startObject()
                    .field("description", table + " created")
                    .key("content").startObject()
                    .key("application/json").startObject()
                    .key("schema").startObject();
                    
                    // For 2.0 and below the created entity is wrapped as properties.d carrying the
                    // $ref; otherwise the schema is the $ref alone.
                    if (odataVersion <= 2.0)
                    {
                        bldrPath.field("type", "object").key("properties").startObject().key("d").startObject();
                    }
                    
                    bldrPath.field("$ref", SCHEMA_REF_PREFIX + getSchemaName(table));
                    
                    if (odataVersion <= 2.0)
                    {
                        bldrPath.endObject().endObject();
                    }
                    
                    bldrPath.endObject().endObject().endObject().endObject();

                    //error
                    bldrPath.writeField(errorResponseName(),
                        DEFAULT_ERROR_JSON,
                        false)
                    .endObject();

                    //security
                    writeSecurity(bldrPath);

                    bldrPath.endObject();
                }
                else if (canWrite &&
                        StringUtil.equalsIgnoreCase(methods[a], "delete"))
                {
                    //DELETE
                    bldrPath.key("delete").startObject();
                    // The collection-level delete has an empty parameter list and a 204 response
                    // with no content.
                    bldrPath.field("summary", "Delete " + table);
                    bldrPath.field("description", "Deletes the specified " + table + " object.");
                
                    bldrPath.key("tags")
                    .startArray()
                    .item(table)
                    .endArray();
                    
                    //operationId
                    bldrPath.field("operationId", "delete" + table);

                    //parameters
                    bldrPath.key("parameters").startArray().endArray();
                    
                    //responses
                    bldrPath.key("responses").startObject()
                      .key("204").startObject()
                        .field("description", table + " deleted")
                        .endObject()
                      //error
                      .writeField(errorResponseName(),
                        DEFAULT_ERROR_JSON,
                        false)
                    .endObject();

                    //security
                    writeSecurity(bldrPath);
                    
                    bldrPath.endObject();
                    
                }
                else if (canWrite &&
                        StringUtil.equalsIgnoreCase(methods[a], "put"))
                {
                    //PUT
                    bldrPath.key("put").startObject();
                    // The collection-level put marks its body required and answers 204 with an
                    // empty content object.
                    bldrPath.field("summary", "Update " + table);
                    bldrPath.field("description", "Updates the specified " + table + " object.");
                
                    bldrPath.key("tags")
                    .startArray()
                    .item(table)
                    .endArray();
                    
                    //operationId
                    bldrPath.field("operationId", "update" + table);
                    
                    //requestBody
                    bldrPath.key("requestBody").startObject()
                        .field("description", "The " + table + " entity to update.")
                        .writeField("required", "true", false)
                        .key("content").startObject()
                        .key("application/json").startObject()
                        .key("schema").startObject()
                        .field("$ref", SCHEMA_REF_PREFIX + getSchemaName(table))
                        .endObject()
                        .endObject()
                        .endObject()
                    .endObject();
                    
                    //responses
                    bldrPath.key("responses").startObject()
                      .key("204").startObject()
                        .field("description", table + " updated")
                        .key("content").startObject()
                        .endObject().endObject()
                      //error
                      .writeField(errorResponseName(),
                        DEFAULT_ERROR_JSON,
                        false)
                    .endObject();

                    //security
                    writeSecurity(bldrPath);

                    bldrPath.endObject();
                }
            }
            
            bldrPath.endObject();
        
            // The collection path item is written once, after every method has been processed,
            // under a slash followed by the table name.
            paths.writeField("/" + table, bldrPath.toString(), false);

            //add the $count path
            for (int a = 0; a < methods.length; a++)
            {
                // A get method also yields a separate count path. bldrPath is reset first because
                // its earlier text has already been copied into paths.
                if (StringUtil.equalsIgnoreCase(methods[a], "get"))
                {
                    //GETCOUNT
                    bldrPath.reset().startObject()
                    .key("get").startObject();
                    bldrPath.field("summary", "Return count of " + table);

                    bldrPath.field("description",
                       "Returns count of records from the " + table + " entity that match the specified query parameters.  "
                        + "All count will be returned when no parameters are specified."); 

                    //tags
                    bldrPath.key("tags")
                    .startArray()
                    .item(table)
                    .endArray();

                    //operationId
                    bldrPath.field("operationId", "get" + table + "Count");

                    //parameters
                    bldrPath.key("parameters")
                    .startArray()

                    /*
                        Default OData Query Options: $filter
                    */
                    .startObject()
                    .field("name", "$filter")
                    .field("in", "query");

                    bldrPath.key("schema").startObject()
                    .field("type", "string")
                    .endObject()
                    .field("description", "Use this to filter the results by specific property values. For example, you can use the following filter to retrieve records with the name 'John': $filter=Name eq 'John'")
                    .endObject();

                    bldrPath.endArray();

                    //responses
                    bldrPath.key("responses").startObject()
                       .key("200").startObject()
                       .field("description", "The count")
                         .key("content").startObject()
                           .key("text/plain; charset=utf-8").startObject()
                             .key("schema")
                               .startObject();

                    //add the int32 format
                    writeValueSchema(bldrPath, SCHEMA_REF_PREFIX);
                    // writeValueSchema fills the plain-text schema, and the int32 format is added
                    // beside it, so the count is described as a 32-bit integer.
                    bldrPath.field("format", "int32")
                    .endObject().endObject().endObject();

                    //error
                    bldrPath.endObject().writeField(errorResponseName(),
                        DEFAULT_ERROR_TEXT,
                        false)
                    .endObject();

                    //security
                    writeSecurity(bldrPath);

                    bldrPath.endObject().endObject();

                    // The count path is written inside the loop, once for each get entry in the
                    // methods list.
                    paths.writeField("/" + table + "/$count", bldrPath.toString(), false);
                }
            }

            //key paths and the $value path for single property value retrieval
            //non writable paths only
            if (!canWrite && keyColumns.size() > 0)
            {
                // The key path text starts as the table name and an opening parenthesis, and one
                // quoted placeholder per key column is appended to it below.
                String path = "/" + table + "(";
                String keyColumn;
                
                // bldrParams collects one required path parameter object per key column, typed
                // through mapDataType, and its text is spliced raw into every parameters array
                // below.
                JsonBuilder bldrParams = new JsonBuilder();
                
                for (int b = 0; b < keyColumns.size(); b++)
                {
                    keyColumn = (String)keyColumns.get(b);
                    bldrParams.startObject();
                    bldrParams.field("name", keyColumn)
                    .field("in", "path")
                    .field("description", "The key " + keyColumn)
                    .writeField("required", "true", false);
                    
                    mapDataType((String)keyTypes.get(b), typeAndFormat);
                    
                    bldrParams.key("schema").startObject()
                    .field("type", typeAndFormat[0]);
                    
                    if (typeAndFormat[1] != null)
                    {
                        bldrParams.field("format", typeAndFormat[1]);
                    }
                    
                    bldrParams.endObject().endObject();
                    
                    // Key names come before the placeholders only when there is more than one key:
                    // a single key Id gives /T('{Id}'), while keys A and B give
                    // /T(A='{A}',B='{B}').
                    if (keyColumns.size() > 1)
                    {
                        path += keyColumn + "=";
                    }
                    
                    path += "'{" + keyColumn + "}',";
                }
                
                // Drops the comma left after the last placeholder before the parenthesis is
                // closed.
                path = path.substring(0, path.length() - 1);
                path += ")";

                // The key path item reuses bldrPath after a reset and collects its get, delete and
                // put operations into one object.
                bldrPath.reset().startObject();
                
                //write the path once
                for (int a = 0; a < methods.length; a++)
                {
                    if (StringUtil.equalsIgnoreCase(methods[a], "get"))
                    {
                        //GET
                        bldrPath.key("get").startObject();
                        bldrPath.field("summary", "Return a single " + table);
                        bldrPath.field("description", "Returns a single " + table + " object using the specified key.");
                    
                        bldrPath.key("tags")
                        .startArray()
                        .item(table)
                        .endArray();

                        //operationId
                        bldrPath.field("operationId", "get" + table);

                        //parameters
                        bldrPath.key("parameters").startArray();

                        // The key parameters come first, followed by a $select query parameter.
                        bldrPath.raw(bldrParams.toString());
                        
                        bldrPath.startObject()
                        .field("name", "$select")
                        .field("in", "query")
                            .key("schema").startObject()
                            .field("type", "string")
                            .endObject()
                        .field("description", "Select structural property")
                        .endObject();
                        
                        bldrPath.endArray();

                        //responses
                        bldrPath.key("responses").startObject()
                          .key("200").startObject()
                          .field("description", table + " response")
                          .key("content").startObject()
                            .key("application/json").startObject()
                              .key("schema").startObject();

                            // Same wrapping as the post response: for 2.0 and below the single
                            // entity's $ref sits inside properties.d.
                            if (odataVersion <= 2.0)
                            {
                                bldrPath.field("type", "object").key("properties").startObject().key("d").startObject();
                            }
                                
                            bldrPath.field("$ref", SCHEMA_REF_PREFIX + getSchemaName(table));
                            
                            if (odataVersion <= 2.0)
                            {
                                bldrPath.endObject().endObject();
                            }
                            
                            bldrPath.endObject().endObject().endObject().endObject();

                        //error
                        bldrPath.writeField(errorResponseName(),
                        DEFAULT_ERROR_JSON,
                        false)
                        .endObject();

                        //security
                        writeSecurity(bldrPath);

                        bldrPath.endObject();
                    }
                    else if (StringUtil.equalsIgnoreCase(methods[a], "delete"))
                    {
                        //DELETE
                        bldrPath.key("delete").startObject();
                        // The keyed delete takes only the key parameters and answers 204 with an
                        // empty content object.
                        bldrPath.field("summary", "Delete " + table);
                        bldrPath.field("description", "Deletes the specified " + table + " object.");
                    
                        bldrPath.key("tags")
                        .startArray()
                        .item(table)
                        .endArray();

                        //operationId
                        bldrPath.field("operationId", "delete" + table);

                        //parameters
                        bldrPath.key("parameters")
                            .startArray()
                            .raw(bldrParams.toString());
                        
                        bldrPath.endArray();

                        //responses
                        bldrPath.key("responses").startObject()
                          .key("204").startObject()
                            .field("description", table + " deleted")
                            .key("content").startObject()
                            .endObject().endObject()
                          //error
                          .writeField(errorResponseName(),
                            DEFAULT_ERROR_JSON,
                            false)
                        .endObject();

                        //security
                        writeSecurity(bldrPath);

                        bldrPath.endObject();
                    }
                    else if (StringUtil.equalsIgnoreCase(methods[a], "put"))
                    {
                        //PUT
                        bldrPath.key("put").startObject();
                        bldrPath.field("summary", "Update " + table);
                        bldrPath.field("description", "Updates the specified " + table + " object.");
                    
                        bldrPath.key("tags")
                        .startArray()
                        .item(table)
                        .endArray();

                        //operationId
                        bldrPath.field("operationId", "update" + table);

                        //parameters
                        bldrPath.key("parameters").startArray();
                        
                        bldrPath.raw(bldrParams.toString())
                        .endArray();

                        //requestBody
                        bldrPath.key("requestBody").startObject()
                            .field("description", "The " + table + " entity to update.")
                            .writeField("required", "true", false)
                            .key("content").startObject()
                            .key("application/json").startObject()
                            .key("schema").startObject()
                            .field("$ref", SCHEMA_REF_PREFIX + getSchemaName(table))
                            .endObject()
                            .endObject()
                            .endObject()
                        .endObject();

                        //responses
                        bldrPath.key("responses").startObject()
                           .key("200").startObject()
                            .field("description", "EntitySet " + table)
                            .key("content").startObject()
                                .key("application/json").startObject()
                                  .key("schema").startObject();

                        // The keyed put lists a 200 response carrying the entity, wrapped in d for
                        // 2.0 and below, and also a 204 response with empty content.
                        if (odataVersion <= 2.0)
                        {
                            bldrPath.field("type", "object").key("properties").startObject().key("d").startObject();
                        }
                        
                        bldrPath.field("$ref", SCHEMA_REF_PREFIX + getSchemaName(table));
                        
                        if (odataVersion <= 2.0)
                        {
                            bldrPath.endObject().endObject();
                        }
                        
                        bldrPath.endObject().endObject().endObject().endObject();

                        bldrPath.key("204").startObject()
                            .field("description", table + " updated")
                            .key("content").startObject()
                            .endObject().endObject()
                          //error
                          .writeField(errorResponseName(),
                            DEFAULT_ERROR_JSON,
                            false)
                        .endObject();

                        //security
                        writeSecurity(bldrPath);

                        bldrPath.endObject();
                    }
                }

                bldrPath.endObject();

                // Stored under the key path built above, for example /T('{Id}').
                paths.writeField(path, bldrPath.toString(), false);

                //add the single property value path
                for (int a = 0; a < methods.length; a++)
                {
                    // Each get also adds a property value path: the key path followed by
                    // /{propertyName}/$value, with the key parameters plus a required propertyName
                    // path parameter.
                    if (StringUtil.equalsIgnoreCase(methods[a], "get"))
                    {
                        //GET SINGLE PROPERTY VALUE
                        bldrPath.reset().startObject();
                        bldrPath.key("get").startObject();
                        bldrPath.field("summary", "Return specified property value of specified " + table);
                        bldrPath.field("description", "Returns property value of " + table + " object using the specified key and property name.");
                    
                        bldrPath.key("tags")
                        .startArray()
                        .item(table)
                        .endArray();

                        //operationId
                        bldrPath.field("operationId", "get" + table + "Property");

                        //parameters
                        bldrPath.key("parameters").startArray();

                        bldrPath.raw(bldrParams.toString());
                        
                        bldrPath.startObject()
                        .field("name", "propertyName")
                        .field("in", "path").key("schema").startObject()
                            .field("type", "string")
                            .endObject()
                        .field("description", "The property name")
                        .writeField("required", "true", false)
                        .endObject();
                        
                        bldrPath.endArray();

                        //responses
                        bldrPath.key("responses").startObject()
                          .key("200").startObject()
                          .field("description", "The property value").key("content").startObject()
                            .key("text/plain; charset=utf-8").startObject();

                            // The value is described as plain text through writeValueSchema, with
                            // no format added.
                            bldrPath.key("schema").startObject();
                            writeValueSchema(bldrPath, SCHEMA_REF_PREFIX);
                            bldrPath.endObject().endObject().endObject().endObject();

                        //error
                        bldrPath.writeField(errorResponseName(),
                        DEFAULT_ERROR_TEXT,
                        false)
                        .endObject();

                        //security
                        writeSecurity(bldrPath);

                        bldrPath.endObject();

                        // The previous close ended the get operation, and this one ends the path
                        // item started after the reset.
                        bldrPath.endObject();

                        // Stored as, for example, /T('{Id}')/{propertyName}/$value, paired with
                        // the plain-text error response.
                        paths.writeField(path + "/{propertyName}/$value", bldrPath.toString(), false);
                    }
                }
            }

            /*
            end non writable paths only
            */
        }
    }    
}
