/*
 * Holds one column's name, type code and raw bytes, plus the source string when it was built from
 * text. Every constructor ends in the four-argument one, and only the String constructor fills the
 * cached string. When server capabilities are attached, getDecodedData turns raw bytes of columns
 * whose names end in "GUID" or "Sid" into encoded text. Without capabilities it returns the bytes
 * as they are. The server version also picks the reported encoding.
 */
package RenvaLin;

public class ColumnField extends BaseState {
    private byte[] data;
    private String name;
    private int columnType;
    /**
     * Set only by the String constructor; setData clears it so it never describes bytes it did not
     * produce.
     */
    private String stringValue = null;
    private ServerCapabilities serverInfo;

    public ColumnField() {
        this("", "", 0);
    }

    public ColumnField(String name, String value, int type) {
        // StringUtil2.toBytes turns the text into bytes, and the original string is kept next to
        // them.
        this(name, StringUtil2.toBytes(value), type);
        stringValue = value;
    }

    public ColumnField(String name, byte[] data, int type) {
        this(null, name, data, type);
    }

    public ColumnField(ServerCapabilities serverInfo, String name, byte[] data, int type) {
        this.serverInfo = serverInfo;
        this.columnType = type;
        this.name = name;
        this.data = data;
    }

    public int getColumnType() {
        return columnType;
    }

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Decodes on each call and does not store the result, so the stored bytes stay raw.
     */
    public byte[] getDecodedData() {
        return decodeValue(getData());
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setData(byte[] newValue) {
        data = newValue;
        stringValue = null;
    }

    public void setServerInfo(ServerCapabilities server) {
        this.serverInfo = server;
    }

    /**
     * Returns raw unchanged when there are no capabilities, the name is empty, the bytes are null
     * or empty, no suffix branch matches, or any step throws.
     */
    private byte[] decodeValue(byte[] raw) {
        byte[] result = raw;
        try {
            if (serverInfo == null || StringUtil2.isEmpty(name) || raw == null || raw.length <= 0) {
                return result;
            }
            if (serverInfo.supportsGuid() && name.endsWith("GUID")) {
                String guidValue = StringUtil2.formatGuid(raw);
                result = serverInfo.encodeString(guidValue);
            } else if (serverInfo.supportsSid() && name.endsWith("Sid") && raw.length >= 28) {
                int cursor = 0;
                // The first two bytes are appended as decimal byte values after "S".
                String sid = "S" + "-" + raw[cursor++];
                sid += "-" + raw[cursor++];
                // Bytes 2 to 7 are skipped and are not part of the text.
                cursor += 6;
                // Each part reads 4 bytes through StringUtil2.toUnsignedString, and cursor moves 4
                // after each, giving "S-a-b-p1-p2-p3-p4-p5".
                String part = StringUtil2.toUnsignedString(raw, cursor, 4);
                sid += "-" + part;
                cursor += 4;
                part = StringUtil2.toUnsignedString(raw, cursor, 4);
                sid += "-" + part;
                cursor += 4;
                part = StringUtil2.toUnsignedString(raw, cursor, 4);
                sid += "-" + part;
                cursor += 4;
                part = StringUtil2.toUnsignedString(raw, cursor, 4);
                sid += "-" + part;
                cursor += 4;
                part = StringUtil2.toUnsignedString(raw, cursor, 4);
                sid += "-" + part;
                result = serverInfo.encodeString(sid);
            }
        } catch (Exception e) {
            // Any failure during conversion falls back to the raw bytes instead of propagating.
            result = raw;
        }
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String getEncoding() {
        // Version 3 and above reports "UTF8"; with no capabilities or an older version, the
        // inherited encoding is used.
        if (serverInfo != null && serverInfo.getVersion() >= 3) {
            return "UTF8";
        }
        return super.getEncoding();
    }
}
