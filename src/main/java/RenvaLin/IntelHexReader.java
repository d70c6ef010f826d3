package RenvaLin;

/**
 * Reads Intel HEX text for EngineWrapper. Each data record is reported to the listener with
 * onData (its address, byte count, the bits used in its last byte and its bits, most significant
 * first); lines that are not records go to onText; with Verbose the start address and the end
 * of file are reported with onMessage(1, ...), with Debug every record with onMessage(2, ...).
 * evaluate returns the data bytes read, as hexadecimal text.
 */
public class IntelHexReader {
  public boolean initializing = false;

  private final ByteSink2 listener;
  private final Object source;
  private boolean debug;
  private boolean verbose;

  public IntelHexReader(ByteSink2 listener, Object source) {
    this.listener = listener;
    this.source = source;
  }

  /** The object reported as the source of the events. */
  public Object getSource() {
    return source;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  public boolean getDebug() {
    return debug;
  }

  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  public boolean getVerbose() {
    return verbose;
  }

  public String evaluate(String text) throws CompressionException {
    StringBuilder out = new StringBuilder();
    long base = 0;
    boolean ended = false;
    String[] lines = (text == null ? "" : text).split("\r\n|\r|\n");
    for (int n = 0; n < lines.length; n++) {
      String line = lines[n].trim();
      if (line.length() == 0) continue;
      if (line.charAt(0) != ':') {
        listener.onText(line);
        continue;
      }
      if (ended) throw new CompressionException(1, "Line " + (n + 1) + ": record after the end of file record.");
      byte[] rec = parseRecord(line, n + 1);
      int count = rec[0] & 0xFF;
      int offset = ((rec[1] & 0xFF) << 8) | (rec[2] & 0xFF);
      int type = rec[3] & 0xFF;
      if (debug) listener.onMessage(2, "Line " + (n + 1) + ": record type " + type + ", " + count + " bytes at offset " + offset + ".");
      switch (type) {
        case 0:
          boolean[] bits = new boolean[count * 8];
          for (int i = 0; i < count; i++) {
            int b = rec[4 + i] & 0xFF;
            out.append(String.format("%02X", b));
            for (int j = 0; j < 8; j++) bits[i * 8 + j] = ((b >> (7 - j)) & 1) != 0;
          }
          listener.onData(base + offset, count, 8, bits);
          break;
        case 1:
          ended = true;
          if (verbose) listener.onMessage(1, "End of file.");
          break;
        case 2:
          base = (long)field(rec, count, 2, n + 1) << 4;
          break;
        case 4:
          base = (long)field(rec, count, 2, n + 1) << 16;
          break;
        case 3:
        case 5:
          long start = field(rec, count, 4, n + 1) & 0xFFFFFFFFL;
          if (verbose) listener.onMessage(1, "Start address: " + String.format("%08X", start));
          break;
        default:
          throw new CompressionException(3, "Line " + (n + 1) + ": unknown record type " + type + ".");
      }
    }
    return out.toString();
  }

  /** The bytes of a record (count, address, type, data), its length and checksum checked. */
  private static byte[] parseRecord(String line, int n) throws CompressionException {
    byte[] rec;
    try {
      rec = java.util.HexFormat.of().parseHex(line.substring(1));
    } catch (RuntimeException e) {
      throw new CompressionException(1, "Line " + n + ": invalid hexadecimal digits.");
    }
    if (rec.length < 5 || rec.length != (rec[0] & 0xFF) + 5)
      throw new CompressionException(1, "Line " + n + ": invalid record length.");
    int sum = 0;
    for (byte b : rec) sum += b & 0xFF;
    if ((sum & 0xFF) != 0)
      throw new CompressionException(2, "Line " + n + ": checksum mismatch.");
    return rec;
  }

  private static int field(byte[] rec, int count, int size, int n) throws CompressionException {
    if (count != size) throw new CompressionException(1, "Line " + n + ": invalid record length.");
    int v = 0;
    for (int i = 0; i < size; i++) v = (v << 8) | (rec[4 + i] & 0xFF);
    return v;
  }
}
