/*
 * Decodes and encodes a set of attribute values as one tagged record group whose children are
 * AttributeValue items. Decoding is handed to the parent group. When retainHeader is set, the
 * first decode also keeps a copy of the record's tag and length bytes in headerBytes. Encoding
 * writes every child into a scratch writer, wraps the result in the group's tag 49 and appends it
 * to the caller's writer.
 */
package RenvaLin;

class AttributeValueSet extends RecordGroup {
    //***************************************************************
    // Public methods
    //***************************************************************

    @Override
    public int decode(byte buf[], int offset) throws CompressionException {
        int rv = super.decode(buf, offset);

        if (retainHeader) {
            // The header is captured only once, so later decodes keep the first copy.
            if (headerBytes == null) {
                // The second byte is the length byte. If its high bit is set, the low seven bits
                // count the extra length bytes that follow, so the header is 2 plus that count;
                // for example 0x82 gives a four-byte header.
                int dataLen = buf[offset+1] & 0xFF;
                if ((dataLen & 0x80) > 0) {
                    headerBytes = new byte[2+(dataLen&~0x80)];
                    for (int i = 0; i < headerBytes.length; i++)
                        headerBytes[i] = buf[offset+i];
                }
                else {
                    headerBytes = new byte[2];
                    headerBytes[0] = buf[offset];
                    headerBytes[1] = buf[offset+1];
                }
            }
        }

        return rv;
    }

    @Override
    public void encode(ByteWriter w) throws CompressionException {
        ByteWriter w2 = new ByteWriter();

        for (int i = 0; i < children.size(); i++) {
            // Any child that isn't an AttributeValue stops encoding with error 222 before anything
            // is written to w.
            if (!(children.get(i) instanceof AttributeValue))
                throw new CompressionException(222, "Type validation error in SetOfAttributeValues.");

            ((AttributeValue) children.get(i)).encode(w2);
        }

        // write type and record to stream
        w2.wrap(tag);
        w.write(w2.toByteArray());
    }

    //***************************************************************
    // Protected methods
    //***************************************************************

    @Override
    protected int parse(byte buf[], int startPos) {
        // Stores the bytes that StringUtil2.subArray takes from startPos, bounded by maxLength, in
        // content before the parent parses the children.
        content = StringUtil2.subArray(buf, startPos, maxLength);

        return super.parse(buf, startPos);
    }

    @Override
    protected AbstractRecord createChild() {
        // The parent group calls this for each child it decodes, so every parsed element becomes
        // an AttributeValue.
        return new AttributeValue();
    }

    //***************************************************************
    // Init
    //***************************************************************

    byte headerBytes[] = null;

    public AttributeValueSet() {
        tag = 49;
    }
}
