package RenvaLin;

/**
 * CMS CompressedData (RFC 3274): SEQUENCE { version INTEGER (0), compressionAlgorithm
 * AlgorithmIdentifier, encapContentInfo EncapsulatedContentInfo }.
 */
class CompressedDataInfo extends AbstractRecord {
    SmallIntegerRecord version = new SmallIntegerRecord();
    AlgorithmIdentifier compressionAlgorithm = new AlgorithmIdentifier();
    ContentInfo encapsulatedContent = new ContentInfo();

    public CompressedDataInfo() {
        tag = 0x30;
    }

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (!present)
            return;
        ByteWriter w = new ByteWriter();
        w.setDefiniteLength(!ContentInfo.streams(this));
        version.encode(w);
        compressionAlgorithm.encode(w);
        encapsulatedContent.encode(w);
        w.wrap(tag);
        writer.write(w.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        int pos = version.decode(buf, offset);
        if (!version.decoded)
            return pos;
        pos = compressionAlgorithm.decode(buf, pos);
        if (!compressionAlgorithm.decoded)
            return pos;
        pos = encapsulatedContent.decode(buf, pos);
        if (!encapsulatedContent.decoded)
            return pos;
        return finishDecode(buf, pos);
    }
}
