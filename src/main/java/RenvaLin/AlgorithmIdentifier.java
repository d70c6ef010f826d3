package RenvaLin;

/**
 * ASN.1 AlgorithmIdentifier: SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 */
class AlgorithmIdentifier extends AbstractRecord {
    ObjectIdentifierRecord algorithm = new ObjectIdentifierRecord();
    OptionalField parameters = new OptionalField();

    public AlgorithmIdentifier() {
        tag = 0x30;
    }

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (!present)
            return;
        ByteWriter w = new ByteWriter();
        algorithm.encode(w);
        parameters.encode(w);
        w.wrap(tag);
        writer.write(w.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        int pos = algorithm.decode(buf, offset);
        if (!algorithm.decoded)
            return pos;
        pos = parameters.decode(buf, pos);
        if (!parameters.decoded)
            return pos;
        return finishDecode(buf, pos);
    }
}
