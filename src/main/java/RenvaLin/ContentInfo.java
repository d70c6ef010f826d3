package RenvaLin;

/**
 * CMS ContentInfo, and EncapsulatedContentInfo: SEQUENCE { contentType OBJECT IDENTIFIER,
 * content [0] EXPLICIT ANY OPTIONAL }. A content that ends in an empty BlockDataReader streams: it
 * is encoded with indefinite lengths, and encode() tells where the streamed octet string segments go.
 */
class ContentInfo extends AbstractRecord {
    ObjectIdentifierRecord contentType = new ObjectIdentifierRecord();
    ExplicitRecord content = new ExplicitRecord();

    public ContentInfo() {
        tag = 0x30;
    }

    /**
     * The encoding; position is where the segments of a streamed content go (between the header of
     * its octet string and the end-of-contents that close it and its enclosing records), else the
     * end.
     */
    public ByteCursor encode() throws CompressionException {
        ByteCursor cursor = new ByteCursor();
        cursor.data = toByteArray();
        cursor.position = cursor.data.length;
        if (streams(this))
            while (cursor.position > 0 && cursor.data[cursor.position - 1] == 0)
                cursor.position--;
        return cursor;
    }

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (!present)
            return;
        ByteWriter w = new ByteWriter();
        w.setDefiniteLength(!streams(this));
        contentType.encode(w);
        content.encode(w);
        w.wrap(tag);
        writer.write(w.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        int pos = contentType.decode(buf, offset);
        if (!contentType.decoded)
            return pos;
        if (!content.decoded && !content.ready)
            content.setPresent(peekByte(buf, pos) == content.tag);
        if (content.present) {
            pos = content.decode(buf, pos);
            if (!content.decoded)
                return pos;
        }
        return finishDecode(buf, pos);
    }

    /** Whether the record ends in a streamed (empty) octet string. */
    static boolean streams(AbstractRecord r) {
        if (r instanceof BlockDataReader)
            return ((BlockDataReader) r).data.length == 0;
        if (r instanceof ContentInfo)
            return ((ContentInfo) r).content.present && streams(((ContentInfo) r).content.value);
        if (r instanceof CompressedDataInfo)
            return streams(((CompressedDataInfo) r).encapsulatedContent);
        return false;
    }
}
