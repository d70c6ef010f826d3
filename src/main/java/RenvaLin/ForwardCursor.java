package RenvaLin;

/**
 * A cursor that reads its rows only forward, as the source gives them: next2 moves to the next row,
 * hasMore tells whether the source has rows not read yet.
 */
interface ForwardCursor {
  boolean next2() throws Exception;

  boolean hasMore();
}
