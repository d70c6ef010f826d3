package RenvaLin;

import java.nio.charset.Charset;

/**
 * A command packet a client sent: the command byte, then its arguments: text (COM_QUERY,
 * COM_INIT_DB, COM_FIELD_LIST) or a statement id and the bytes after it (COM_STMT_*).
 */
final class CommandPacket {
  private final byte[] data;
  private final Charset charset;

  public CommandPacket(byte[] data, Charset charset) {
    this.data = data;
    this.charset = charset;
  }

  public int getCommand() {
    return data.length == 0 ? -1 : data[0] & 0xFF;
  }

  /** The bytes after the command byte, as text of the session's charset. */
  public String getText() {
    return data.length <= 1 ? "" : new String(data, 1, data.length - 1, charset);
  }

  /** The statement id of a COM_STMT_* command. */
  public long getStatementId() {
    return data.length < 5 ? -1 : new PacketReader(data, 1, 4).readInt() & 0xFFFFFFFFL;
  }

  /** The bytes after the statement id of a COM_STMT_* command. */
  public byte[] getPayload() {
    if (data.length <= 5) {
      return new byte[0];
    }
    byte[] b = new byte[data.length - 5];
    System.arraycopy(data, 5, b, 0, b.length);
    return b;
  }

  /** The whole packet. */
  public byte[] getData() {
    return data;
  }

  /** The name of the command byte (COM_QUERY ...). */
  public static String nameOf(int command) {
    CommandType2 type = CommandType2.of(command);
    return type == null ? "COM_UNKNOWN(" + command + ")" : type.name();
  }
}
