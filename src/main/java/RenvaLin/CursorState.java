package RenvaLin;

/**
 * The position of a cursor over the records of a node state.
 */
public class CursorState {
  private int position = -1;

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }
}
