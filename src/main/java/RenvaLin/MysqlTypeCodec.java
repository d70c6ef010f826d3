/*
 * Converts between java.sql.Types codes, type-name strings and the numeric MySQL column type
 * codes. It also reads and writes single values in the binary protocol layout those codes select.
 * Writing takes a value from a RowData and emits bytes through a PacketWriter. Reading does the
 * reverse from a PacketReader and returns null on any failure. The DDL helpers give column type
 * text for table definitions, and formatValueForType normalises text values before they are sent.
 */
package RenvaLin;

import java.nio.charset.Charset;
import java.sql.Types;
import java.util.Date;

class MysqlTypeCodec {
    /**
     * Fallback for formatValueForType when a date string cannot be parsed.
     */
    public static final CalendarDate EPOCH = new CalendarDate(1970, 1, 1, 0, 0, 0);

    /**
     * asText is unboxed for every VARCHAR, so it must be non-null there. Example: VARCHAR with
     * length 600 gives "TEXT" when asText is true and "varchar(600)" when it is false; at length
     * 512 it is always "varchar(512)".
     */
    public static String toDdlType(int jdbcType, int length, Boolean asText) {
        if (jdbcType == Types.VARCHAR) {
            return (asText && length > 512) ? "TEXT" : String.format("varchar(%d)", length);
        } else if (jdbcType == Types.DOUBLE) {
            return "double(10, 5)";
        } else if (jdbcType == Types.DECIMAL) {
            return "decimal(10,5)";
        } else if (jdbcType == Types.INTEGER || jdbcType == Types.BIGINT || jdbcType == Types.SMALLINT) {
            // All three integer widths share one column type, so BIGINT values are declared with
            // the same type as INTEGER.
            return "int(11)";
        } else if (jdbcType == Types.DATE) {
            return "date";
        } else if (jdbcType == Types.TIMESTAMP) {
            return "datetime";
        } else if (jdbcType == Types.BOOLEAN) {
            return "TINYINT(1)";
        } else if (jdbcType == Types.BINARY) {
            return "binary(" + length + ")";
        } else if (jdbcType == Types.VARBINARY || jdbcType == Types.LONGVARBINARY) {
            return "varbinary(" + length + ")";
        }
        // Any type not listed, such as TIME or FLOAT, becomes TEXT here, although toSqlTypeName
        // does map TIME.
        return "TEXT";
    }

    /**
     * sizeOut must hold at least two slots: [0] gets a size or precision, [1] a scale, and -1
     * means none. BINARY, VARBINARY and unlisted types leave both slots as the caller set them.
     */
    public static String toSqlTypeName(int jdbcType, int[] sizeOut) {
        if (jdbcType == Types.VARCHAR) {
            sizeOut[0] = -1;
            sizeOut[1] = -1;
            return "varchar";
        } else if (jdbcType == Types.DOUBLE) {
            sizeOut[0] = 10;
            sizeOut[1] = 5;
            return "double";
        } else if (jdbcType == Types.DECIMAL) {
            sizeOut[0] = 10;
            sizeOut[1] = 5;
            return "decimal";
        } else if (jdbcType == Types.INTEGER || jdbcType == Types.SMALLINT || jdbcType == Types.BIGINT) {
            sizeOut[0] = 10;
            sizeOut[1] = 0;
            return "int";
        } else if (jdbcType == Types.DATE) {
            sizeOut[0] = -1;
            sizeOut[1] = -1;
            return "date";
        } else if (jdbcType == Types.TIMESTAMP) {
            sizeOut[0] = -1;
            sizeOut[1] = -1;
            return "datetime";
        } else if (jdbcType == Types.TIME) {
            sizeOut[0] = -1;
            sizeOut[1] = -1;
            return "time";
        } else if (jdbcType == Types.BOOLEAN) {
            sizeOut[0] = 1;
            sizeOut[1] = -1;
            return "TINYINT";
        } else if (jdbcType == Types.BINARY) {
            return "binary";
        } else if (jdbcType == Types.VARBINARY || jdbcType == Types.LONGVARBINARY) {
            return "varbinary";
        }
        return "TEXT";
    }

    /**
     * TINYINT and BOOLEAN both map to 1, and several binary types share 252. Any unlisted type
     * falls back to 253, the same as VARCHAR.
     */
    public static int toMysqlTypeCode(int jdbcType) {
        switch (jdbcType) {
            case Types.TINYINT:
                return 1;
            case Types.BIGINT:
                return 8;
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.BLOB:
                return 252;
            case Types.DECIMAL:
                return 0;
            case Types.INTEGER:
                return 3;
            case Types.SMALLINT:
                return 2;
            case Types.FLOAT:
                return 4;
            case Types.DOUBLE:
                return 5;
            case Types.VARCHAR:
            case 2000:
            case 66647:
                return 253;
            case Types.BOOLEAN:
                return 1;
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 11;
            case Types.TIMESTAMP:
                return 7;
            default:
                return 253;
        }
    }

    /**
     * typeName must be non-null. Matching ignores case, and a leading "SYSTEM." (7 characters) is
     * removed first. Example: "System.Int32" becomes "INT32" and gives 3; an unknown name gives
     * 253.
     */
    public static int fromTypeName(String typeName) {
        String normalized = typeName.toUpperCase();
        if (normalized.startsWith("SYSTEM.")) {
            normalized = normalized.substring(7);
        }
        if (normalized.equals("STRING")) {
            return 253;
        } else if (normalized.equals("DOUBLE")) {
            return 5;
        } else if (normalized.equals("INT") || normalized.equals("INT32") || normalized.equals("INTEGER")) {
            return 3;
        } else if (normalized.equals("LONG")) {
            return 8;
        } else if (normalized.equals("DATE")) {
            return 10;
        } else if (normalized.equals("DATETIME")) {
            return 12;
        } else if (normalized.equals("TIMESTAMP")) {
            return 7;
        } else if (normalized.equals("BOOLEAN") || normalized.equals("BIT")) {
            return 1;
        } else if (normalized.equals("FLOAT")) {
            return 4;
        } else if (normalized.equals("SHORT") || normalized.equals("INT16")) {
            return 2;
        } else if (normalized.equals("TIME")) {
            return 11;
        } else if (normalized.equals("DECIMAL")) {
            return 0;
        }
        return 253;
    }

    /**
     * A null value writes nothing at all. Other values are cast to the Java class their code
     * expects, so a mismatched class throws ClassCastException.
     */
    public static void writeBinaryValue(int mysqlType, PacketWriter output, Charset charset,
                                        int columnIndex, RowData row) throws Exception {
        Object value = row.getValue(columnIndex);
        if (value == null) {
            return;
        }
        switch (mysqlType) {
            case 0:
                // Code 0 writes the row's string form from getStringValue(-1, columnIndex) rather
                // than the raw value object.
                PacketStrings.writeLengthEncodedString(output, row.getStringValue(-1, columnIndex), charset);
                break;
            case 1:
                // Code 1 accepts either a Boolean, written as 1 or 0, or a Byte.
                if (value instanceof Boolean) {
                    if ((Boolean) value) {
                        output.writeByte(1);
                    } else {
                        output.writeByte(0);
                    }
                } else {
                    output.writeByte(((Byte) value).byteValue());
                }
                break;
            case 2:
                // Code 2 expects an Integer but writes it in 2 bytes.
                output.writeShort(((Integer) value).intValue());
                break;
            case 3:
                output.writeInt(((Integer) value).intValue());
                break;
            case 4:
                output.writeFloat(((Float) value).floatValue());
                break;
            case 5:
                output.writeDouble(((Double) value).doubleValue());
                break;
            case 6:
                // Code 6 carries no payload.
                break;
            case 8:
                output.writeLong(((Long) value).longValue());
                break;
            case 10:
            case 11:
            case 12:
            case 7:
                // Accepts a CalendarDate or a java.util.Date; any other class writes nothing for
                // these codes.
                CalendarDate cal = null;
                if (value instanceof CalendarDate) {
                    cal = (CalendarDate) value;
                } else if (value instanceof Date) {
                    cal = new CalendarDate((Date) value);
                }
                if (cal == null) {
                    break;
                }
                if (mysqlType == 10) {
                    // The leading length 4 covers the 2-byte year plus one byte each for month and
                    // day.
                    output.writeByte(4);
                    output.writeShort(cal.getYear());
                    output.writeByte(cal.getMonth());
                    output.writeByte(cal.getDay());
                } else if (mysqlType == 11) {
                    // The length 12 counts five zero bytes, three bytes for hour, minute and
                    // second, and a 4-byte micros field (5 + 3 + 4).
                    output.writeByte(12);
                    output.writeBytes(new byte[5]);
                    output.writeByte(cal.getHour());
                    output.writeByte(cal.getMinute());
                    output.writeByte(cal.getSecond());
                    output.writeInt(cal.getMicros());
                } else {
                    // Codes 7 and 12 share this form: 11 = 2-byte year + five 1-byte fields +
                    // 4-byte micros.
                    output.writeByte(11);
                    output.writeShort(cal.getYear());
                    output.writeByte(cal.getMonth());
                    output.writeByte(cal.getDay());
                    output.writeByte(cal.getHour());
                    output.writeByte(cal.getMinute());
                    output.writeByte(cal.getSecond());
                    output.writeInt(cal.getMicros());
                }
                break;
            case 15:
            case 253:
            case 254:
                PacketStrings.writeLengthEncodedString(output, (String) value, charset);
                break;
            default:
                // Code 252 reaches here too, so it can be read by readBinaryValue but not written.
                throw new UnsupportedTypeException("MySql data type " + mysqlType + " is not supported in binary protocol.");
        }
    }

    /**
     * The reader must sit at the start of the value. An unknown code, code 6, or any exception
     * while reading gives null, so a null result does not tell a failure from a null value.
     */
    public static Object readBinaryValue(int mysqlType, PacketReader reader, Charset charset) {
        try {
            switch (mysqlType) {
                case 1:
                    return reader.readByte();
                case 2:
                    return reader.readShort();
                case 3:
                    return reader.readInt();
                case 4:
                    return PacketReader.toFloat(reader.readBytes(4));
                case 5:
                    return PacketReader.toDouble(reader.readBytes(8));
                case 6:
                    return null;
                case 7:
                case 12: {
                    // The leading length byte decides what follows. With 4 only the date is read;
                    // above 4, hour, minute and second are read too; above 7, a 4-byte micros
                    // field is read and dropped. Example: length 7 gives a full date-time with no
                    // micros.
                    int length = reader.readByte();
                    int year = reader.readShort();
                    int month = reader.readByte();
                    int day = reader.readByte();
                    int hour = length > 4 ? reader.readByte() : 0;
                    int minute = length > 4 ? reader.readByte() : 0;
                    int second = length > 4 ? reader.readByte() : 0;
                    if (length > 7) reader.readInt();
                    return new CalendarDate(year, month, day, hour, minute, second);
                }
                case 8:
                    return reader.readLong();
                case 10:
                    // Skips the length byte and always reads exactly year, month and day.
                    reader.readByte();
                    return new CalendarDate(reader.readShort(), reader.readByte(), reader.readByte());
                case 11: {
                    int length = reader.readByte();
                    // The five bytes before the time fields are skipped, and micros are dropped
                    // when length exceeds 8. The date part is fixed to 1970-01-01.
                    reader.readBytes(5);
                    int hour = reader.readByte();
                    int minute = reader.readByte();
                    int second = reader.readByte();
                    if (length > 8) reader.readInt();
                    return new CalendarDate(1970, 1, 1, hour, minute, second);
                }
                case 15:
                case 252:
                case 253:
                case 254:
                    return PacketStrings.readLengthEncodedString(reader, charset);
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null value gives null. An empty string also gives null, except for codes 254, 253 and 15,
     * which keep "". Examples: code 1 with "TRUE" gives "1" and with "5" stays "5"; code 16 with
     * "yes" gives "0"; code 10 with unparseable text gives the EPOCH date string.
     */
    public static String formatValueForType(int columnType, String rawValue) throws ProviderException {
        if (rawValue == null) {
            return null;
        }
        if (rawValue.length() <= 0 && columnType != 254 && columnType != 253 && columnType != 15) {
            return null;
        }
        switch (columnType) {
            case 1:
                return (rawValue.equalsIgnoreCase("true") || rawValue.equalsIgnoreCase("false"))
                        ? rawValue.equalsIgnoreCase("true") ? "1" : "0"
                        : rawValue;
            case 10:
                return parseDateOrDefault(rawValue, null, EPOCH).toDateString();
            case 12:
                return parseDateOrDefault(rawValue, null, EPOCH).toDateTimeString();
            case 16:
                return (rawValue.equalsIgnoreCase("true") || rawValue.equalsIgnoreCase("1")) ? "1" : "0";
            default:
                return rawValue;
        }
    }

    /**
     * The pattern is used only when it is non-empty. Any parse exception returns fallback, which
     * may itself be null.
     */
    public static CalendarDate parseDateOrDefault(String input, String pattern, CalendarDate fallback) {
        try {
            if (pattern != null && pattern.length() > 0) {
                return CalendarDate.parse(input, pattern);
            }
            return CalendarDate.parse(input);
        } catch (Exception e) {
            return fallback;
        }
    }
}
