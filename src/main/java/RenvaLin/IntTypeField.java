package RenvaLin;

class IntTypeField extends AbstractRecord {
    public IntTypeField() {
        tag = 12;
    }

    @Override
    public void encode(ByteWriter out) throws CompressionException {
        out.putTagged(content, tag);
    }
}
