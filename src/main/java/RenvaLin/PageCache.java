package RenvaLin;

import java.util.LinkedList;

/**
 * The pages a fetching thread has read and the reader has not yet taken: at
 * most maxPages of them; addPage waits while the cache is full, takePage
 * while it is empty and the fetching has not finished.
 */
class PageCache {
  private final int maxPages;
  private final ConnectionBase options;
  private final LinkedList<Page> pages = new LinkedList<Page>();
  private String[] columns = new String[0];
  private int pageSize;
  private boolean finished;

  public PageCache(int maxPages, ConnectionBase options) {
    this.maxPages = maxPages <= 0 ? 1 : maxPages;
    this.options = options;
  }

  /** Sets the size of a page (in values) and the columns of its rows. */
  public synchronized void configure(int pageSize, String[] columns) {
    this.pageSize = pageSize;
    this.columns = columns == null ? new String[0] : columns;
  }

  public synchronized String[] getColumns() {
    return columns;
  }

  public synchronized int getPageSize() {
    return pageSize;
  }

  /** A new empty page for the columns. */
  public synchronized Page newPage() {
    return new Page(columns.length);
  }

  /** Adds a page read, waiting while the cache is full. */
  public synchronized void addPage(Page page) throws ProviderException {
    while (pages.size() >= maxPages && !finished) {
      try {
        wait();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new ProviderException("PageCache", "The fetching of pages was interrupted.", e);
      }
    }
    pages.add(page);
    notifyAll();
  }

  /** Marks the end of the fetching: no page will be added. */
  public synchronized void finish() {
    finished = true;
    notifyAll();
  }

  public synchronized boolean isFinished() {
    return finished;
  }

  /** The next page, waiting for it while the fetching goes on; null once all are taken. */
  public synchronized Page takePage() throws InterruptedException {
    while (pages.isEmpty() && !finished) {
      wait();
    }
    Page page = pages.isEmpty() ? null : pages.removeFirst();
    notifyAll();
    return page;
  }
}
