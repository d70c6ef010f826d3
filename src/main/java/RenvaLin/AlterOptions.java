package RenvaLin;

/**
 * What a schema alteration of a target table may do, as flags: 1 alter the table, 2 add the
 * missing columns, 16 widen a column, 32 change a column's data type.
 */
public class AlterOptions {
  public static final int ALTER = 1;
  public static final int ADD_COLUMNS = 2;
  public static final int ALTER_SIZE = 16;
  public static final int ALTER_TYPE = 32;
  public int flags;

  public AlterOptions(int flags) {
    this.flags = flags;
  }

  public AlterOptions copy() {
    return new AlterOptions(flags);
  }

  /** Whether all the bits of the flag are set. */
  public boolean isSet(int flag) {
    return (flags & flag) == flag;
  }

  /** Whether any bit of the flag is set. */
  public boolean has(int flag) {
    return (flags & flag) != 0;
  }
}
