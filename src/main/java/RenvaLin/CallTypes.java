package RenvaLin;

/** Kinds of calls a result source wrapper counts and logs. */
public final class CallTypes {
  public static final int CALL_DEFAULT = 0;
  public static final int CALL_TABLE_META = 1;
  public static final int CALL_TABLE_DATA = 2;

  private CallTypes() {
  }
}
