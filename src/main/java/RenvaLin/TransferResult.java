package RenvaLin;

/** What a transfer of rows into a table did: the number of rows written. */
class TransferResult {
  public int rowCount;

  /** Adds the rows of another part of the transfer. */
  public void add(TransferResult other) {
    if (other != null) {
      rowCount += other.rowCount;
    }
  }
}
