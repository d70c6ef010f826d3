/*
 * Wraps a WebClient so callers can configure it, run it and read its results without handling its
 * checked CompressionException. Each method that calls a throwing client operation rethrows that
 * exception as ClientRuntimeException, which must be unchecked because these methods declare no
 * throws clause. The wrapper hands itself to the WebClient constructor and implements
 * ChangeEventSink, passing each event method on to an optional listener. A typical flow sets the
 * URL, user, proxy, authentication and certificates, calls start, then reads getResponseText or
 * the indexed entry accessors. Besides the client, the only state is the listener, which
 * setListener can replace at any time.
 */
package RenvaLin;

public class ClientWrapper implements ChangeEventSink {
	/** The client instance.*/
	private WebClient client = null;
	/** The listener instance.*/
	private ChangeEventSink listener = null;
	
	/**
	 * Chains with a null listener, so events are dropped until setListener supplies one.
	 */
	public ClientWrapper() {
		this(null);
	}
	
	/**
	 * Chains with a null owner, which makes the wrapper act as its own owner.
	 */
	public ClientWrapper(ChangeEventSink listener) {
		this(listener, null);
	}
	
	public ClientWrapper(ChangeEventSink listener, Object owner) {
		// Remember the listener
		this.listener = listener;
		
		// Initialize the client
		try {
			// The wrapper is the first argument, and it is also the owner when none was given.
			this.client = new WebClient(this, (owner == null) ? this : owner);
			// The configuring flag stays set while the defaults below are applied: keep-alive off,
			// empty agent and local host, local port 0, transparency off, proxy option 0 and
			// timeout 60.
			this.client.configuring = true;
			this.client.setKeepAlive(false);
			this.client.setAgent("");
			this.client.setLocalPort(0);
			this.client.setLocalHost("");
			this.client.setTransparent(false);
			this.client.setProxyOption(0);
			this.client.setTimeout(60);
		}
		catch (CompressionException ex) {
		}
		// A CompressionException raised in the block above is caught and not rethrown, and the
		// flag is then cleared here.
		this.client.configuring = false;
	}
	
	/**
	 * Each event handler reads this field when it is called, so a new listener gets the next
	 * event, and null stops forwarding.
	 */
	public void setListener(ChangeEventSink listener) {
		this.listener = listener;
	}
	
	public void setUrl(String url) {
		try {
			client.setUrl(url);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setUser(String user) {
		try {
			client.setUser(user);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setAgent(String userAgent) {
		try {
			client.setAgent(userAgent);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setRealm(String realm) {
		try {
			client.setRealm(realm);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public String getResponseText() {
		return client.getResponseText();
	}
	
	/**
	 * Valid indexes for the accessors below run from 0 to this count minus one.
	 */
	public int getSize() {
		return client.getEntries().size();
	}
	
	/**
	 * Each accessor fetches the entry list from the client again, so it reflects the client's
	 * entries at the time of the call.
	 */
	public long getTimestampAt(int index) {
		return client.getEntries().elementAt(index).getTimestamp();
	}
	
	public String getNameAt(int index) {
		return client.getEntries().elementAt(index).getName();
	}
	
	public String getValueAt(int index) {
		return client.getEntries().elementAt(index).getValue();
	}
	
	public String getDescriptionAt(int index) {
		return client.getEntries().elementAt(index).getDescription();
	}
	
	public void setHeader(String header) {
		try {
			client.setHeader(header);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void reset() {
		try {
			// Drops the current request by giving the client a new RequestData.
			client.setRequest(new RequestData());
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setPort(int port) {
		try {
			// This setter and the four that follow change the object returned by getProxy, not the
			// client's own settings.
			client.getProxy().setPort(port);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setPassword(String password) {
		try {
			client.getProxy().setPassword(password);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setHost(String host) {
		try {
			client.getProxy().setHost(host);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setScheme(int scheme) {
		try {
			client.getProxy().setScheme(scheme);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setUsername(String username) {
		try {
			client.getProxy().setUsername(username);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setDefaultText(String defaultText) {
		try {
			client.setDefaultText(defaultText);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void addProxy(String proxy, int port) {
		try {
			// Builds a new ProxySettings from the host and port and adds it, whereas setHost and
			// setPort edit the object from getProxy.
			client.addProxy(new ProxySettings(proxy, port));
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setAuthType(int authType) {
		try {
			// The numeric type is passed through unchanged; the String overload below maps names
			// onto these numbers.
			client.getAuth().setType(authType);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	/**
	 * Maps a name, ignoring case, to a number: BASIC 0, DIGEST 1, PROPRIETARY 2, NONE 3, NTLM 4,
	 * NEGOTIATE 5. For example, "digest" calls setAuthType(1).
	 */
	public void setAuthType(String authType) {
		try {
			if (authType == null) {
				// A null name or an unknown name raises a CompressionException here, and the catch
				// below wraps it in the same way as client errors.
				throw new CompressionException("The Enum string value can't be null.");
			}
			else if (authType.equalsIgnoreCase("BASIC")) {
				this.setAuthType(0);
			}
			else if (authType.equalsIgnoreCase("DIGEST")) {
				this.setAuthType(1);
			}
			else if (authType.equalsIgnoreCase("PROPRIETARY")) {
				this.setAuthType(2);
			}
			else if (authType.equalsIgnoreCase("NONE")) {
				this.setAuthType(3);
			}
			else if (authType.equalsIgnoreCase("NTLM")) {
				this.setAuthType(4);
			}
			else if (authType.equalsIgnoreCase("NEGOTIATE")) {
				this.setAuthType(5);
			}
			else {
				throw new CompressionException("The Enum string value '" + authType + "' is invalid.");
			}
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setAuthValue(String authValue) {
		try {
			client.getAuth().setValue(authValue);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setAuthLimit(int authLimit) {
		try {
			client.getAuth().setLimit(authLimit);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setAuthLabel(String authLabel) {
		try {
			client.getAuth().setLabel(authLabel);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setFormat(String format) {
		try {
			client.setFormat(format);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void addCertificate(String certificate) {
		try {
			// Adds a certificate built from the string, while addKeyStore adds one read from a key
			// store.
			client.addCertificate(new StoredCertificate(certificate));
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void addKeyStore(int storeFlags, String storeName, String alias, String password) {
		try {
			client.addCertificate(new StoredCertificate(storeFlags, storeName, alias, password));
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setKeyStore(int storeFlags, String storeName, String alias, String password) {
		try {
			// Unlike addKeyStore, this replaces the client's certificate through setCertificate
			// instead of adding to it.
			client.setCertificate(new StoredCertificate(storeFlags, storeName, alias, password));
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setProxyOption(int option) {
		try {
			client.setProxyOption(option);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setTimeout(int timeout) {
		try {
			client.setTimeout(timeout);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public String lookup(String url) {
		try {
			return client.lookup(url);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setQuery(String format) {
		try {
			client.setQuery(format);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void setTitle(String username) {
		try {
			client.setTitle(username);
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void clear() {
		try {
			client.clear();
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void start() {
		try {
			// Runs the client with whatever settings were applied before this call.
			client.start();
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	public void dispose() {
		try {
			// When no client exists, nothing happens and no exception is raised.
			if (client != null) {
				client.dispose();
			}
		}
		catch (CompressionException ex) {
			throw new ClientRuntimeException(ex);
		}
	}
	
	// The event handlers below forward the client events to the listener, if one is set.
	
	@Override
	public void onRowChange(String table, String action, int oid, String addOrParam, long fieldsOrObj,
			String value, String transactionId, String newRowId, String lastRowId, boolean synced, boolean prepared, int startAddr) {
		if (listener != null) {
			listener.onRowChange(table, action, oid, addOrParam, fieldsOrObj, value,
					transactionId, newRowId, lastRowId, synced, prepared, startAddr);
		}
	}

	@Override
	public void onFieldDef(String field, String type, String length, boolean key, int startPos) {
		if (listener != null) {
			listener.onFieldDef(field, type, length, key, startPos);
		}
	}

	@Override
	public void onBeginTxn(int startPos) {
		if (listener != null) {
			listener.onBeginTxn(startPos);
		}
	}

	@Override
	public void onMessage(int messageCode, String message) {
		if (listener != null) {
			listener.onMessage(messageCode, message);
		}
	}

	@Override
	public void onBulkFlags(int startPos, int rows, boolean[] state) {
		// The state array is passed as the same reference, so the listener sees the array the
		// client passed in and any changes made to it.
		if (listener != null) {
			listener.onBulkFlags(startPos, rows, state);
		}
	}
	
	@Override
	public void onNamedRef(String context, String tok, String readable, String source, String target) {
		if (listener != null) {
			listener.onNamedRef(context, tok, readable, source, target);
		}
	}

	@Override
	public void onKeyValue(int nsId, String source, String dest) {
		if (listener != null) {
			listener.onKeyValue(nsId, source, dest);
		}
	}

	@Override
	public void onWarning(String warnCode, String warnDesc) {
		if (listener != null) {
			listener.onWarning(warnCode, warnDesc);
		}
	}
	
	@Override
	public void onSimpleNotice(String message) {
		if (listener != null) {
			listener.onSimpleNotice(message);
		}
	}

	@Override
	public void onTimeRange(int startAddr, long start, long end, int flags) {
		if (listener != null) {
			listener.onTimeRange(startAddr, start, end, flags);
		}
	}
	
	@Override
	public void onBinaryChunk(byte[] raw, String charset, String pipeline, String chunk, boolean[] isLastFragment) {
		if (listener != null) {
			// The raw bytes and the flag array are forwarded by reference, not copied.
			listener.onBinaryChunk(raw, charset, pipeline, chunk, isLastFragment);
		}
	}
	
	@Override
	public void onClose(String description) {
		if (listener != null) {
			listener.onClose(description);
		}
	}

	@Override
	public void onEnd(int startPos) {
		if (listener != null) {
			listener.onEnd(startPos);
		}
	}

	@Override
	public void onPayload(int pos, long id, int length, byte[] message) {
		if (listener != null) {
			listener.onPayload(pos, id, length, message);
		}
	}
}
