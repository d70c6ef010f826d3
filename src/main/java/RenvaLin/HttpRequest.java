/*
 * Runs one HTTP request through a ResponseParser and listens to its callbacks. Content bytes go
 * straight to a storage receiver when one is set and the status is below 400; otherwise they are
 * kept in a small buffer and fed to a TextDecoder built with this object, and onChars passes
 * characters on to the result sink. A Content-Type header naming a charset replaces the decoder.
 * After parsing, an exception from the parse or one saved while handling data goes to the response
 * handler with the status and buffered text, or is thrown when no handler is set.
 */
package RenvaLin;

public class HttpRequest implements ResponseListener 
{
    protected ResponseParser parser;
    protected RequestInfo request;
    protected ResultSink sink;
    protected ResponseHandler2 responseHandler;
    /**
     * Holds the failure to report after the parse; onData or execute sets it, and an exception
     * from the parse replaces one saved earlier.
     */
    protected Exception error = null;
    protected BinaryData buffer = new BinaryData();
    
    // Only this many leading response bytes are kept in the buffer.
    private int maxBufferSize = 1 * 1024;
    
    private TextDecoder charDecoder;
    private String charsetName;
    
    public HttpRequest( RequestInfo request, ResultSink table ) throws ProviderException {
        this( request, table, null );
    }
    
    /**
     * Registers this object as the parser's listener and builds the first decoder from the
     * request's own charset.
     */
    public HttpRequest( RequestInfo request, ResultSink table, String charsetName ) throws ProviderException {
        this.sink = table;
        this.request = request;
        this.parser = new ResponseParser( request );
        this.parser.setListener( this );
        this.charsetName = charsetName;
        this.charDecoder = new TextDecoder( 4096, request.getCharset(), this.charsetName, this );
    }
    
    public void get() throws ProviderException {
        execute( "GET" );
    }
    
    public void post() throws ProviderException {
        execute( "POST" );
    }
    
    public void execute(String cmd) throws ProviderException {
        try {
            // disconnect runs whether or not parse throws, and the error is reported only after
            // that.
            parser.parse(cmd);
        } catch (Exception e) {
            error = e;
        } finally {
            parser.disconnect();
        }
        
        handleError(error);
    }
    
    /**
     * With a handler set, most errors are handed to it and execute returns normally; without one,
     * any error is thrown.
     */
    private void handleError(Exception error) throws ProviderException {
        if (responseHandler != null) {
            responseHandler.onResult(parser.getStatus(), buffer.getText(), error == null ? 
                null : wrapError(error));
        } else if (error != null) {
            throw wrapError(error);
        }
    }
    
    /**
     * ValueMismatchException is returned unchanged, while HttpAuthException and HttpErrorException
     * are thrown from here and so escape even when a handler is set. Other ProviderExceptions are
     * sorted by message: "Connection reset" becomes ValueMismatchException, "HTTP protocol error.
     * 401" becomes HttpAuthException with code "401", and the rest pass unchanged. Anything else
     * becomes ValidationException with its message, or with its stack trace when the message is
     * empty.
     */
    private ProviderException wrapError(Exception e) throws ProviderException {
        if (e instanceof ValueMismatchException) {
            return (ProviderException) e;
        }
        
        if (e instanceof HttpAuthException) {
            throw (HttpAuthException) e;
        }
        
        if (e instanceof HttpErrorException) {
            throw (HttpErrorException) e;
        }

        if (e instanceof ProviderException) {
            String s = StringUtil.getMessage(e);
            
            if (StringUtil.contains(s, "Connection reset", true)) {
                return new ValueMismatchException("", s);
            } else if (StringUtil.contains(s, "HTTP protocol error. 401", true)) {
                return new HttpAuthException("401", StringUtil.getMessage(e));
            } else {
                return (ProviderException) e;
            }
        }
        
        return new ValidationException(!StringUtil.isEmpty(StringUtil.getMessage(e)) ? 
            StringUtil.getMessage(e) : StringUtil.toStackTrace(e));
    }
    
    public ResponseParser getParser() {
        return parser;
    }
    
    private StorageContext receiver;
    
    /** The response of the request: this request, whose body goes to the receiver when one is set. */
    public HttpRequest getResponse() {
        return this;
    }
    
    /** Sends the body of a successful response as it is, unread, to the receiver (a download). */
    public void setReceiver(StorageContext receiver) {
        this.receiver = receiver;
    }
    
    public void setUrl(String url) throws ProviderException {
        parser.setUrl(url);
    }
    
    public void abort() {
        parser.stop();
    }
    
    public void disconnect() {
        parser.disconnect();
    }
    
    /**
     * These listener callbacks are ignored; only headers, content data and characters are acted
     * on.
     */
    @Override
    public void onResponseLine(String responseLine, int statusCode, String result) {
        // Not implemented.
    }
    
    @Override
    public void onStatus(int statusId, String message) {
        // Not implemented.
    }
    
    @Override
    public void onWarning(int errorCode, String message) {
        // Not implemented.
    }
    
    @Override
    public void onProgress(int id) {
        // Not implemented.
    }
    
    @Override
    public void onInfo(int infoId, String message) {
        // Not implemented.
    }
    
    @Override
    public void onHeader(String name, String value) {
        if (StringUtil.equalsIgnoreCase(name, "Content-Type")) {
            if (responseHandler != null) {
                responseHandler.setContentType(value);
            }
            
            // Switch the decoder to the charset named in the header.
            if (value.toLowerCase().contains("charset")) {
                // The charset is located case-insensitively but taken from the original value,
                // skipping the '=': "text/html; charset=UTF-8; q" gives "UTF-8".
                String charsetName = value.substring(value.toLowerCase().indexOf("charset") + 8);
                
                if (charsetName.contains(";")) {
                  charsetName = charsetName.substring(0, charsetName.indexOf(";"));
                }
                
                try {
                    // If building the decoder throws, the previous decoder stays in use.
                    charDecoder = new TextDecoder(4096, charsetName, this.charsetName, this);
                } catch (Exception e) {}
            }
        }
    }
    
    @Override
    public void onEvent(int eventId, String type, String text) {
        // Not implemented.
    }
    
    @Override
    public void onFlags(String name, boolean[] flags) {
        // Not implemented.
    }
    
    @Override
    public void onRecord(String s0, String s1, String s2, String s3, String s4, boolean opt) {
        // Not implemented.
    }
    
    @Override
    public void onMessage(String text, int offset, String name) {
        // Not implemented.
    }
    
    @Override
    public void onData(int type, long id, int offset, byte[] data) {
        // Content bytes: keep the first ones and feed all of them to the decoder.
        if (type == 1) {
            try {
                // A download with status 400 or above falls through to buffering and decoding, so
                // the error body reaches the handler's text.
                if (receiver != null && parser.getStatus() < 400) {
                    receiver.write(data, 0, data.length);
                    return;
                }
                // A chunk is appended whole while fewer than maxBufferSize bytes are held, so 1000
                // bytes plus a 500-byte chunk leaves 1500, and later chunks are dropped.
                if (buffer.size() < maxBufferSize) {
                    buffer.append(data);
                }
                
                // After a failure, bytes are still buffered but no longer decoded.
                if (error == null) {
                    charDecoder.write(data, 0, data.length);
                }
            } catch (Exception e) {
                error = e;
            }
        }
    }
    
    @Override
    public void onCount(int count) {
        // Not implemented.
    }
    
    @Override
    public void onName( String name ) {
        // Not implemented.
    }
    
    @Override
    public void onBlock(byte[] buff, String oid, String type, String name, boolean[] flags) {
        // Not implemented.
    }
    
    @Override
    public void onChars(char[] chars, int startIndex, int length) throws Exception {
        // Without a sink, the characters are dropped.
        if (sink != null) {
            sink.write(chars, startIndex, length);
        }
    }
}
