/*
 * Builds a SOAP envelope from a method name, a method URI and a list of parameters, posts it over
 * an HttpConnection, and receives the reply through its own HttpEventListener callbacks.
 * setHttpSettings and setRequestContext must be called first, because most methods go straight to
 * those objects. A typical flow is reset to open a connection, then invokePost, which runs
 * buildEnvelope and then sendRequest. During execute, onTransfer and onHeader fill responseBuffer
 * and lastException. After execute returns, sendRequest or executeWith turns a stored
 * lastException into a ProviderException. handleFault parses buffered fault text into a
 * ProviderException with an error code and a message.
 */
package RenvaLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class SoapRequest implements ResponseHandler, SoapComponent, HttpEventListener {
    /**
     * Mode 1 escapes parameter attributes and writes values as raw bytes. Mode 0 writes values as
     * escaped strings.
     */
    private int encodingMode = 1;
    private String encodingNamespace = "http://schemas.xmlsoap.org/soap/encoding/";
    /**
     * When non-empty, this text is wrapped in an envelope Header element, exactly as given.
     */
    private String headerXml = "";
    private String methodName = "";
    private String methodUri = "";
    private String soapAction = "";
    private int soapVersion = 0;
    private String methodPrefix = "m";
    private String encodingStylePrefix = "encodingStyle";
    private String methodAttributes = "";
    /**
     * Holds SoapParameter entries in body order. setParamCount can pad it with null slots, which
     * buildEnvelope skips.
     */
    private Vector parameters = new Vector();
    /**
     * When true, the response streams to documentWriter and only its start is buffered. When
     * false, the whole body is buffered. Each send sets it back to true.
     */
    protected boolean parseResponse = true;
    private boolean chunked = false;
    protected HttpSettings httpSettings;
    protected Connection2 requestContext;
    protected HttpConnection httpConnection;
    protected HttpEventListener delegate;
    protected CharacterHandler contentHandler;
    protected ResponseHandler parentHandler;
    protected ArrayList<String> xpathList;
    protected Hashtable headersTable = new Hashtable();
    /**
     * Each send starts a new list. handle fills it when results are enabled.
     */
    public ArrayList<AttributeReader> resultList = new ArrayList<AttributeReader>();
    protected AttributeReader currentResult;
    /**
     * Holds response bytes for fault parsing, for getResponseBody and for saving downloads. Each
     * send starts a new buffer.
     */
    protected BinaryData responseBuffer = new BinaryData();
    protected InputStream inputStream;
    protected OutputStream outputStream;
    public static final byte[] EMPTY = new byte[0];
    protected Object lock;
    private DocumentWriter documentWriter;
    private boolean resultsEnabled = false;
    protected Exception lastException = null;
    private boolean isDownloadOperation = false;
    private String localFilePath;

    /**
     * A null lock is replaced by a new object of its own.
     */
    public SoapRequest(Object lock) {
        this.xpathList = new ArrayList<String>();
        this.resultList = new ArrayList<AttributeReader>();
        if (lock != null) {
            this.lock = lock;
        } else {
            this.lock = new Object();
        }
    }

    /**
     * With clearXml true, parser callbacks always come back to this object. With false, they go to
     * parentHandler when one is set. When parsing is off or no path list exists, the list becomes
     * just "/", which drops any paths added through addHeaderPath.
     */
    public ResponseParser3 buildRequest(boolean clearXml) throws ProviderException {
        ResponseParser3 parser = new ResponseParser3(this.requestContext);
        if (clearXml) {
            parser.setHandler(this);
        } else {
            parser.setHandler(this.parentHandler != null ? this.parentHandler : this);
        }
        parser.setMode(1);
        parser.setChunked(this.chunked);
        if (this.xpathList == null || !this.parseResponse) {
            this.xpathList = new ArrayList<String>();
            this.xpathList.add("/");
        }
        if (this.headersTable.size() > 0) {
            parser.setHeaders(this.headersTable);
        }
        parser.setXPaths(this.xpathList);
        return parser;
    }

    public String getContent() {
        return this.getResponseText();
    }

    /**
     * Handles both queries and assignments. A query returns the current value, and an assignment
     * stores the value and returns "". A setting name not listed here is passed to httpSettings as
     * text when assigned, and throws when queried. The first group of names returns the buffered
     * response text without changing anything.
     */
    protected String getOrSetSetting(OptionSet setting) throws ProviderException {
        if (setting.is("IgnoreBadAttributePrefixes") || setting.is("IgnoreBadElementPrefixes") || setting.is("CacheContent") || setting.is("PreserveWhitespace")) {
            return this.responseBuffer.toString();
        }
        if (setting.is("MethodNamespacePrefix")) {
            if (setting.isQuery()) {
                return this.methodPrefix;
            }
            this.methodPrefix = setting.getValue();
        } else if (setting.is("EncodingStyleNamespacePrefix")) {
            if (setting.isQuery()) {
                return this.encodingStylePrefix;
            }
            this.encodingStylePrefix = setting.getValue();
        } else if (setting.is("RequestPacket") && setting.isQuery()) {
            return this.getContent();
        } else if (setting.is("MethodAttributes")) {
            if (setting.isQuery()) {
                return this.methodAttributes;
            }
            this.methodAttributes = setting.getValue();
        } else if (setting.is("ParseResponse")) {
            if (setting.isQuery()) {
                return "" + this.parseResponse;
            }
            this.parseResponse = setting.getBoolean();
        } else {
            if (setting.isQuery()) {
                throw new ProviderException("ExecuteRequest", "Cannot obtain '" + setting.getName() + "' from HttpSettings");
            }
            this.httpSettings.applySetting(setting.toString());
        }
        return "";
    }

    /**
     * The order of calls decides the order of the elements in the envelope body.
     */
    public void addParameter(String name, String value) throws ProviderException {
        this.parameters.add(new SoapParameter(name, value));
    }

    /**
     * Null is stored as "", and the SOAPAction HTTP header is set to the same value.
     */
    public void setSoapAction(String soapAction) throws ServiceException {
        this.soapAction = soapAction == null ? "" : soapAction;
        this.httpSettings.setHeader("SOAPAction", this.soapAction);
    }

    /**
     * Rebuilds soapAction as uri#name. For example, "urn:svc" and "GetItem" give
     * "urn:svc#GetItem". This updates only the field, not the header that setSoapAction sets.
     */
    public void setMethodName(String methodName) throws ServiceException {
        this.methodName = methodName == null ? "" : methodName;
        if (this.methodUri.length() > 0 || this.methodName.length() > 0) {
            this.soapAction = this.methodUri + "#" + this.methodName;
        }
    }

    /**
     * Same rebuild as setMethodName, so either setter may be called first.
     */
    public void setMethodUri(String methodUri) throws ServiceException {
        this.methodUri = methodUri == null ? "" : methodUri;
        if (this.methodUri.length() > 0 || this.methodName.length() > 0) {
            this.soapAction = this.methodUri + "#" + this.methodName;
        }
    }

    public int getSoapVersion() {
        return this.soapVersion;
    }

    /**
     * Vector.setSize cuts off entries above count, or pads with nulls. reset passes 0 to clear
     * every parameter.
     */
    private void setParamCount(int count) throws ServiceException {
        if (count < 0) {
            throw new ServiceException(202, "SOAPParamCount must be greater than or equal to 0.");
        }
        this.parameters.setSize(count);
    }

    /**
     * Falls back to the posted request text when the response body is null or empty.
     */
    public String getResponse() throws ProviderException {
        String body = this.getResponseBody();
        return body != null && body.length() != 0 ? body : this.getResponseText();
    }

    ProviderException wrapException(Exception exception) {
        return new ProviderException("Wrapped ", StringUtil.getMessage(exception), exception);
    }

    int stringLength(String s) {
        return s.length();
    }

    int compareStrings(String a, String b) {
        return a.compareTo(b);
    }

    /**
     * Lowercases both strings and then uses compareTo, so "ABC" and "abc" compare as 0.
     */
    int compareIgnoreCase(String a, String b) {
        return this.compareStrings(a.toLowerCase(), b.toLowerCase());
    }

    public String getResponseBody() throws ProviderException {
        return this.responseBuffer.getText();
    }

    int getConnectTimeout() {
        return this.httpSettings.getTimeout();
    }

    public void setConnectTimeout(int timeout) {
        this.httpSettings.setTimeout(timeout);
    }

    void setAuthScheme(int scheme) {
        String name = this.authSchemeName(scheme);
        this.httpSettings.setAuthScheme(name);
    }

    /**
     * Turns the numeric scheme into the name that httpSettings stores. getAuthScheme maps back the
     * other way, so 4 gives "NTLM" and "NTLM" gives 4. Values outside 0 to 7 throw.
     */
    String authSchemeName(int scheme) throws ServiceException {
        switch (scheme) {
            case 4: {
                return "NTLM";
            }
            case 0: {
                return "BASIC";
            }
            case 1: {
                return "DIGEST";
            }
            case 2: {
                return "PROPRIETARY";
            }
            case 3: {
                return "NONE";
            }
            case 5: {
                return "NEGOTIATE";
            }
            case 6: {
                return "FORM_BASED";
            }
            case 7: {
                return "SPONLINE";
            }
            default: {
                throw new ServiceException("The AuthScheme value '" + scheme + "' is invalid.");
            }
        }
    }

    /**
     * The name match ignores case, so "basic" gives 0. Any name not in the list throws.
     */
    int getAuthScheme() {
        String scheme = this.httpSettings.getAuthScheme();
        if (StringUtil.equalsIgnoreCase(scheme, "BASIC")) {
            return 0;
        }
        if (StringUtil.equalsIgnoreCase(scheme, "DIGEST")) {
            return 1;
        }
        if (StringUtil.equalsIgnoreCase(scheme, "PROPRIETARY")) {
            return 2;
        }
        if (StringUtil.equalsIgnoreCase(scheme, "NONE")) {
            return 3;
        }
        if (StringUtil.equalsIgnoreCase(scheme, "NTLM")) {
            return 4;
        }
        if (StringUtil.equalsIgnoreCase(scheme, "NEGOTIATE")) {
            return 5;
        }
        if (StringUtil.equalsIgnoreCase(scheme, "FORM_BASED")) {
            return 6;
        }
        if (StringUtil.equalsIgnoreCase(scheme, "SPONLINE")) {
            return 7;
        }
        throw new ServiceException("The AuthScheme value '" + scheme + "' is invalid.");
    }

    void setUserName(String user) {
        this.httpSettings.setUser(user);
    }

    void setPassword(String password) {
        this.httpSettings.setPassword(password);
    }

    void setDomain(String domain) {
        this.httpSettings.setDomain(domain);
    }

    String getRequestContentType() {
        return this.httpSettings.getContentType();
    }

    void setRequestContentType(String contentType) {
        this.httpSettings.setContentType(contentType);
    }

    /**
     * Null becomes an empty array, so the connection always gets a body array.
     */
    protected void sendBytes(byte[] data) {
        if (data == null) {
            data = EMPTY;
        }
        try {
            this.httpConnection.setPostData(data);
        } catch (ProviderException providerException) {
        }
    }

    /**
     * Returns the data set as the request body, so getContent and the RequestPacket query show the
     * outgoing envelope.
     */
    protected String getResponseText() {
        return this.httpConnection.getPostDataString();
    }

    protected void setDelegate(Object object) {
        if (object instanceof HttpEventListener) {
            this.delegate = (HttpEventListener)object;
        }
    }

    /**
     * Callbacks go to the delegate if one was set, and to this object otherwise.
     */
    protected HttpEventListener resolveDelegate() {
        return this.delegate == null ? this : this.delegate;
    }

    /**
     * Method 1 sends GET and 2 sends POST. Any other value sends nothing.
     */
    public void execute(int method) throws ProviderException {
        if (method == 1) {
            this.sendRequest("get");
        } else if (method == 2) {
            this.sendRequest("post");
        }
    }

    public String getResponseContentType() throws ProviderException {
        return this.httpConnection.getContentType();
    }

    /**
     * Creates the connection if needed, then stores the envelope as post data before sending.
     * Every send failure goes through handleFault.
     */
    protected void invokePost() throws ProviderException {
        if (this.httpConnection == null) {
            this.httpConnection = new HttpConnection(this.httpSettings);
        }
        this.buildEnvelope();
        try {
            this.sendRequest("post");
        } catch (ProviderException providerException) {
            this.handleFault(providerException);
        }
    }

    /**
     * Any exception whose message is neither empty nor "SuccessWithError" is thrown again
     * unchanged. Otherwise, the buffered response is parsed as a SOAP fault. For example, a fault
     * string "Bad\nid" is thrown as "Badid" with the parsed code. If no fault message is found, an
     * empty-message exception is thrown again, while "SuccessWithError" returns normally.
     */
    public void handleFault(ProviderException providerException) throws ProviderException {
        if (!StringUtil.isEmpty(StringUtil.getMessage(providerException)) && !StringUtil.equalsIgnoreCase("SuccessWithError", StringUtil.getMessage(providerException))) {
            throw providerException;
        }
        SoapFaultParser faultParser = new SoapFaultParser(this.httpSettings.getContentType(), this.httpSettings);
        faultParser.setLenient(true);
        faultParser.setInput(StringUtil.toParserInput(this.responseBuffer.toString()));
        String message = faultParser.getErrorMessage();
        if (!StringUtil.isEmpty(message)) {
            throw new ProviderException(faultParser.getErrorCode(), StringUtil.replace(message, "\n", ""));
        }
        if (!StringUtil.equalsIgnoreCase("SuccessWithError", StringUtil.getMessage(providerException))) {
            throw providerException;
        }
    }

    /**
     * Failures in session setup or in creating the connection are logged, not thrown, so the
     * parameters are still cleared afterwards.
     */
    protected void reset() {
        try {
            SharePointSettings.configureSession(this.requestContext, (ConfigurableRequest)this);
        } catch (ProviderException providerException) {
            SharePointSettings.logError(this.requestContext, new ProviderException("ExecuteRequest", "Unexpected Http error: " + StringUtil.getMessage(providerException)));
        }
        try {
            this.httpConnection = new HttpConnection(this.httpSettings);
        } catch (ProviderException providerException) {
            SharePointSettings.logError(this.requestContext, new ProviderException("ExecuteRequest", "Unexpected Http error: " + StringUtil.getMessage(providerException)));
        }
        this.setParamCount(0);
    }

    /**
     * Per-request state is reset before execute, because the callbacks write into resultList,
     * responseBuffer and lastException while the exchange runs.
     */
    private void sendRequest(String method) throws ProviderException {
        this.lastException = null;
        // Only the two named download operations turn on download handling, which onHeader also
        // checks.
        this.isDownloadOperation = StringUtil.equalsIgnoreCase(this.requestContext.getProperty("operationName"), "spsDownloadDocument") || StringUtil.equalsIgnoreCase(this.requestContext.getProperty("operationName"), "spsDownloadAttachment");
        this.resultList = new ArrayList();
        this.documentWriter = new DocumentWriter(this.httpSettings.getOutputStream(), this);
        this.httpConnection.setListener(this.resolveDelegate());
        this.contentHandler = this.buildRequest(false);
        this.responseBuffer = new BinaryData();
        this.httpConnection.execute(method);
        // The file is written only when no callback or transfer error was recorded. An IOException
        // while writing becomes the reported error.
        if (this.isDownloadOperation && this.lastException == null) {
            try {
                if (!StringUtil.isEmpty(this.localFilePath)) {
                    // a target without a file name gets the remote file's name
                    if (StringUtil.isEmpty(StringUtil.getFileName(this.localFilePath))) {
                        this.localFilePath = PathUtil.joinPath(this.requestContext.getProperty("localfile"), StringUtil.getFileName(this.requestContext.getProperty("remotefile")));
                    }
                    this.saveLocalFile(this.localFilePath);
                }
            } catch (IOException iOException) {
                this.lastException = iOException;
            }
        }
        // The defaults are restored before any error is thrown, so a failed send still leaves full
        // parsing on and chunking off.
        this.parseResponse = true;
        this.chunked = false;
        if (this.lastException != null) {
            throw new ProviderException("400", StringUtil.getMessage(this.lastException));
        }
    }

    /**
     * Works like sendRequest but with a connection and settings that the caller supplies.
     * buildRequest(true) keeps parser callbacks on this object, and no download file is written.
     */
    public void executeWith(String method, HttpConnection connection, HttpSettings settings) throws ProviderException {
        this.lastException = null;
        this.resultList = new ArrayList();
        this.documentWriter = new DocumentWriter(settings.getOutputStream(), this);
        connection.setListener(this.resolveDelegate());
        this.contentHandler = this.buildRequest(true);
        this.responseBuffer = new BinaryData();
        connection.execute(method);
        this.parseResponse = true;
        if (this.lastException != null) {
            throw new ProviderException("400", StringUtil.getMessage(this.lastException));
        }
        // Runs when the status is 200 and the buffer contains "invalid", or whenever it contains
        // "error". handleFault then throws only if it finds a fault message in the buffer.
        if (connection.getStatusCode() == 200 && StringUtil.contains(this.responseBuffer.toString(), "invalid", true) || StringUtil.contains(this.responseBuffer.toString(), "error", true)) {
            this.handleFault(new ProviderException("200", "SuccessWithError"));
        }
    }

    /**
     * The content type follows the SOAP version, and the error paths tell the fault parser where
     * to find codes and messages.
     */
    public HttpSettings buildHttpSettings() throws ProviderException {
        HttpSettings settings = new HttpSettings();
        settings.init(this.requestContext.getConnectionString(), ConfigValidator.getHttpOptions(this.requestContext));
        settings.setContentType(this.getContentType());
        settings.setErrorPaths(this.buildSoapErrorPaths());
        return settings;
    }

    public void setHttpSettings(HttpSettings settings) {
        this.httpSettings = settings;
    }

    public void setRequestContext(Connection2 context) {
        this.requestContext = context;
    }

    public Connection2 getRequestContext() {
        return this.requestContext;
    }

    public void connect() {
        if (this.httpConnection != null) {
            this.httpConnection.connect();
        }
    }

    public void disconnect() {
        if (this.httpConnection != null) {
            this.httpConnection.disconnect();
        }
    }

    public void setRetryCount(int count) {
    }

    public void setCredentials(String name, String value) throws ProviderException {
        this.httpSettings.setHeader(name, value);
    }

    public int getMaxRetries() {
        return this.httpSettings.getMaxRetries();
    }

    public void setKeepAlive(boolean keepAlive) {
        this.httpSettings.setKeepAlive(keepAlive);
    }

    void setBufferSize(int size) throws ProviderException {
        this.httpSettings.setBufferSize(size);
    }

    public void setMaxConnections(int maxConnections) {
        this.httpSettings.setMaxConnections(maxConnections);
    }

    public int getMaxConnections() {
        return this.httpSettings.getMaxConnections();
    }

    public InputStream getInputStream() {
        return this.inputStream;
    }

    public void setResultsEnabled(boolean enabled) {
        this.resultsEnabled = enabled;
    }

    public void setAgent(String agent) throws ProviderException {
        this.httpSettings.setUserAgent(agent);
    }

    public void setInputStream(InputStream inputStream) throws ProviderException {
        this.inputStream = inputStream;
        this.httpSettings.setInputStream(inputStream);
    }

    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    /**
     * Clears the local file in the settings and keeps the path here instead. sendRequest writes
     * the buffered body to this path after a download.
     */
    public void setLocalFile(String path) throws ProviderException {
        this.httpSettings.setLocalFile("");
        this.localFilePath = path;
    }

    /**
     * Empty paths are ignored. The list is used by buildRequest unless parsing is off.
     */
    public void addHeaderPath(String xpath) {
        if (!StringUtil.isEmpty(xpath)) {
            this.xpathList.add(xpath);
        }
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
        this.httpSettings.setOutputStream(outputStream);
    }

    public void setSoapVersion(int version) throws ServiceException {
        this.soapVersion = version;
    }

    /**
     * Version 1 selects the SOAP 1.2 envelope namespace. Versions 0 and 2, and any other value,
     * select SOAP 1.1.
     */
    public String getEnvelopeNamespace() {
        switch (this.getSoapVersion()) {
            case 0: 
            case 2: {
                return "http://schemas.xmlsoap.org/soap/envelope/";
            }
            case 1: {
                return "http://www.w3.org/2003/05/soap-envelope";
            }
        }
        return "http://schemas.xmlsoap.org/soap/envelope/";
    }

    /**
     * Only version 1 adds an action parameter. For example, soapAction "urn:svc#Get" gives
     * application/soap+xml; action="urn:svc#Get";charset=UTF-8.
     */
    public String getContentType() {
        switch (this.getSoapVersion()) {
            case 0: 
            case 2: {
                return "text/xml;charset=UTF-8";
            }
            case 1: {
                return "application/soap+xml; action=\"" + this.soapAction + "\";charset=UTF-8";
            }
        }
        return "text/xml;charset=UTF-8";
    }

    /**
     * Escapes <, > and &, and escapes quotes only when escapeQuotes is set. Everything else,
     * whitespace included, is copied unchanged. For example, a<b & "c" with false becomes a&lt;b
     * &amp; "c".
     */
    private static String escapeXml(String text, boolean escapeQuotes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            switch (c) {
                case '<': {
                    stringBuffer.append("&lt;");
                    break;
                }
                case '>': {
                    stringBuffer.append("&gt;");
                    break;
                }
                case '&': {
                    stringBuffer.append("&amp;");
                    break;
                }
                case '\"': {
                    if (escapeQuotes) {
                        stringBuffer.append("&quot;");
                        break;
                    }
                    stringBuffer.append(c);
                    break;
                }
                case ' ': 
                case '\t': 
                case '\n': 
                case '\r': {
                    stringBuffer.append(c);
                    break;
                }
                default: {
                    stringBuffer.append(c);
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * The prefix is always "SOAP-ENV", whatever the version.
     */
    private String getEnvelopePrefix() {
        this.getEnvelopeNamespace();
        return "SOAP-ENV";
    }

    /**
     * Requires both a method name and a method URI. With prefix m, method Get, URI urn:s and one
     * parameter id=5, the body part reads <SOAP-ENV:Body><m:Get
     * xmlns:m="urn:s"><id>5</id></m:Get></SOAP-ENV:Body>.
     */
    protected void buildEnvelope() throws ProviderException {
        if (this.methodName.length() == 0) {
            throw new ServiceException(171, "No method name. Please specify a valid MethodName.");
        }
        if (this.methodUri.length() == 0) {
            throw new ServiceException(172, "No method URI. Please specify a valid MethodURI.");
        }
        // Fills in the version-based content type only when none has been set.
        if (StringUtil.isEmpty(this.getRequestContentType())) {
            this.setRequestContentType(this.getContentType());
        }
        String prefix = this.getEnvelopePrefix();
        String namespace = this.getEnvelopeNamespace();
        ByteStringBuilder builder = new ByteStringBuilder();
        builder.setEncoding("UTF8");
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        builder.append("<" + prefix + ":Envelope xmlns:" + prefix + "=\"" + namespace + "\"");
        if (this.encodingNamespace.length() > 0) {
            // The attribute uses the envelope prefix, and its local name comes from
            // encodingStylePrefix.
            builder.append(" " + prefix + ":" + this.encodingStylePrefix + "=\"" + this.encodingNamespace + "\"");
        }
        builder.append(">");
        if (this.headerXml.length() > 0) {
            builder.append("<" + prefix + ":Header>" + this.headerXml + "</" + prefix + ":Header>");
        }
        builder.append("<" + prefix + ":Body><");
        if (this.methodPrefix.length() > 0) {
            builder.append(this.methodPrefix + ":");
        }
        builder.append(this.methodName);
        if (this.methodUri.length() > 0) {
            builder.append(" xmlns");
            if (this.methodPrefix.length() > 0) {
                builder.append(":" + this.methodPrefix);
            }
            builder.append("=\"" + this.methodUri + "\"");
        }
        if (this.methodAttributes != null && this.methodAttributes.length() > 0) {
            // Adds a separating space unless the caller's attribute text already starts with one.
            if (!this.methodAttributes.startsWith(" ")) {
                builder.append(" ");
            }
            builder.append(this.methodAttributes);
        }
        builder.append(">");
        for (int i = 0; i < this.parameters.size(); ++i) {
            SoapParameter param = (SoapParameter)this.parameters.elementAt(i);
            if (param == null) continue;
            String name = param.getName();
            if (name == null) {
                name = "";
            }
            // Quotes are left alone so that attribute values stay quoted. For example, a="x<y"
            // becomes a="x&lt;y".
            String attributes = param.getAttributes();
            if (attributes == null) {
                attributes = "";
            } else if (attributes.length() > 0) {
                if (this.encodingMode == 1) {
                    attributes = SoapRequest.escapeXml(attributes, false);
                }
                attributes = " " + attributes;
            }
            builder.append("<" + name + attributes + ">");
            int remaining = param.getValueLength();
            int offset = 0;
            if (remaining == 0) {
                builder.append("");
            } else if (this.encodingMode == 0) {
                String value = param.getValue();
                builder.append(SoapRequest.escapeXml(value, false));
            } else {
                // raw value is written in chunks of at most 64 KB
                while (remaining > 0) {
                    // For example, a 150000-byte value is written as 65536, then 65536, then 18928
                    // bytes.
                    int chunkLength = remaining > 65536 ? 65536 : remaining;
                    byte[] chunk = param.getValueBytes(offset, chunkLength);
                    builder.appendBytes(chunk);
                    remaining -= chunkLength;
                    offset += chunkLength;
                }
            }
            builder.append("</" + name + ">");
        }
        if (this.methodPrefix.length() > 0) {
            builder.append("</" + this.methodPrefix + ":");
        } else {
            builder.append("</");
        }
        builder.append(this.methodName + "></" + prefix + ":Body>");
        builder.append("</" + prefix + ":Envelope>");
        // The envelope is only stored as post data here. sendRequest transmits it later.
        this.sendBytes(builder.toByteArray());
    }

    @Override
    public void handle(Connection2 context) throws ProviderException {
        // With results disabled, the element is skipped. Otherwise, its properties are copied into
        // a new collected AttributeReader.
        if (!this.resultsEnabled) {
            context.skipElement();
            return;
        }
        AttributeReader attributeReader = new AttributeReader();
        attributeReader.setCollected(true);
        StringUtil.copyAttributes(context.getProperties(), attributeReader, false);
        this.resultList.add(attributeReader);
    }

    @Override
    public void characters(char[] chars, int offset, int length) throws Exception {
        // Passes character data to the parser built for the current request, and does nothing
        // before the first send.
        if (this.contentHandler != null) {
            this.contentHandler.characters(chars, offset, length);
        }
    }

    @Override
    public void onConnected(int statusCode, String description) {
    }

    @Override
    public void onConnectionStatus(String event, int statusCode, String description) {
    }

    @Override
    public void onDisconnected(int statusCode, String description) {
    }

    @Override
    public void onEndTransfer(int direction) {
    }

    @Override
    public void onError(int errorCode, String description) {
    }

    @Override
    public void onHeader(String field, String value) {
        // During a download, a value of 0 in this error header records a failure. sendRequest then
        // skips saving the file and throws.
        if (this.isDownloadOperation && StringUtil.equalsIgnoreCase(field, "sharepointerror") && Integer.parseInt(value) == 0) {
            this.lastException = new ServiceException("Unable to download the document.");
        }
    }

    @Override
    public void onLog(int level, String message, String type) {
    }

    @Override
    public void onRedirect(String location, boolean[] accept) {
    }

    @Override
    public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    }

    @Override
    public void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
        try {
            // accept[0] is replaced by the verification result. If verification throws, the
            // earlier value is kept.
            accept[0] = ProviderBase.verifyCertificate(this.requestContext, certificate, accept[0]);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onSslStatus(String message) {
    }

    @Override
    public void onStartTransfer(int direction) {
    }

    @Override
    public void onStatus(String httpVersion, int statusCode, String description) {
    }

    @Override
    public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
        // Direction 1 carries response data.
        if (direction == 1) {
            try {
                if (this.parseResponse) {
                    this.documentWriter.write(text, 0, text.length);
                    // only the first 4 KB are kept for error detection
                    if (this.responseBuffer.length() <= 4096) {
                        this.responseBuffer.append(text, 0, text.length);
                    }
                } else {
                    this.responseBuffer.append(text, 0, text.length);
                }
            } catch (Exception exception) {
                // The error is kept, not thrown, so that it is raised once execute returns.
                this.lastException = exception;
            }
        }
    }

    /**
     * Lists where error codes and messages can appear, in both the SOAP 1.1 form (faultcode,
     * faultstring) and the SOAP 1.2 form (Code/Value, Reason/Text). It also covers paths in
     * list-update results.
     */
    private Hashtable<String, String[]> buildSoapErrorPaths() {
        Hashtable<String, String[]> hashtable = new Hashtable<String, String[]>();
        hashtable.put("errorcodepath", new String[]{"/Envelope/Body/Fault/Detail/errorcode", "/Envelope/Body/Fault/detail/errorcode", "/Envelope/Body/UpdateListResponse/UpdateListResult/Results/NewFields/Method/errorcode", "/Envelope/Body/UpdateListItemsResponse/UpdateListItemsResult/Results/Result/ErrorCode"});
        hashtable.put("errormessagepath", new String[]{"/Envelope/Body/Fault/Code/Value", "/Envelope/Body/Fault/faultcode", "/Envelope/Body/Fault/Reason/Text", "/Envelope/Body/Fault/faultstring", "/Envelope/Body/Fault/Role", "/Envelope/Body/Fault/faultactor", "/Envelope/Body/Fault/Detail/error/internalerror/text", "/Envelope/Body/Fault/Detail/errorstring", "/Envelope/Body/Fault/detail/errorstring", "/Envelope/Body/Fault/detail/[1]/errorstring", "/Envelope/Body/UpdateListResponse/UpdateListResult/Results/NewFields/Method/errortext", "/Envelope/Body/UpdateListItemsResponse/UpdateListItemsResult/Results/Result/ErrorText"});
        return hashtable;
    }

    private void saveLocalFile(String path) throws ProviderException, IOException {
        // Writes every byte currently held in responseBuffer.
        FileUtil.writeBytesTo(this.requestContext, this.responseBuffer.getBytes(), path, 2);
    }
}
