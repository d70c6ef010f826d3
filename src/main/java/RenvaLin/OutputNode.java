package RenvaLin;

/**
 * The node an aggregate builds its result in for a group: the result so far, the position of the
 * row it was made for, and whether the group is done.
 */
class OutputNode extends Item {
  private final int position;
  private final boolean done;

  public OutputNode(int position, boolean done) {
    this.position = position;
    this.done = done;
  }

  public int getPosition() {
    return position;
  }

  public boolean isDone() {
    return done;
  }
}
