/*
 * Encodes and decodes a record with tag 0x30 made of three fields kept in nameField, valueField
 * and tagField. Encoding writes the fields into a separate buffer in that order, so the buffer can
 * be wrapped with the tag before it reaches the writer. Parsing reads the fields in the same
 * order.
 */
package RenvaLin;

/**
 * SEQUENCE record.
 *
 *
 */
class SequenceEncoding extends AbstractRecord {

  SmallIntegerRecord nameField;
  RevokedCertificate valueField;
  ResettingNode tagField;

  public SequenceEncoding() {
    nameField = new SmallIntegerRecord();
    valueField = new RevokedCertificate();
    tagField = new ResettingNode();
    tag = 0x30;
  }

  @Override
  public void encode(ByteWriter writer) throws CompressionException {
    ByteWriter bw = new ByteWriter();
    nameField.encode(bw);
    valueField.encode(bw);
    tagField.encode(bw);
    bw.wrap(tag);
    writer.write(bw.toByteArray());
  }

  @Override
  protected int parse(byte[] b, int offset) {
    int i = offset;
    // Decoding stops at the first field that fails and returns the position reached so far;
    // finishDecode runs only after all three fields succeed.
    i = nameField.decode(b, i);
    if (!nameField.decoded)
      return i;

    i = valueField.decode(b, i);
    if (!valueField.decoded)
      return i;

    i = tagField.decode(b, i);
    if (!tagField.decoded)
      return i;

    return i = finishDecode(b, i);
  }
}
