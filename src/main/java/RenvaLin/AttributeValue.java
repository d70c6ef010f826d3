package RenvaLin;

/**
 * ASN.1 SEQUENCE { type OBJECT IDENTIFIER, value ANY }: an AttributeTypeAndValue of a distinguished
 * name, or an Attribute (value: its SET OF values).
 */
class AttributeValue extends AbstractRecord {
    ObjectIdentifierRecord type = new ObjectIdentifierRecord();
    ParameterElement value = new ParameterElement();

    public AttributeValue() {
        tag = 0x30;
    }

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (!present)
            return;
        ByteWriter w = new ByteWriter();
        type.encode(w);
        value.encode(w);
        w.wrap(tag);
        writer.write(w.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        int pos = type.decode(buf, offset);
        if (!type.decoded)
            return pos;
        pos = value.decode(buf, pos);
        if (!value.decoded)
            return pos;
        return finishDecode(buf, pos);
    }

    /** The value as text, for the string types of names. */
    public String getText() {
        byte[] b = value.content == null ? new byte[0] : value.content;
        switch (value.flags) {
        case 30: // BMPString
            return new String(b, java.nio.charset.StandardCharsets.UTF_16BE);
        case 12: // UTF8String
            return new String(b, java.nio.charset.StandardCharsets.UTF_8);
        default:
            return new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }
}
