package RenvaLin;

class IntTypeField extends AbstractRecord {
    public IntTypeField() {
        size = 12;
    }

    @Override
    public void write(ByteWriter _output) throws CompressionException {
        _output.writeField(id, size);
    }
}
