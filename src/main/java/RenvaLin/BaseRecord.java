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
    public void setFlags(int formatCode) {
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

    // Encoding

    public byte[] encode() {
        ByteWriter w = new ByteWriter();
        if (descriptor == null) {
            w.write(formatCode);
            w.write(value);
            return w.toByteArray();
        }
        w.write(0x00);
        w.write(descriptor.encode());
        int count = fields.size();
        while (count > 0 && (fields.get(count - 1) == null || ((BaseRecord) fields.get(count - 1)).isEmpty()))
            count--;
        ByteWriter items = new ByteWriter();
        for (int i = 0; i < count; i++) {
            BaseRecord f = (BaseRecord) fields.get(i);
            items.write(f == null ? new byte[] { (byte) NULL } : f.encode());
        }
        byte[] body = items.toByteArray();
        if (count == 0 && formatCode != LIST8 && formatCode != LIST32) {
            w.write(LIST0);
        } else if (formatCode != LIST32 && body.length + 1 < 256 && count < 256) {
            w.write(LIST8);
            w.write(body.length + 1);
            w.write(count);
            w.write(body);
        } else {
            w.write(LIST32);
            writeInt(w, body.length + 4);
            writeInt(w, count);
            w.write(body);
        }
        return w.toByteArray();
    }

    private static void writeInt(ByteWriter w, int v) {
        w.write(v >>> 24);
        w.write(v >>> 16);
        w.write(v >>> 8);
        w.write(v);
    }
}
