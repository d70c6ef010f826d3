package RenvaLin;

/** A failure of a network component, with its numeric code; unchecked, as components throw it from setters. */
public class ComponentException extends RuntimeException {
  private final int code;

  public ComponentException(int code, String message) {
    super(message);
    this.code = code;
  }

  /** Wraps another exception, keeping its code (when it has one) and its message. */
  public ComponentException(Exception cause) {
    super(CompressionException.messageOf(cause), cause);
    this.code = CompressionException.codeOf(cause);
  }

  public int getCode() {
    return code;
  }
}
