package RenvaLin;

/** An error of a DocumentParser passed through code that throws no checked parse errors. */
public class ParserRuntimeException extends RuntimeException {
  public ParserRuntimeException(CompressionException cause) {
    super(cause.getMessage(), cause);
  }
}
