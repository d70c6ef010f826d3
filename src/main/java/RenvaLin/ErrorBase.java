package RenvaLin;

/** Base of the error data objects; the type says which kind of error record an object is. */
public abstract class ErrorBase {
  protected final int type;

  protected ErrorBase(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
