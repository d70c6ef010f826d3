package RenvaLin;

/** Lets a caller stop the work of a request; the work checks isCancelled(). */
public class CancellationToken {
  private volatile boolean cancelled;

  public void cancel() {
    cancelled = true;
  }

  public boolean isCancelled() {
    return cancelled;
  }
}
