package RenvaLin;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The context an operation runs in. It holds the objects of the request
 * ("connection", "query", ...), the operation's input item, and the output
 * record the operation fills with setValue and pushes with flush.
 * <p>
 * A nested operation (execute with a handler) shares the output record of the
 * context that runs it: each record it pushes goes to the handler, which may
 * add attributes and push it on through its own context. Records pushed at
 * the top go to the listeners of the request's events.
 */
public class Connection2 implements InfoRequest {
  private final Connection2 parent;
  private final Hashtable<String, Object> attributes;
  private final AttributeReader properties;
  private final RequestHandler handler;
  private final Vector<RequestHandler> listeners;
  private AttributeReader output = new AttributeReader();
  private ResultColumns columns;

  public Connection2() {
    this(null, new AttributeReader(), null);
  }

  public Connection2(AttributeReader properties) {
    this(null, properties, null);
  }

  private Connection2(Connection2 parent, AttributeReader properties, RequestHandler handler) {
    this.parent = parent;
    this.properties = properties == null ? new AttributeReader() : properties;
    this.handler = handler;
    this.attributes = parent == null ? new Hashtable<String, Object>() : parent.attributes;
    this.listeners = parent == null ? new Vector<RequestHandler>() : null;
  }

  private Connection2 root() {
    Connection2 c = this;
    while (c.parent != null) {
      c = c.parent;
    }
    return c;
  }

  private static final java.util.concurrent.atomic.AtomicLong lastId = new java.util.concurrent.atomic.AtomicLong();
  private final String id = "req" + lastId.incrementAndGet();

  /** The id of the request (the same for the contexts of its nested operations). */
  public String getId() {
    return root().id;
  }

  // ---- objects of the request

  /** An object of the request, such as "connection" or "query"; null when unset. */
  public Object getAttribute(String name) {
    return attributes.get(name.toLowerCase());
  }

  public void setAttribute(String name, Object value) {
    if (value == null) {
      attributes.remove(name.toLowerCase());
    } else {
      attributes.put(name.toLowerCase(), value);
    }
  }

  private boolean skipped;

  /** Tells the reader that made this context's record (a streaming parser) not to keep the record. */
  public void skipElement() {
    skipped = true;
  }

  public boolean isSkipped() {
    return skipped;
  }

  /** The connection string of the request's connection, "" when the request has none. */
  public String getConnectionString() {
    Object c = getAttribute("connection");
    return c instanceof ConnectionBase ? ((ConnectionBase) c).getConnectionString() : "";
  }

  /** The log of the request's connection (its Logfile), or null. */
  public LogWriter getLogger() {
    Object c = getAttribute("connection");
    return c instanceof ConnectionBase ? ((ConnectionBase) c).getLogWriter() : null;
  }

  /** Writes a successful sign-in (what signed in, and as whom when known) to the connection's log. */
  public void logAuthentication(String what, String user) {
    LogWriter log = getLogger();
    if (log != null) {
      log.write(2, "Authentication", what + " succeeded" + (StringUtil.isEmpty(user) ? "." : " for " + user + "."));
    }
  }

  // ---- input

  /** The input item of the operation. */
  public AttributeReader getProperties() {
    return properties;
  }

  /** An input attribute of the operation. */
  public String getProperty(String name) {
    return properties.get(name);
  }

  public String getIndexedProperty(String name, int index) {
    return properties.get(name, index);
  }

  public int getPropertyCount(String name) {
    return properties.count(name);
  }

  // ---- output

  /** The record being written; nested operations share it with the context that runs them. */
  public AttributeReader getOutput() {
    return root().output;
  }

  public void setValue(String name, String value) {
    getOutput().set(name, value);
  }

  public void setValue(String name, String value, int index) {
    getOutput().set(name, value, index);
  }

  /** Starts a new output record: values set since the last push are dropped. */
  public void beginScope() {
    Connection2 top = root();
    if (!top.output.isEmpty()) {
      top.output = new AttributeReader();
    }
  }

  /** Pushes the output record to the handler of this context (or to the listeners at the top) and starts a new one. */
  public void flush() throws ProviderException {
    Connection2 top = root();
    AttributeReader record = top.output;
    if (handler != null) {
      handler.onRecord(record);
    } else if (parent == null) {
      for (RequestHandler l : listeners) {
        l.onRecord(record);
      }
    }
    if (top.output == record) {
      top.output = new AttributeReader();
    }
  }

  /** Ends a part of the output (status is for the log): pushes the record being filled, if any values were set. */
  public void complete(String status) throws ProviderException {
    if (!getOutput().isEmpty()) {
      flush();
    }
  }

  /** Ends the output of an operation that changed a workbook: logs what it did and pushes the record. */
  public void addResult(String title, String description) throws ProviderException {
    Object connection = getAttribute("connection");
    if (connection instanceof ConnectionBase) {
      ((ConnectionBase) connection).reportProgress("result", title + ": " + description);
    }
    flush();
  }

  /** The columnar output of the request (see ResultColumns). */
  public ResultColumns getColumns() {
    Connection2 top = root();
    if (top.columns == null) {
      top.columns = new ResultColumns(top);
    }
    return top.columns;
  }

  // ---- events

  @Override
  public InfoRequest getEvents() {
    return root();
  }

  @Override
  public void addListener(RequestHandler listener) {
    root().listeners.add(listener);
  }

  // ---- nested operations

  /** A context for work on behalf of this one with its own input; it shares the request's objects, and records it pushes are dropped. */
  public Connection2 derive(AttributeReader properties) {
    return new Connection2(this, properties, null);
  }

  /** Runs an operation with the given input; the records it pushes are dropped. */
  public void execute(LicenseTask operation, AttributeReader input) throws ProviderException {
    runIn(operation, new Connection2(this, input, null));
  }

  /** Runs an operation with the given input; each record it pushes goes to the handler. */
  public void execute(LicenseTask operation, AttributeReader input, RequestHandler handler) throws ProviderException {
    runIn(operation, new Connection2(this, input, handler == null ? NO_HANDLER : handler));
  }

  /** Runs an operation at the top of this request. */
  public void execute(LicenseTask operation) throws ProviderException {
    runIn(operation, this);
  }

  private static void runIn(LicenseTask operation, Connection2 context) throws ProviderException {
    try {
      operation.execute(context);
    } catch (ProviderException e) {
      throw e;
    } catch (ConfigException e) {
      throw new ProviderException(e.getName(), e.getMessage(), e);
    }
  }

  private static final RequestHandler NO_HANDLER = new RequestHandler() {
    @Override
    public void onRecord(AttributeReader attributes) {
    }
  };
}
