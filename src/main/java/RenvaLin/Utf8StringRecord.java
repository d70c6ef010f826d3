/*
 * A record with tag 12 whose encoding writes its content under that tag.
 */
package RenvaLin;

class Utf8StringRecord extends AbstractRecord {
    public Utf8StringRecord() {
        tag = 12;
    }

    @Override
    public void encode(ByteWriter out) throws CompressionException {
        out.putTagged(content, tag);
    }
}
