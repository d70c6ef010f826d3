package RenvaLin;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * A result read page by page from a source that gives the rows of a request in
 * pages: each page names the next (rows@next), whose token is queued until it
 * is fetched.
 */
abstract class AbstractPagedResult {
  protected final ResponseProvider responseProvider;
  protected final ConnectionBase options;
  protected final Connection2 connection;
  protected final Hashtable properties;
  protected final Row row;
  protected final Selector session;
  protected final Object factory;
  protected final int columnCount;
  protected final LinkedList<String> tokenQueue = new LinkedList<String>();
  protected long lastFetchTime;
  protected int rowCount;
  protected Exception suppressedException;
  private boolean closed;

  protected AbstractPagedResult(ResponseProvider responseProvider, ConnectionBase options, Connection2 connection,
      Hashtable properties, Row row, Selector session, Object factory, int columnCount) throws ProviderException {
    if (responseProvider == null) {
      throw new ProviderException("PagedResult", "The paged result has no provider of pages.");
    }
    this.responseProvider = responseProvider;
    this.options = options;
    this.connection = connection;
    this.properties = properties == null ? new Hashtable() : properties;
    this.row = row;
    this.session = session;
    this.factory = factory;
    this.columnCount = columnCount;
  }

  /** Whether a page remains to fetch. */
  public boolean hasNext() throws Exception {
    return !closed && !tokenQueue.isEmpty();
  }

  /** The token of the page to fetch next, or null. */
  public String getCurrentToken() throws Exception {
    return tokenQueue.isEmpty() ? null : tokenQueue.getFirst();
  }

  /** Queues the token of a page to fetch. */
  public void addToken(String token) {
    if (!StringUtil.isEmpty(token)) {
      tokenQueue.add(token);
    }
  }

  /** Fetches the next page: the first, or the one of the first queued token. */
  protected List<AttributeReader> fetch() throws Exception {
    Hashtable props = properties;
    if (!tokenQueue.isEmpty()) {
      props = copyProperties(properties);
      props.put("rows@next", tokenQueue.removeFirst());
    }
    ResultProvider provider = responseProvider.createProvider(connection, row, props);
    configureProvider(options, provider);
    List<AttributeReader> rows = provider.fetchResults();
    rowCount += rows.size();
    lastFetchTime = System.currentTimeMillis();
    if (rows.size() > 0) {
      addToken(rows.get(rows.size() - 1).get("rows@next"));
    }
    return rows;
  }

  /** Prepares a provider of pages before it fetches. */
  protected void configureProvider(ConnectionBase options, ResultProvider provider) throws Exception {
    provider.initialize();
  }

  /** A copy of request properties, to change for one page. */
  @SuppressWarnings("unchecked")
  protected static Hashtable copyProperties(Hashtable properties) {
    return properties == null ? new Hashtable() : new Hashtable(properties);
  }

  public int getRowCount() {
    return rowCount;
  }

  /** An error of the fetching that was not thrown (a page key not found, when allowed). */
  public Exception getSuppressedException() {
    return suppressedException;
  }

  public boolean isClosed() {
    return closed;
  }

  public void close() throws Exception {
    closed = true;
    tokenQueue.clear();
  }
}
