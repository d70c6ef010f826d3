package RenvaLin;

import java.math.BigDecimal;
import java.nio.charset.Charset;

/**
 * A value of MySQL's binary JSON. Scalars hold their value; an object or array holds where it starts
 * in the buffer, its size, element count and entry width, and reads its keys and elements when asked.
 */
class JsonbValue {
  private final JsonbType type;
  private long number;
  private int width;
  private double doubleValue;
  private byte[] bytes;
  private int opaqueType;
  private JsonbBuffer buffer;
  private int start;
  private int length;
  private int count;
  private boolean large;

  /** A literal: null, true or false. */
  public JsonbValue(JsonbType type) {
    this.type = type;
  }

  public JsonbValue(JsonbType type, short value) {
    this(type, value, 2);
  }

  public JsonbValue(JsonbType type, int value) {
    this(type, value, 4);
  }

  public JsonbValue(JsonbType type, long value) {
    this(type, value, 8);
  }

  private JsonbValue(JsonbType type, long value, int width) {
    this.type = type;
    this.number = value;
    this.width = width;
  }

  public JsonbValue(double value) {
    this.type = JsonbType.DOUBLE;
    this.doubleValue = value;
  }

  /** A string: the bytes of the given length at the buffer's position. */
  public JsonbValue(JsonbBuffer buffer, int length) {
    this.type = JsonbType.STRING;
    this.bytes = buffer.readBytes(length);
  }

  /** Opaque data of a MySQL column type (DECIMAL, DATE, TIME, DATETIME ...). */
  public JsonbValue(byte opaqueType, JsonbBuffer buffer, int length) {
    this.type = JsonbType.OPAQUE;
    this.opaqueType = opaqueType & 0xFF;
    this.bytes = buffer.readBytes(length);
  }

  /** An object or array that starts at the buffer's position. */
  public JsonbValue(JsonbType type, JsonbBuffer buffer, int length, int count, boolean large) {
    this.type = type;
    this.buffer = buffer;
    this.start = buffer.getPosition();
    this.length = length;
    this.count = count;
    this.large = large;
  }

  public JsonbType getType() {
    return type;
  }

  /** The number of members of an object or elements of an array. */
  public int getCount() {
    return count;
  }

  /** The integer as decimal text (unsigned types read as unsigned). */
  public String getNumberText() {
    if (type == JsonbType.UINT) {
      if (width == 8) {
        return Long.toUnsignedString(number);
      }
      return Long.toString(number & (width == 2 ? 0xFFFFL : 0xFFFFFFFFL));
    }
    return Long.toString(number);
  }

  public double getDouble() {
    return doubleValue;
  }

  public String getString(Charset charset) {
    return new String(bytes, charset);
  }

  public int getOpaqueType() {
    return opaqueType;
  }

  public byte[] getBytes() {
    return bytes;
  }

  private int countWidth() {
    return JsonbDecoder.countWidth(large);
  }

  /** The key of the member at the index of an object. */
  public String getKey(int index, Charset charset) throws Exception {
    int entry = start + 2 * countWidth() + index * JsonbDecoder.keyEntrySize(large);
    buffer.setPosition(entry);
    int keyOffset = JsonbDecoder.readCount(buffer, large);
    int keyLength = buffer.readInt16() & 0xFFFF;
    if (keyOffset + keyLength > length) {
      throw new Exception("JSON wrapper: Invalid JSON object key.");
    }
    buffer.setPosition(start + keyOffset);
    return new String(buffer.readBytes(keyLength), charset);
  }

  /** The value of the member or element at the index. */
  public JsonbValue getElement(int index) throws Exception {
    int entry = start + 2 * countWidth() + (type == JsonbType.OBJECT ? count * JsonbDecoder.keyEntrySize(large) : 0)
        + index * JsonbDecoder.valueEntrySize(large);
    buffer.setPosition(entry);
    byte elementType = buffer.readByte();
    if (isInlined(elementType)) {
      return JsonbDecoder.readScalar(elementType, buffer, countWidth());
    }
    int offset = JsonbDecoder.readCount(buffer, large);
    if (offset < 0 || offset >= length) {
      throw new Exception("JSON wrapper: Invalid JSON value offset.");
    }
    buffer.setPosition(start + offset);
    JsonbDecoder.offsets.add(start + offset);
    JsonbDecoder.index = JsonbDecoder.offsets.size() - 1;
    return JsonbDecoder.readValue(elementType, buffer, length - offset);
  }

  /** Literals and 16-bit integers are kept in the value entry, and 32-bit integers too in the large format. */
  private boolean isInlined(byte elementType) {
    return elementType == 4 || elementType == 5 || elementType == 6 || (large && (elementType == 7 || elementType == 8));
  }

  /** The opaque data as MySQL writes it in JSON text: decimals as numbers, dates and times as strings. */
  public String getOpaqueText() {
    switch (opaqueType) {
      case 246:
        return decodeDecimal(bytes);
      case 10:
      case 12:
      case 7:
        return decodeDateTime(new PacketReader(bytes).readLong(), opaqueType == 10);
      case 11:
        return decodeTime(new PacketReader(bytes).readLong());
      default:
        return null;
    }
  }

  private static String decodeDateTime(long packed, boolean dateOnly) {
    long v = Math.abs(packed);
    long micros = v % (1L << 24);
    long ymdhms = v >> 24;
    long ymd = ymdhms >> 17;
    long ym = ymd >> 5;
    long hms = ymdhms % (1L << 17);
    String date = String.format("%04d-%02d-%02d", ym / 13, ym % 13, ymd % 32);
    if (dateOnly) {
      return date;
    }
    return date + String.format(" %02d:%02d:%02d.%06d", hms >> 12, (hms >> 6) % 64, hms % 64, micros);
  }

  private static String decodeTime(long packed) {
    long v = Math.abs(packed);
    long hms = v >> 24;
    return (packed < 0 ? "-" : "")
        + String.format("%02d:%02d:%02d.%06d", (hms >> 12) % (1L << 10), (hms >> 6) % 64, hms % 64, v % (1L << 24));
  }

  private static final int[] DIGIT_BYTES = { 0, 1, 1, 2, 2, 3, 3, 4, 4, 4 };

  /** MySQL's binary DECIMAL: precision and scale bytes, then groups of nine digits in four bytes. */
  static String decodeDecimal(byte[] b) {
    int precision = b[0] & 0xFF;
    int scale = b[1] & 0xFF;
    int integers = precision - scale;
    byte[] d = new byte[b.length - 2];
    System.arraycopy(b, 2, d, 0, d.length);
    boolean negative = (d[0] & 0x80) == 0;
    d[0] ^= (byte) 0x80;
    if (negative) {
      for (int i = 0; i < d.length; i++) {
        d[i] = (byte) ~d[i];
      }
    }
    StringBuilder text = new StringBuilder(negative ? "-" : "");
    int pos = 0;
    int lead = DIGIT_BYTES[integers % 9];
    if (lead > 0) {
      text.append(StringUtil2.readLong(d, pos, lead));
      pos += lead;
    }
    for (int i = 0; i < integers / 9; i++, pos += 4) {
      text.append(String.format("%09d", StringUtil2.readLong(d, pos, 4)));
    }
    text.append('.');
    for (int i = 0; i < scale / 9; i++, pos += 4) {
      text.append(String.format("%09d", StringUtil2.readLong(d, pos, 4)));
    }
    int trail = scale % 9;
    if (trail > 0) {
      String digits = Long.toString(StringUtil2.readLong(d, pos, DIGIT_BYTES[trail]));
      text.append("000000000".substring(0, trail - digits.length())).append(digits);
    }
    String s = text.toString();
    if (s.endsWith(".")) {
      s = s + "0";
    }
    return new BigDecimal(s.equals("-.0") || s.equals(".0") ? "0" : s.startsWith("-.") ? "-0" + s.substring(1)
        : s.startsWith(".") ? "0" + s : s).toPlainString();
  }
}
