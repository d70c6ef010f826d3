package RenvaLin;

/** A folder listing in progress: the folder's path, whether it has ended, and whether it was cancelled. */
class ListingSource {
  private final String path;
  private volatile boolean done;
  public volatile boolean cancelled;

  ListingSource(String path) {
    this.path = path == null ? "" : path;
  }

  public String getPath() {
    return path;
  }

  public boolean isDone() {
    return done;
  }

  public void setDone(boolean done) {
    this.done = done;
  }
}
