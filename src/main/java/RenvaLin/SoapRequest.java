package RenvaLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class SoapRequest implements ResponseHandler, SoapComponent, HttpEventListener {
    private int encodingMode = 1;
    private String encodingNamespace = "http://schemas.xmlsoap.org/soap/encoding/";
    private String headerXml = "";
    private String methodName = "";
    private String methodUri = "";
    private String soapAction = "";
    private int soapVersion = 0;
    private String methodPrefix = "m";
    private String encodingStylePrefix = "encodingStyle";
    private String methodAttributes = "";
    private Vector parameters = new Vector();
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
    public ArrayList<AttributeReader> resultList = new ArrayList<AttributeReader>();
    protected AttributeReader currentResult;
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

    public SoapRequest(Object lock) {
        this.xpathList = new ArrayList<String>();
        this.resultList = new ArrayList<AttributeReader>();
        if (lock != null) {
            this.lock = lock;
        } else {
            this.lock = new Object();
        }
    }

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

    public void addParameter(String string, String string2) throws ProviderException {
        this.parameters.add(new SoapParameter(string, string2));
    }

    public void setSoapAction(String string) throws ServiceException {
        this.soapAction = string == null ? "" : string;
        this.httpSettings.setHeader("SOAPAction", this.soapAction);
    }

    public void setMethodName(String string) throws ServiceException {
        this.methodName = string == null ? "" : string;
        if (this.methodUri.length() > 0 || this.methodName.length() > 0) {
            this.soapAction = this.methodUri + "#" + this.methodName;
        }
    }

    public void setMethodUri(String string) throws ServiceException {
        this.methodUri = string == null ? "" : string;
        if (this.methodUri.length() > 0 || this.methodName.length() > 0) {
            this.soapAction = this.methodUri + "#" + this.methodName;
        }
    }

    public int getSoapVersion() {
        return this.soapVersion;
    }

    private void setParamCount(int n) throws ServiceException {
        if (n < 0) {
            throw new ServiceException(202, "SOAPParamCount must be greater than or equal to 0.");
        }
        this.parameters.setSize(n);
    }

    public String getResponse() throws ProviderException {
        String string = this.getResponseBody();
        return string != null && string.length() != 0 ? string : this.getResponseText();
    }

    ProviderException wrapException(Exception exception) {
        return new ProviderException("Wrapped ", StringUtil.getMessage(exception), exception);
    }

    int stringLength(String string) {
        return string.length();
    }

    int compareStrings(String string, String string2) {
        return string.compareTo(string2);
    }

    int compareIgnoreCase(String string, String string2) {
        return this.compareStrings(string.toLowerCase(), string2.toLowerCase());
    }

    public String getResponseBody() throws ProviderException {
        return this.responseBuffer.getText();
    }

    int getConnectTimeout() {
        return this.httpSettings.getTimeout();
    }

    public void setConnectTimeout(int n) {
        this.httpSettings.setTimeout(n);
    }

    void setAuthScheme(int n) {
        String string = this.authSchemeName(n);
        this.httpSettings.setAuthScheme(string);
    }

    String authSchemeName(int n) throws ServiceException {
        switch (n) {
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
                throw new ServiceException("The AuthScheme value '" + n + "' is invalid.");
            }
        }
    }

    int getAuthScheme() {
        String string = this.httpSettings.getAuthScheme();
        if (StringUtil.equalsIgnoreCase(string, "BASIC")) {
            return 0;
        }
        if (StringUtil.equalsIgnoreCase(string, "DIGEST")) {
            return 1;
        }
        if (StringUtil.equalsIgnoreCase(string, "PROPRIETARY")) {
            return 2;
        }
        if (StringUtil.equalsIgnoreCase(string, "NONE")) {
            return 3;
        }
        if (StringUtil.equalsIgnoreCase(string, "NTLM")) {
            return 4;
        }
        if (StringUtil.equalsIgnoreCase(string, "NEGOTIATE")) {
            return 5;
        }
        if (StringUtil.equalsIgnoreCase(string, "FORM_BASED")) {
            return 6;
        }
        if (StringUtil.equalsIgnoreCase(string, "SPONLINE")) {
            return 7;
        }
        throw new ServiceException("The AuthScheme value '" + string + "' is invalid.");
    }

    void setUserName(String string) {
        this.httpSettings.setUser(string);
    }

    void setPassword(String string) {
        this.httpSettings.setPassword(string);
    }

    void setDomain(String string) {
        this.httpSettings.setDomain(string);
    }

    String getProxyUrl() {
        return this.httpSettings.getContentType();
    }

    void setProxyUrl(String string) {
        this.httpSettings.setContentType(string);
    }

    protected void sendBytes(byte[] byArray) {
        if (byArray == null) {
            byArray = EMPTY;
        }
        try {
            this.httpConnection.setPostData(byArray);
        } catch (ProviderException providerException) {
        }
    }

    protected String getResponseText() {
        return this.httpConnection.getPostDataString();
    }

    protected void setDelegate(Object object) {
        if (object instanceof HttpEventListener) {
            this.delegate = (HttpEventListener)object;
        }
    }

    protected HttpEventListener resolveDelegate() {
        return this.delegate == null ? this : this.delegate;
    }

    public void execute(int n) throws ProviderException {
        if (n == 1) {
            this.sendRequest("get");
        } else if (n == 2) {
            this.sendRequest("post");
        }
    }

    public String getResponseContentType() throws ProviderException {
        return this.httpConnection.getContentType();
    }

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

    public void handleFault(ProviderException providerException) throws ProviderException {
        if (!StringUtil.isEmpty(StringUtil.getMessage(providerException)) && !StringUtil.equalsIgnoreCase("SuccessWithError", StringUtil.getMessage(providerException))) {
            throw providerException;
        }
        SoapFaultParser faultParser = new SoapFaultParser(this.httpSettings.getContentType(), this.httpSettings);
        faultParser.setLenient(true);
        faultParser.setInput(StringUtil.toParserInput(this.responseBuffer.toString()));
        String string = faultParser.getErrorMessage();
        if (!StringUtil.isEmpty(string)) {
            throw new ProviderException(faultParser.getErrorCode(), StringUtil.replace(string, "\n", ""));
        }
        if (!StringUtil.equalsIgnoreCase("SuccessWithError", StringUtil.getMessage(providerException))) {
            throw providerException;
        }
    }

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

    private void sendRequest(String string) throws ProviderException {
        this.lastException = null;
        this.isDownloadOperation = StringUtil.equalsIgnoreCase(this.requestContext.getProperty("operationName"), "spsDownloadDocument") || StringUtil.equalsIgnoreCase(this.requestContext.getProperty("operationName"), "spsDownloadAttachment");
        this.resultList = new ArrayList();
        this.documentWriter = new DocumentWriter(this.httpSettings.getOutputStream(), this);
        this.httpConnection.setListener(this.resolveDelegate());
        this.contentHandler = this.buildRequest(false);
        this.responseBuffer = new BinaryData();
        this.httpConnection.execute(string);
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
        this.parseResponse = true;
        this.chunked = false;
        if (this.lastException != null) {
            throw new ProviderException("400", StringUtil.getMessage(this.lastException));
        }
    }

    public void executeWith(String string, HttpConnection connection, HttpSettings settings) throws ProviderException {
        this.lastException = null;
        this.resultList = new ArrayList();
        this.documentWriter = new DocumentWriter(settings.getOutputStream(), this);
        connection.setListener(this.resolveDelegate());
        this.contentHandler = this.buildRequest(true);
        this.responseBuffer = new BinaryData();
        connection.execute(string);
        this.parseResponse = true;
        if (this.lastException != null) {
            throw new ProviderException("400", StringUtil.getMessage(this.lastException));
        }
        if (connection.getStatusCode() == 200 && StringUtil.contains(this.responseBuffer.toString(), "invalid", true) || StringUtil.contains(this.responseBuffer.toString(), "error", true)) {
            this.handleFault(new ProviderException("200", "SuccessWithError"));
        }
    }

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

    public void setRequestContext(Connection2 connection2) {
        this.requestContext = connection2;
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

    public void setRetryCount(int n) {
    }

    public void setCredentials(String string, String string2) throws ProviderException {
        this.httpSettings.setHeader(string, string2);
    }

    public int getMaxRetries() {
        return this.httpSettings.getMaxRetries();
    }

    public void setKeepAlive(boolean bl) {
        this.httpSettings.setKeepAlive(bl);
    }

    void setBufferSize(int n) throws ProviderException {
        this.httpSettings.setBufferSize(n);
    }

    public void setMaxConnections(int n) {
        this.httpSettings.setMaxConnections(n);
    }

    public int getMaxConnections() {
        return this.httpSettings.getMaxConnections();
    }

    public InputStream getInputStream() {
        return this.inputStream;
    }

    public void setResultsEnabled(boolean bl) {
        this.resultsEnabled = bl;
    }

    public void setAgent(String string) throws ProviderException {
        this.httpSettings.setUserAgent(string);
    }

    public void setInputStream(InputStream inputStream) throws ProviderException {
        this.inputStream = inputStream;
        this.httpSettings.setInputStream(inputStream);
    }

    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    public void setLocalFile(String string) throws ProviderException {
        this.httpSettings.setLocalFile("");
        this.localFilePath = string;
    }

    public void addHeaderPath(String string) {
        if (!StringUtil.isEmpty(string)) {
            this.xpathList.add(string);
        }
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
        this.httpSettings.setOutputStream(outputStream);
    }

    public void setSoapVersion(int n) throws ServiceException {
        this.soapVersion = n;
    }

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

    private static String escapeXml(String string, boolean bl) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < string.length(); ++i) {
            char c = string.charAt(i);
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
                    if (bl) {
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

    private String getEnvelopePrefix() {
        this.getEnvelopeNamespace();
        return "SOAP-ENV";
    }

    protected void buildEnvelope() throws ProviderException {
        if (this.methodName.length() == 0) {
            throw new ServiceException(171, "No method name. Please specify a valid MethodName.");
        }
        if (this.methodUri.length() == 0) {
            throw new ServiceException(172, "No method URI. Please specify a valid MethodURI.");
        }
        if (StringUtil.isEmpty(this.getProxyUrl())) {
            this.setProxyUrl(this.getContentType());
        }
        String string = this.getEnvelopePrefix();
        String string2 = this.getEnvelopeNamespace();
        ByteStringBuilder builder = new ByteStringBuilder();
        builder.setEncoding("UTF8");
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        builder.append("<" + string + ":Envelope xmlns:" + string + "=\"" + string2 + "\"");
        if (this.encodingNamespace.length() > 0) {
            builder.append(" " + string + ":" + this.encodingStylePrefix + "=\"" + this.encodingNamespace + "\"");
        }
        builder.append(">");
        if (this.headerXml.length() > 0) {
            builder.append("<" + string + ":Header>" + this.headerXml + "</" + string + ":Header>");
        }
        builder.append("<" + string + ":Body><");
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
            if (!this.methodAttributes.startsWith(" ")) {
                builder.append(" ");
            }
            builder.append(this.methodAttributes);
        }
        builder.append(">");
        for (int i = 0; i < this.parameters.size(); ++i) {
            SoapParameter param = (SoapParameter)this.parameters.elementAt(i);
            if (param == null) continue;
            String string3 = param.getName();
            if (string3 == null) {
                string3 = "";
            }
            String string4 = param.getAttributes();
            if (string4 == null) {
                string4 = "";
            } else if (string4.length() > 0) {
                if (this.encodingMode == 1) {
                    string4 = SoapRequest.escapeXml(string4, false);
                }
                string4 = " " + string4;
            }
            builder.append("<" + string3 + string4 + ">");
            int n = param.getValueLength();
            int n2 = 0;
            if (n == 0) {
                builder.append("");
            } else if (this.encodingMode == 0) {
                String string5 = param.getValue();
                builder.append(SoapRequest.escapeXml(string5, false));
            } else {
                // raw value is written in chunks of at most 64 KB
                while (n > 0) {
                    int n3 = n > 65536 ? 65536 : n;
                    byte[] byArray = param.getValueBytes(n2, n3);
                    builder.appendBytes(byArray);
                    n -= n3;
                    n2 += n3;
                }
            }
            builder.append("</" + string3 + ">");
        }
        if (this.methodPrefix.length() > 0) {
            builder.append("</" + this.methodPrefix + ":");
        } else {
            builder.append("</");
        }
        builder.append(this.methodName + "></" + string + ":Body>");
        builder.append("</" + string + ":Envelope>");
        this.sendBytes(builder.toByteArray());
    }

    @Override
    public void handle(Connection2 context) throws ProviderException {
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
                this.lastException = exception;
            }
        }
    }

    private Hashtable<String, String[]> buildSoapErrorPaths() {
        Hashtable<String, String[]> hashtable = new Hashtable<String, String[]>();
        hashtable.put("errorcodepath", new String[]{"/Envelope/Body/Fault/Detail/errorcode", "/Envelope/Body/Fault/detail/errorcode", "/Envelope/Body/UpdateListResponse/UpdateListResult/Results/NewFields/Method/errorcode", "/Envelope/Body/UpdateListItemsResponse/UpdateListItemsResult/Results/Result/ErrorCode"});
        hashtable.put("errormessagepath", new String[]{"/Envelope/Body/Fault/Code/Value", "/Envelope/Body/Fault/faultcode", "/Envelope/Body/Fault/Reason/Text", "/Envelope/Body/Fault/faultstring", "/Envelope/Body/Fault/Role", "/Envelope/Body/Fault/faultactor", "/Envelope/Body/Fault/Detail/error/internalerror/text", "/Envelope/Body/Fault/Detail/errorstring", "/Envelope/Body/Fault/detail/errorstring", "/Envelope/Body/Fault/detail/[1]/errorstring", "/Envelope/Body/UpdateListResponse/UpdateListResult/Results/NewFields/Method/errortext", "/Envelope/Body/UpdateListItemsResponse/UpdateListItemsResult/Results/Result/ErrorText"});
        return hashtable;
    }

    private void saveLocalFile(String string) throws ProviderException, IOException {
        FileUtil.writeBytesTo(this.requestContext, this.responseBuffer.getBytes(), string, 2);
    }
}
