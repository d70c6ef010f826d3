package RenvaLin;

/**
 * A cursor that reads its rows only forward, as the source gives them: moveNext moves to the next row,
 * hasMore tells whether the source has rows not read yet.
 */
interface ForwardCursor {
  boolean moveNext() throws Exception;

  boolean hasMore();
}
