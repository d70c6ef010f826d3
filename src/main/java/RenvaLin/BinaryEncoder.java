package RenvaLin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

/**
 * Encodes a binary value for a MySQL-protocol result column of the given MySQL type as the
 * length-encoded string a row carries it in: BIT(n) as its (n + 7) / 8 bytes, BINARY(n) (type 254)
 * padded with zero bytes to n, a DECIMAL (0, 246) given as text rounded to the column's scale, any
 * other type (BLOB, VARCHAR ...) as it is; with hex, the bytes as upper-case hexadecimal digits.
 */
final class BinaryEncoder {
  private BinaryEncoder() {
  }

  public static byte[] encode(int mysqlType, BinaryStream source, boolean hex, int precision, int scale) throws Exception {
    byte[] value = source.readAll();
    switch (mysqlType) {
      case 16:
        value = bits(value, precision);
        break;
      case 254:
        if (precision > value.length) {
          value = java.util.Arrays.copyOf(value, precision);
        }
        break;
      case 0:
      case 246:
        value = decimal(value, scale);
        break;
      default:
        break;
    }
    if (hex) {
      value = StringUtil2.toHex(value).toUpperCase().getBytes(StandardCharsets.US_ASCII);
    }
    PacketWriter out = new PacketWriter(value.length + 9);
    out.writeLengthEncodedInt(value.length);
    out.writeBytes(value);
    return out.toByteArray();
  }

  private static byte[] bits(byte[] value, int precision) throws ProviderException {
    if (precision <= 0) {
      return value;
    }
    int size = (precision + 7) / 8;
    int skip = Math.max(0, value.length - size);
    for (int i = 0; i < skip; i++) {
      if (value[i] != 0) {
        throw new ProviderException("Encoding", Messages.format("The value of {0} bytes does not fit BIT({1}).",
            Integer.valueOf(value.length), Integer.valueOf(precision)));
      }
    }
    byte[] bits = new byte[size];
    int n = value.length - skip;
    System.arraycopy(value, skip, bits, size - n, n);
    return bits;
  }

  private static byte[] decimal(byte[] value, int scale) throws ProviderException {
    String text = new String(value, StandardCharsets.US_ASCII).trim();
    try {
      BigDecimal number = new BigDecimal(text);
      if (scale >= 0) {
        number = number.setScale(scale, RoundingMode.HALF_UP);
      }
      return number.toPlainString().getBytes(StandardCharsets.US_ASCII);
    } catch (NumberFormatException e) {
      throw new ProviderException("Encoding", Messages.format("The value '{0}' is not a decimal number.", text));
    }
  }
}
