package RenvaLin;

/** The state of the writing of a sheet: finished, or cancelled. */
class SheetState {
  public volatile boolean cancelled;
  private volatile boolean finished;

  public boolean isFinished() {
    return finished;
  }

  public void setFinished(boolean finished) {
    this.finished = finished;
  }
}
