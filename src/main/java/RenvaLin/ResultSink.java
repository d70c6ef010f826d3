package RenvaLin;

/** Takes decoded response text. */
public interface ResultSink {
  void write(char[] chars, int offset, int length) throws Exception;
}
