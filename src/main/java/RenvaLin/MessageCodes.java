package RenvaLin;

/** The codes of the messages providers log, with the source that logs them. */
public enum MessageCodes {
  ALTER_COLUMN, ALTER_TABLE, CREATE_TABLE, DROP_TABLE, TRANSFER;

  /** The code as it is logged: source:CODE. */
  public String withSource(String source) {
    return StringUtil.isEmpty(source) ? name() : source + ":" + name();
  }
}
