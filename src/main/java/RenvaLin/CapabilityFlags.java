package RenvaLin;

/**
 * The capabilities a MySQL client and server agreed on at the handshake (the CLIENT_* flags): what
 * the packets of the session may carry and how they are laid out.
 */
class CapabilityFlags {
  public static final int CLIENT_LONG_PASSWORD = 1;
  public static final int CLIENT_FOUND_ROWS = 2;
  public static final int CLIENT_LONG_FLAG = 4;
  public static final int CLIENT_CONNECT_WITH_DB = 8;
  public static final int CLIENT_NO_SCHEMA = 16;
  public static final int CLIENT_ODBC = 64;
  public static final int CLIENT_IGNORE_SPACE = 256;
  public static final int CLIENT_PROTOCOL_41 = 512;
  public static final int CLIENT_INTERACTIVE = 1024;
  public static final int CLIENT_SSL = 2048;
  public static final int CLIENT_TRANSACTIONS = 8192;
  public static final int CLIENT_SECURE_CONNECTION = 32768;
  public static final int CLIENT_MULTI_STATEMENTS = 1 << 16;
  public static final int CLIENT_MULTI_RESULTS = 1 << 17;
  public static final int CLIENT_PS_MULTI_RESULTS = 1 << 18;
  public static final int CLIENT_PLUGIN_AUTH = 1 << 19;
  public static final int CLIENT_CONNECT_ATTRS = 1 << 20;
  public static final int CLIENT_PLUGIN_AUTH_LENENC_CLIENT_DATA = 1 << 21;
  public static final int CLIENT_DEPRECATE_EOF = 1 << 24;

  /** What this server offers. */
  public static final int SERVER_CAPABILITIES = CLIENT_LONG_PASSWORD | CLIENT_FOUND_ROWS | CLIENT_LONG_FLAG
      | CLIENT_CONNECT_WITH_DB | CLIENT_NO_SCHEMA | CLIENT_ODBC | CLIENT_IGNORE_SPACE | CLIENT_PROTOCOL_41
      | CLIENT_INTERACTIVE | CLIENT_TRANSACTIONS | CLIENT_SECURE_CONNECTION | CLIENT_MULTI_STATEMENTS
      | CLIENT_MULTI_RESULTS | CLIENT_PS_MULTI_RESULTS | CLIENT_PLUGIN_AUTH | CLIENT_CONNECT_ATTRS
      | CLIENT_PLUGIN_AUTH_LENENC_CLIENT_DATA;

  private int flags;

  public CapabilityFlags(int flags) {
    this.flags = flags;
  }

  /** Keeps the flags both sides have: the server's offer and the client's answer. */
  public void agree(int clientFlags) {
    flags &= clientFlags;
  }

  public int getFlags() {
    return flags;
  }

  public boolean has(int flag) {
    return (flags & flag) != 0;
  }
}
