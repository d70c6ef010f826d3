package RenvaLin;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Types;
import java.util.Vector;

/**
 * Encodes the packets of MySQL result sets and replies: column count, column definitions, text and
 * binary rows, EOF, OK and ERR. Each encoder writes the payload into the buffer given and returns
 * the framed packet of the sequence id.
 */
final class PacketEncoder {
  /** The largest payload of one packet; a longer one continues in the next packet. */
  public static final int DEFAULT_PACKET_SIZE = 0xFFFFFF;
  public static final int SERVER_STATUS_AUTOCOMMIT = 0x0002;
  public static final int SERVER_MORE_RESULTS_EXISTS = 0x0008;
  /** utf8mb4_general_ci and binary, the collations of text and of other columns. */
  public static final int COLLATION_UTF8MB4 = 45;
  public static final int COLLATION_BINARY = 63;

  private PacketEncoder() {
  }

  /** The column count that starts a result set; metadataFollows is MariaDB's flag, null when not agreed. */
  public static byte[] encodeColumnCount(PacketWriter buffer, int sequenceId, int count, Boolean metadataFollows) {
    buffer.reset();
    buffer.writeLengthEncodedInt(count);
    if (metadataFollows != null) {
      buffer.writeByte(metadataFollows ? 1 : 0);
    }
    return buffer.toPacket(sequenceId);
  }

  /** A column definition (ColumnDefinition41); COM_FIELD_LIST adds the default value (NULL). */
  public static byte[] encodeColumnDefinition(PacketWriter buffer, int sequenceId, ColumnInfo column, String tableName,
      boolean withDefault, Charset charset) {
    buffer.reset();
    String table = tableName == null ? "" : tableName;
    String name = StringUtil.isEmpty(column.getLabel()) ? column.getName() : column.getLabel();
    int mysqlType = MysqlTypeCodec.toMysqlTypeCode(column.getType());
    PacketStrings.writeLengthEncodedString(buffer, "def", charset);
    PacketStrings.writeLengthEncodedString(buffer, column.getSchema() == null ? "" : column.getSchema(), charset);
    PacketStrings.writeLengthEncodedString(buffer, table, charset);
    PacketStrings.writeLengthEncodedString(buffer,
        StringUtil.isEmpty(column.getBaseTableName()) ? table : column.getBaseTableName(), charset);
    PacketStrings.writeLengthEncodedString(buffer, name == null ? "" : name, charset);
    PacketStrings.writeLengthEncodedString(buffer,
        StringUtil.isEmpty(column.getBaseColumnName()) ? (name == null ? "" : name) : column.getBaseColumnName(), charset);
    buffer.writeLengthEncodedInt(0x0c);
    boolean text = isText(mysqlType);
    buffer.writeShort(text ? COLLATION_UTF8MB4 : COLLATION_BINARY);
    long length = Math.max(column.getLength(), column.getDisplaySize());
    buffer.writeInt((int) Math.min(0xFFFFFFFFL, Math.max(0, text ? length * 4 : length)));
    buffer.writeByte(mysqlType);
    buffer.writeShort(flags(column, mysqlType));
    buffer.writeByte(decimals(column, mysqlType));
    buffer.writeShort(0);
    if (withDefault) {
      buffer.writeByte(0xFB);
    }
    return buffer.toPacket(sequenceId);
  }

  /**
   * The definition of a prepared statement's parameter or column as the registry describes it: its
   * field name, MySQL type code, length, flags and decimals.
   */
  public static byte[] encodeParameterDefinition(PacketWriter buffer, int sequenceId, ParameterInfo p, Charset charset) {
    buffer.reset();
    String name = StringUtil.isEmpty(p.fieldName) ? "?" : p.fieldName;
    PacketStrings.writeLengthEncodedString(buffer, "def", charset);
    PacketStrings.writeLengthEncodedString(buffer, "", charset);
    PacketStrings.writeLengthEncodedString(buffer, p.tableName == null ? "" : p.tableName, charset);
    PacketStrings.writeLengthEncodedString(buffer, p.tableName == null ? "" : p.tableName, charset);
    PacketStrings.writeLengthEncodedString(buffer, name, charset);
    PacketStrings.writeLengthEncodedString(buffer, StringUtil.isEmpty(p.columnName) ? name : p.columnName, charset);
    buffer.writeLengthEncodedInt(0x0c);
    buffer.writeShort(isText(p.sqlType) ? COLLATION_UTF8MB4 : COLLATION_BINARY);
    buffer.writeInt(p.length);
    buffer.writeByte(p.sqlType);
    buffer.writeShort(p.flags);
    buffer.writeByte(p.scale);
    buffer.writeShort(0);
    return buffer.toPacket(sequenceId);
  }

  private static boolean isText(int mysqlType) {
    return mysqlType == 253 || mysqlType == 254 || mysqlType == 15;
  }

  private static int flags(ColumnInfo column, int mysqlType) {
    int flags = 0;
    if (!column.isNullable()) {
      flags |= 1;
    }
    if (column.isPrimaryKey()) {
      flags |= 2;
    }
    if (mysqlType == 252) {
      flags |= 16 | 128;
    }
    if (!isText(mysqlType) && mysqlType != 252 && mysqlType != 10 && mysqlType != 11 && mysqlType != 12 && mysqlType != 7) {
      flags |= 32768;
    }
    if (column.isAutoIncrement()) {
      flags |= 512;
    }
    return flags;
  }

  private static int decimals(ColumnInfo column, int mysqlType) {
    switch (mysqlType) {
      case 0:
      case 246:
        return Math.max(0, column.getScale());
      case 4:
      case 5:
        return 31;
      default:
        return 0;
    }
  }

  /** EOF: the end of the column definitions or of the rows. */
  public static byte[] encodeEof(PacketWriter buffer, int sequenceId, int warnings, int status, boolean moreResults) {
    buffer.reset();
    buffer.writeByte(0xFE);
    buffer.writeShort(warnings);
    buffer.writeShort(status | SERVER_STATUS_AUTOCOMMIT | (moreResults ? SERVER_MORE_RESULTS_EXISTS : 0));
    return buffer.toPacket(sequenceId);
  }

  public static byte[] encodeOk(PacketWriter buffer, int sequenceId, OkPacket ok, boolean moreResults, Charset charset) {
    buffer.reset();
    buffer.writeByte(0);
    buffer.writeLengthEncodedInt(ok.getAffectedRows());
    buffer.writeLengthEncodedInt(ok.getLastInsertId());
    buffer.writeShort(SERVER_STATUS_AUTOCOMMIT | (moreResults ? SERVER_MORE_RESULTS_EXISTS : 0));
    buffer.writeShort(ok.getWarnings());
    if (!ok.getInfo().isEmpty()) {
      PacketStrings.writeLengthEncodedString(buffer, ok.getInfo(), charset);
    }
    return buffer.toPacket(sequenceId);
  }

  public static byte[] encodeError(int sequenceId, SqlError error, Charset charset) {
    PacketWriter buffer = new PacketWriter();
    buffer.writeByte(0xFF);
    buffer.writeShort(error.getCode());
    buffer.writeByte('#');
    String state = (error.getSqlState() == null ? "HY000" : error.getSqlState() + "00000").substring(0, 5);
    buffer.writeBytes(state.getBytes(charset));
    buffer.writeBytes(String.valueOf(error.getMessage()).getBytes(charset));
    return buffer.toPacket(sequenceId);
  }

  /** What the rows of one result share while they are encoded: the charset, the columns' MySQL types. */
  static final class RowState {
    final Charset charset;
    int[] types;

    RowState(Charset charset) {
      this.charset = charset;
    }

    int[] typesOf(RowSet rows) {
      if (types == null) {
        types = new int[rows.getColumnCount()];
        for (int i = 0; i < types.length; i++) {
          types[i] = MysqlTypeCodec.toMysqlTypeCode(rows.getColumn(i).getType());
        }
      }
      return types;
    }
  }

  /** The row at the index (-1: the current row) as a text or binary row, as the row set says. */
  public static void encodeRow(RowPacketBuffer buffer, RowSet rows, int index, Charset charset) throws Exception {
    encodeRow(buffer, rows, index, charset, new RowState(charset));
  }

  public static void encodeRow(RowPacketBuffer buffer, RowSet rows, int index, Charset charset, RowState state)
      throws Exception {
    if (index >= 0 && !rows.moveTo(index)) {
      throw new ProviderException("RowSet", "The result has no row " + (index + 1) + ".");
    }
    int[] types = state.typesOf(rows);
    if (!rows.isBinary()) {
      for (int i = 0; i < types.length; i++) {
        Object value = rows.getValue(i);
        if (value instanceof byte[]) {
          byte[] b = (byte[]) value;
          buffer.writeLengthEncodedInt(b.length);
          buffer.writeBytes(b);
        } else {
          PacketStrings.writeLengthEncodedString(buffer, toText(value, rows.getColumn(i).getType()), charset);
        }
      }
      return;
    }
    buffer.writeByte(0);
    byte[] nulls = new byte[(types.length + 9) / 8];
    Vector<Object> values = new Vector<Object>();
    for (int i = 0; i < types.length; i++) {
      Object value = toBinaryValue(rows.getValue(i), types[i]);
      if (value == null) {
        nulls[(i + 2) / 8] |= (byte) (1 << ((i + 2) % 8));
      }
      values.add(value);
    }
    buffer.writeBytes(nulls);
    RowData row = new RowData(false, null, values, rows);
    for (int i = 0; i < types.length; i++) {
      Object value = values.get(i);
      if (value instanceof byte[]) {
        byte[] b = (byte[]) value;
        buffer.writeLengthEncodedInt(b.length);
        buffer.writeBytes(b);
      } else if (value != null) {
        MysqlTypeCodec.writeBinaryValue(types[i], buffer, charset, i, row);
      }
    }
  }

  /** The value as the Java class the binary codec writes for the MySQL type. */
  static Object toBinaryValue(Object value, int mysqlType) {
    if (value == null) {
      return null;
    }
    switch (mysqlType) {
      case 1:
        return value instanceof Boolean ? value : Byte.valueOf(toNumber(value).byteValue());
      case 2:
      case 3:
        return Integer.valueOf(toNumber(value).intValue());
      case 4:
        return Float.valueOf(toNumber(value).floatValue());
      case 5:
        return Double.valueOf(toNumber(value).doubleValue());
      case 8:
        return Long.valueOf(toNumber(value).longValue());
      case 7:
      case 10:
      case 11:
      case 12:
        return value instanceof CalendarDate || value instanceof java.util.Date ? value : CalendarDate.parse(value.toString());
      case 252:
        return value instanceof byte[] ? value : value.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
      case 0:
        return value;
      default:
        return toText(value, Types.VARCHAR);
    }
  }

  private static Number toNumber(Object value) {
    if (value instanceof Number) {
      return (Number) value;
    }
    if (value instanceof Boolean) {
      return ((Boolean) value) ? 1 : 0;
    }
    return new BigDecimal(value.toString().trim());
  }

  /** The value as MySQL writes it in a text row: 1 and 0 for booleans, numbers without exponent, ISO dates. */
  static String toText(Object value, int sqlType) {
    if (value == null) {
      return null;
    }
    if (value instanceof Boolean) {
      return ((Boolean) value) ? "1" : "0";
    }
    if (value instanceof Double || value instanceof Float) {
      double d = ((Number) value).doubleValue();
      if (Double.isNaN(d) || Double.isInfinite(d)) {
        return String.valueOf(d);
      }
      return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }
    if (value instanceof BigDecimal) {
      return ((BigDecimal) value).toPlainString();
    }
    if (value instanceof java.sql.Timestamp) {
      String s = value.toString();
      return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }
    if (value instanceof java.sql.Date || value instanceof java.sql.Time) {
      return value.toString();
    }
    if (value instanceof java.util.Date) {
      value = new CalendarDate((java.util.Date) value);
    }
    if (value instanceof CalendarDate) {
      CalendarDate d = (CalendarDate) value;
      return sqlType == Types.DATE ? d.toDateString() : sqlType == Types.TIME ? d.format("HH:mm:ss") : d.toDateTimeString();
    }
    return value.toString();
  }
}
