package RenvaLin;

import java.io.ByteArrayOutputStream;

/**
 * ASN.1 OCTET STRING record (tag 4, or an implicit tag); data holds the octets. Decodes the
 * primitive and the constructed (segmented) forms, encodes the primitive form.
 */
class OctetStringRecord extends AbstractRecord {
    byte[] data = new byte[0];

    public OctetStringRecord() {
        tag = 4;
    }

    public OctetStringRecord(byte[] data) {
        this();
        this.data = data;
    }

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (!present)
            return;
        ByteWriter w = new ByteWriter();
        w.write(data);
        w.wrap(tag & ~0x20);
        writer.write(w.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        if ((flags & 0x20) == 0) {
            int pos = super.parse(buf, offset);
            if (decoded)
                data = content;
            return pos;
        }
        boolean indefinite = zeroTerminated;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = offset;
        while (indefinite ? peekByte(buf, pos) != 0 : pos < buf.length) {
            if (pos >= buf.length)
                return offset;
            OctetStringRecord segment = new OctetStringRecord();
            int next = segment.decode(buf, pos);
            if (!segment.decoded)
                return offset;
            out.write(segment.data, 0, segment.data.length);
            pos = next;
        }
        data = out.toByteArray();
        return finishDecode(buf, pos);
    }
}
