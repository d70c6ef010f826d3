package RenvaLin;

/** What the tasks of one pool share: its name and whether its work was cancelled. */
public class TaskContext {
  private final String name;
  private volatile boolean cancelled;

  public TaskContext(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void cancel() {
    cancelled = true;
  }
}
