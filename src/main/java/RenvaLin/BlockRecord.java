package RenvaLin;

/**
 * A record of a block of a node state: its position among the records.
 */
public class BlockRecord {
  private final int index;

  public BlockRecord(int index) {
    this.index = index;
  }

  /** The position of the record, or defaultValue when it is not known (negative). */
  public int getIndex(int defaultValue) {
    return index >= 0 ? index : defaultValue;
  }
}
