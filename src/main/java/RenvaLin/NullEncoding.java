/*
 * Represents a record with tag 0x0005 and no content: encoding writes an empty element, and
 * parsing consumes nothing and fails with error 446 unless maxLength is 0.
 */
package RenvaLin;

/**
 * NULL record.
 *
 */
class NullEncoding extends AbstractRecord {

  public NullEncoding() {
    tag = 0x0005;
  }

  @Override
  public void encode(ByteWriter writer) throws CompressionException {
    writer.writeEmptyElement(tag);
  }

  @Override
  protected int parse(byte[] array, int offset) {
    if (maxLength != 0)
      throw new CompressionException(446,"Error decoding: malformed NULL.");
    return offset;
  }
}
