package RenvaLin;

/**
 * Iterates the values one value of a row holds (a delimited list): hasMore moves to the next,
 * current gives it (nullValue for none), reset starts again (and reads the row again when fetch).
 */
interface ValueIterator {
  void reset(boolean fetch) throws Exception;

  boolean hasMore() throws Exception;

  String current(String nullValue) throws Exception;

  /** Whether the values are split by the delimiter given. */
  boolean hasDelimiter(ScalarExpression delimiter);
}
