package RenvaLin;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * An AMQP 1.0 value: a primitive (a format code and its encoded bytes) or a described composite
 * (a descriptor and a list of fields, each a value, missing ones null), such as the sasl-init and
 * begin frames bodies. encode() gives its AMQP encoding.
 */
class BaseRecord {
    static final int NULL = 0x40;
    static final int LIST0 = 0x45;
    static final int LIST8 = 0xC0;
    static final int LIST32 = 0xD0;
    static final int MAP8 = 0xC1;
    static final int MAP32 = 0xD1;

    /** The format code: of the primitive, or of the list of the fields of a composite. */
    int formatCode = NULL;
    /** The encoded primitive after its format code. */
    byte[] value = new byte[0];
    /** The descriptor of a composite, null for a primitive. */
    BaseRecord descriptor = null;
    Vector fields = new Vector();

    public BaseRecord() {
    }

    BaseRecord(int formatCode, byte[] value) {
        this.formatCode = formatCode;
        this.value = value;
    }

    // Composites

    /** Makes this a composite with the given descriptor (e.g. toTag(0x41) for sasl-init). */
    public void setTag(BaseRecord descriptor) {
        this.descriptor = descriptor;
        if (formatCode == NULL)
            formatCode = LIST0;
    }

    /** The list format of the fields: 0x45 (none), 0xC0 or 0xD0 (promoted when too large). */
    public void setFormatCode(int formatCode) {
        this.formatCode = formatCode;
    }

    public void setField(BaseRecord field, int index) {
        while (fields.size() <= index)
            fields.add(null);
        fields.set(index, field);
    }

    /** The field at index, null when it is missing. */
    public BaseRecord getField(int index) {
        return index < fields.size() ? (BaseRecord) fields.get(index) : null;
    }

    public boolean hasField(int index) {
        BaseRecord f = getField(index);
        return f != null && !f.isEmpty();
    }

    /** A null value. */
    public boolean isEmpty() {
        return descriptor == null && formatCode == NULL;
    }

    // Primitives

    /** A descriptor code (ulong). */
    public BaseRecord toTag(long code) {
        return fromLong(code);
    }

    /** A ulong. */
    public BaseRecord fromLong(long v) {
        if (v == 0)
            return new BaseRecord(0x44, new byte[0]);
        if (v > 0 && v < 256)
            return new BaseRecord(0x53, new byte[] { (byte) v });
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++)
            b[i] = (byte) (v >>> (56 - 8 * i));
        return new BaseRecord(0x80, b);
    }

    public BaseRecord fromBoolean(boolean v) {
        return new BaseRecord(v ? 0x41 : 0x42, new byte[0]);
    }

    /** A symbol (ASCII). */
    public BaseRecord encodeName(String s) {
        return variable(0xA3, 0xB3, s.getBytes(StandardCharsets.US_ASCII));
    }

    /** A string (UTF-8). */
    public BaseRecord encodeString(String s) {
        return variable(0xA1, 0xB1, s.getBytes(StandardCharsets.UTF_8));
    }

    /** A binary. */
    public BaseRecord encode(byte[] b) {
        return variable(0xA0, 0xB0, b);
    }

    private static BaseRecord variable(int code8, int code32, byte[] b) {
        ByteWriter w = new ByteWriter();
        if (b.length < 256) {
            w.write(b.length);
            w.write(b);
            return new BaseRecord(code8, w.toByteArray());
        }
        writeInt(w, b.length);
        w.write(b);
        return new BaseRecord(code32, w.toByteArray());
    }

    /** A uint (delivery numbers, handles, terminus durability). */
    public BaseRecord fromUint(long v) {
        if (v == 0)
            return new BaseRecord(0x43, new byte[0]);
        if (v > 0 && v < 256)
            return new BaseRecord(0x52, new byte[] { (byte) v });
        return new BaseRecord(0x70, new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v });
    }

    /** A long (signed, 64 bits). */
    public BaseRecord fromSignedLong(long v) {
        if (v >= -128 && v < 128)
            return new BaseRecord(0x55, new byte[] { (byte) v });
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++)
            b[i] = (byte) (v >>> (56 - 8 * i));
        return new BaseRecord(0x81, b);
    }

    /** A double. */
    public BaseRecord fromDouble(double d) {
        long v = Double.doubleToLongBits(d);
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++)
            b[i] = (byte) (v >>> (56 - 8 * i));
        return new BaseRecord(0x82, b);
    }

    // Decoding

    /** The value encoded at the start of data. */
    public static BaseRecord decode(byte[] data) {
        return read(new BitBuffer(data));
    }

    /** Reads one encoded value (described or not) at the buffer's position. */
    public static BaseRecord read(BitBuffer in) {
        int code = in.readByte() & 0xFF;
        if (code == 0x00) {
            BaseRecord descriptor = read(in);
            BaseRecord r = read(in);
            r.descriptor = descriptor;
            return r;
        }
        BaseRecord r = new BaseRecord(code, new byte[0]);
        switch (code >> 4) {
        case 0x4:
            break;
        case 0x5:
            r.value = in.readBytes(1);
            break;
        case 0x6:
            r.value = in.readBytes(2);
            break;
        case 0x7:
            r.value = in.readBytes(4);
            break;
        case 0x8:
            r.value = in.readBytes(8);
            break;
        case 0x9:
            r.value = in.readBytes(16);
            break;
        case 0xA: {
            int len = in.readByte() & 0xFF;
            ByteWriter w = new ByteWriter();
            w.write(len);
            w.write(in.readBytes(len));
            r.value = w.toByteArray();
            break;
        }
        case 0xB: {
            int len = in.readInt();
            if (len < 0 || len > in.remaining())
                throw new CompressionException(1014, "Invalid AMQP value length " + len + ".");
            ByteWriter w = new ByteWriter();
            writeInt(w, len);
            w.write(in.readBytes(len));
            r.value = w.toByteArray();
            break;
        }
        case 0xC:
        case 0xD: {
            boolean wide = code >> 4 == 0xD;
            int size = wide ? in.readInt() : in.readByte() & 0xFF;
            int end = in.position() + size;
            int count = wide ? in.readInt() : in.readByte() & 0xFF;
            if (size < 0 || end > in.size())
                throw new CompressionException(1014, "Invalid AMQP compound size " + size + ".");
            for (int i = 0; i < count; i++)
                r.fields.add(read(in));
            if (in.position() != end)
                throw new CompressionException(1014, "AMQP compound size " + size + " does not match its " + count + " elements.");
            break;
        }
        case 0xE:
        case 0xF: {
            // arrays are kept as they are encoded
            boolean wide = code >> 4 == 0xF;
            int size = wide ? in.readInt() : in.readByte() & 0xFF;
            ByteWriter w = new ByteWriter();
            if (wide)
                writeInt(w, size);
            else
                w.write(size);
            w.write(in.readBytes(size));
            r.value = w.toByteArray();
            break;
        }
        default:
            throw new CompressionException(1014, "Unknown AMQP format code 0x" + Integer.toHexString(code) + ".");
        }
        return r;
    }

    /** Makes this a copy of other (null or empty: a null value). */
    public void copyFrom(BaseRecord other) {
        reset();
        if (other == null)
            return;
        formatCode = other.formatCode;
        value = other.value.clone();
        descriptor = other.descriptor;
        fields = new Vector(other.fields);
    }

    /** Back to a null value. */
    public void reset() {
        formatCode = NULL;
        value = new byte[0];
        descriptor = null;
        fields = new Vector();
    }

    /** The numeric descriptor code of a composite, -1 when there is none. */
    public long getDescriptorCode() {
        return descriptor == null || descriptor.isVariable() ? -1 : descriptor.getLong();
    }

    private boolean isVariable() {
        return formatCode >= 0xA0 && formatCode < 0xC0;
    }

    /** The content of a binary, string or symbol. */
    public byte[] getBytes() {
        if (!isVariable())
            throw new CompressionException(1014, "AMQP value 0x" + Integer.toHexString(formatCode) + " is not a binary, string or symbol.");
        int skip = formatCode < 0xB0 ? 1 : 4;
        byte[] b = new byte[value.length - skip];
        System.arraycopy(value, skip, b, 0, b.length);
        return b;
    }

    public boolean getBoolean() {
        if (formatCode == 0x41)
            return true;
        if (formatCode == 0x42)
            return false;
        if (formatCode == 0x56)
            return value[0] != 0;
        throw new CompressionException(1014, "AMQP value 0x" + Integer.toHexString(formatCode) + " is not a boolean.");
    }

    /** The value of an integral number (ubyte...ulong, byte...long, timestamp, char). */
    public long getLong() {
        switch (formatCode) {
        case 0x43:
        case 0x44:
            return 0;
        case 0x51:
        case 0x54:
        case 0x55:
            return value[0];
        case 0x61:
            return (short) (((value[0] & 0xFF) << 8) | (value[1] & 0xFF));
        case 0x71:
            return (int) unsigned(value);
        case 0x50:
        case 0x52:
        case 0x53:
        case 0x60:
        case 0x70:
        case 0x73:
        case 0x80:
        case 0x81:
        case 0x83:
            return unsigned(value);
        default:
            throw new CompressionException(1014, "AMQP value 0x" + Integer.toHexString(formatCode) + " is not an integer.");
        }
    }

    private static long unsigned(byte[] b) {
        long v = 0;
        for (int i = 0; i < b.length; i++)
            v = (v << 8) | (b[i] & 0xFF);
        return v;
    }

    /** The number in field, or def when the field is missing or null. */
    public long toLong(BaseRecord field, long def) {
        return field == null || field.isEmpty() ? def : field.getLong();
    }

    public boolean toBoolean(BaseRecord field, boolean def) {
        return field == null || field.isEmpty() ? def : field.getBoolean();
    }

    /** The text of a string or symbol field, or def when the field is missing or null. */
    public String getString(BaseRecord field, String def) {
        if (field == null || field.isEmpty())
            return def;
        return new String(field.getBytes(), field.formatCode == 0xA3 || field.formatCode == 0xB3 ? StandardCharsets.US_ASCII : StandardCharsets.UTF_8);
    }

    /** The entries of a map field by the text of their keys (values as by toObject), empty when missing. */
    public java.util.Hashtable asHashtable(BaseRecord field) {
        java.util.Hashtable t = new java.util.Hashtable();
        if (field == null || field.isEmpty())
            return t;
        for (int i = 0; i + 1 < field.fields.size(); i += 2) {
            BaseRecord k = (BaseRecord) field.fields.get(i);
            BaseRecord v = (BaseRecord) field.fields.get(i + 1);
            Object key = k == null ? null : k.toObject();
            Object val = v == null ? null : v.toObject();
            if (key != null && val != null)
                t.put(key instanceof byte[] ? StringUtil2.toHex((byte[]) key) : key.toString(), val);
        }
        return t;
    }

    /** The Java form of this value: null, Boolean, Long, Double, String, byte[], List or Map. */
    public Object toObject() {
        if (isEmpty())
            return null;
        if (formatCode == MAP8 || formatCode == MAP32) {
            java.util.LinkedHashMap m = new java.util.LinkedHashMap();
            for (int i = 0; i + 1 < fields.size(); i += 2) {
                BaseRecord k = (BaseRecord) fields.get(i), v = (BaseRecord) fields.get(i + 1);
                m.put(k == null ? null : k.toObject(), v == null ? null : v.toObject());
            }
            return m;
        }
        if (isCompound()) {
            Vector l = new Vector();
            for (int i = 0; i < fields.size(); i++)
                l.add(fields.get(i) == null ? null : ((BaseRecord) fields.get(i)).toObject());
            return l;
        }
        switch (formatCode) {
        case 0x41:
        case 0x42:
        case 0x56:
            return Boolean.valueOf(getBoolean());
        case 0x72:
            return Double.valueOf(Float.intBitsToFloat((int) unsigned(value)));
        case 0x82:
            return Double.valueOf(Double.longBitsToDouble(unsigned(value)));
        case 0xA0:
        case 0xB0:
            return getBytes();
        case 0xA1:
        case 0xB1:
        case 0xA3:
        case 0xB3:
            return getString(this, "");
        default:
            if (formatCode >= 0x43 && formatCode < 0x90)
                return Long.valueOf(getLong());
            return value.clone();
        }
    }

    // JSON

    private boolean valid = true;

    /** Makes this the value of a JSON text (objects become maps with symbol keys); see isValid. */
    public void setJson(String json) {
        reset();
        try {
            int[] pos = { 0 };
            BaseRecord v = parseJson(json, pos);
            skipSpace(json, pos);
            if (pos[0] != json.length())
                throw new IllegalArgumentException("text after the value");
            copyFrom(v);
            valid = true;
        } catch (RuntimeException e) {
            reset();
            valid = false;
        }
    }

    /** False when the last setJson was given text that is not JSON. */
    public boolean isValid() {
        return valid;
    }

    private static void skipSpace(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0])))
            pos[0]++;
    }

    private BaseRecord parseJson(String s, int[] pos) {
        skipSpace(s, pos);
        char c = s.charAt(pos[0]);
        if (c == '{' || c == '[') {
            boolean object = c == '{';
            BaseRecord r = new BaseRecord(object ? MAP8 : LIST8, new byte[0]);
            pos[0]++;
            skipSpace(s, pos);
            if (s.charAt(pos[0]) == (object ? '}' : ']')) {
                pos[0]++;
                return r;
            }
            while (true) {
                if (object) {
                    skipSpace(s, pos);
                    if (s.charAt(pos[0]) != '"')
                        throw new IllegalArgumentException("key expected");
                    r.fields.add(encodeName(parseJsonString(s, pos)));
                    skipSpace(s, pos);
                    if (s.charAt(pos[0]++) != ':')
                        throw new IllegalArgumentException("':' expected");
                }
                r.fields.add(parseJson(s, pos));
                skipSpace(s, pos);
                char d = s.charAt(pos[0]++);
                if (d == (object ? '}' : ']'))
                    return r;
                if (d != ',')
                    throw new IllegalArgumentException("',' expected");
            }
        }
        if (c == '"')
            return encodeString(parseJsonString(s, pos));
        for (String word : new String[] { "true", "false", "null" }) {
            if (s.startsWith(word, pos[0])) {
                pos[0] += word.length();
                return word.equals("null") ? new BaseRecord() : fromBoolean(word.equals("true"));
            }
        }
        int start = pos[0];
        while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0)
            pos[0]++;
        String num = s.substring(start, pos[0]);
        if (num.matches("-?(0|[1-9][0-9]*)"))
            return fromSignedLong(Long.parseLong(num));
        if (num.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?"))
            return fromDouble(Double.parseDouble(num));
        throw new IllegalArgumentException("value expected");
    }

    private static String parseJsonString(String s, int[] pos) {
        StringBuilder sb = new StringBuilder();
        pos[0]++;
        while (true) {
            char c = s.charAt(pos[0]++);
            if (c == '"')
                return sb.toString();
            if (c < 0x20)
                throw new IllegalArgumentException("control character in string");
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = s.charAt(pos[0]++);
            switch (e) {
            case 'n': sb.append('\n'); break;
            case 't': sb.append('\t'); break;
            case 'r': sb.append('\r'); break;
            case 'b': sb.append('\b'); break;
            case 'f': sb.append('\f'); break;
            case 'u':
                sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                pos[0] += 4;
                break;
            case '"': case '\\': case '/':
                sb.append(e);
                break;
            default:
                throw new IllegalArgumentException("bad escape");
            }
        }
    }

    /** The JSON text of this value (maps become objects, binaries hex strings); pretty breaks lines and indents. */
    public String toJson(boolean pretty) {
        StringBuilder sb = new StringBuilder();
        appendJson(sb, toObject(), pretty, "");
        return sb.toString();
    }

    private static void appendJson(StringBuilder sb, Object v, boolean pretty, String indent) {
        String nl = pretty ? "\n" + indent + "  " : "";
        if (v instanceof java.util.Map) {
            java.util.Map m = (java.util.Map) v;
            sb.append('{');
            boolean first = true;
            for (Object k : m.keySet()) {
                sb.append(first ? "" : ",").append(nl);
                first = false;
                appendJson(sb, k == null ? "" : k instanceof byte[] ? StringUtil2.toHex((byte[]) k) : k.toString(), pretty, indent + "  ");
                sb.append(pretty ? ": " : ":");
                appendJson(sb, m.get(k), pretty, indent + "  ");
            }
            sb.append(first || !pretty ? "" : "\n" + indent).append('}');
        } else if (v instanceof java.util.List) {
            java.util.List l = (java.util.List) v;
            sb.append('[');
            for (int i = 0; i < l.size(); i++) {
                sb.append(i > 0 ? "," : "").append(nl);
                appendJson(sb, l.get(i), pretty, indent + "  ");
            }
            sb.append(l.isEmpty() || !pretty ? "" : "\n" + indent).append(']');
        } else if (v instanceof String || v instanceof byte[]) {
            String t = v instanceof byte[] ? StringUtil2.toHex((byte[]) v) : (String) v;
            sb.append('"');
            for (int i = 0; i < t.length(); i++) {
                char c = t.charAt(i);
                if (c == '"' || c == '\\')
                    sb.append('\\').append(c);
                else if (c < 0x20)
                    sb.append(String.format("\\u%04x", (int) c));
                else
                    sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(String.valueOf(v));
        }
    }

    // Encoding

    public byte[] encode() {
        ByteWriter w = new ByteWriter();
        if (descriptor != null) {
            w.write(0x00);
            w.write(descriptor.encode());
        }
        if (!isCompound()) {
            w.write(formatCode);
            w.write(value);
            return w.toByteArray();
        }
        boolean map = formatCode == MAP8 || formatCode == MAP32;
        int count = fields.size();
        while (!map && count > 0 && (fields.get(count - 1) == null || ((BaseRecord) fields.get(count - 1)).isEmpty()))
            count--;
        ByteWriter items = new ByteWriter();
        for (int i = 0; i < count; i++) {
            BaseRecord f = (BaseRecord) fields.get(i);
            items.write(f == null ? new byte[] { (byte) NULL } : f.encode());
        }
        byte[] body = items.toByteArray();
        if (!map && count == 0 && formatCode != LIST8 && formatCode != LIST32) {
            w.write(LIST0);
        } else if (formatCode != LIST32 && formatCode != MAP32 && body.length + 1 < 256 && count < 256) {
            w.write(map ? MAP8 : LIST8);
            w.write(body.length + 1);
            w.write(count);
            w.write(body);
        } else {
            w.write(map ? MAP32 : LIST32);
            writeInt(w, body.length + 4);
            writeInt(w, count);
            w.write(body);
        }
        return w.toByteArray();
    }

    /** A list or a map: its fields are encoded after the format code. */
    boolean isCompound() {
        return formatCode == LIST0 || formatCode == LIST8 || formatCode == LIST32 || formatCode == MAP8 || formatCode == MAP32;
    }

    private static void writeInt(ByteWriter w, int v) {
        w.write(v >>> 24);
        w.write(v >>> 16);
        w.write(v >>> 8);
        w.write(v);
    }
}
