package RenvaLin;

/**
 * SEQUENCE record.
 *
 *
 */
class SequenceEncoding extends AbstractRecord {

  HeaderSection nameField;
  CompoundBlock valueField;
  ResettingNode tagField;

  public SequenceEncoding() {
    nameField = new HeaderSection();
    valueField = new CompoundBlock();
    tagField = new ResettingNode();
    tag = 0x30;
  }

  @Override
  public void encode(ByteWriter writer) throws CompressionException {
    ByteWriter bw = new ByteWriter();
    nameField.encode(bw);
    valueField.encode(bw);
    tagField.encode(bw);
    bw.wrapInElement(tag);
    writer.write(bw.toByteArray());
  }

  @Override
  protected int decode(byte[] b, int offset) {
    int i = offset;
    i = nameField.decodeElement(b, i);
    if (!nameField.decoded)
      return i;

    i = valueField.decodeElement(b, i);
    if (!valueField.decoded)
      return i;

    i = tagField.decodeElement(b, i);
    if (!tagField.decoded)
      return i;

    return i = finishDecode(b, i);
  }
}
