package RenvaLin;

/**
 * An EXPLICIT context tag ([0] by default) around one record, value (any record when decoding
 * into none).
 */
class ExplicitRecord extends AbstractRecord {
    AbstractRecord value = null;

    public ExplicitRecord() {
        tag = 0xA0;
    }

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (!present || value == null)
            return;
        ByteWriter w = new ByteWriter();
        w.setDefiniteLength(!ContentInfo.streams(value));
        value.encode(w);
        w.wrap(tag);
        writer.write(w.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        if (value == null)
            value = new AbstractRecord();
        int pos = value.decode(buf, offset);
        if (!value.decoded)
            return pos;
        return finishDecode(buf, pos);
    }
}
