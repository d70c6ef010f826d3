package RenvaLin;

/**
 * The base of the handlers that turn the resource events of a WebDAV or SharePoint listing into
 * directory entries for the listener; a handler forwards them only while it is active.
 */
abstract class ListingHandler {
  protected final TaskContext exec;
  protected EntryListener listener;

  protected ListingHandler(TaskContext exec) {
    this.exec = exec;
  }

  public void setListener(EntryListener listener) {
    this.listener = listener;
  }

  /** Whether the listing this handler serves is still going on. */
  protected abstract boolean isActive();
}
