/*
 * Tagged record group holding digest algorithm identifiers. Decoding creates a
 * DigestAlgorithmIdentifier for each child. Encoding writes the children in order into a scratch
 * writer, wraps them in tag 49 and appends the result to the caller's writer.
 */
package RenvaLin;

class DigestAlgorithmIdentifiers extends RecordGroup {
    //***************************************************************
    // Public methods
    //***************************************************************

    @Override
    public void encode(ByteWriter w) throws CompressionException {
        ByteWriter w2 = new ByteWriter();

        for (int i = 0; i < children.size(); i++) {
            // Each child is checked as it is encoded, so a child of the wrong type throws error
            // 222 and nothing reaches w.
            if (!(children.get(i) instanceof DigestAlgorithmIdentifier))
                throw new CompressionException(222, "Type validation error in DigestAlgorithmIdentifiers.");

            ((DigestAlgorithmIdentifier) children.get(i)).encode(w2);
        }

        // write type and record to stream
        w2.wrap(tag);
        w.write(w2.toByteArray());
    }

    //***************************************************************
    // Protected methods
    //***************************************************************

    @Override
    protected AbstractRecord createChild() {
        // The parent group calls this for every element it decodes.
        return new DigestAlgorithmIdentifier();
    }

    //***************************************************************
    // Init
    //***************************************************************

    public DigestAlgorithmIdentifiers() {
        tag = 49;
    }
}
