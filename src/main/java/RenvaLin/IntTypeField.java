package RenvaLin;

class IntTypeField extends AbstractRecord {
    public IntTypeField() {
        tag = 12;
    }

    @Override
    public void encode(ByteWriter _output) throws CompressionException {
        _output.putTagged(content, tag);
    }
}
