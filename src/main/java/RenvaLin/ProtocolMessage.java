package RenvaLin;

class ProtocolMessage extends AbstractRecord {
  SmallIntegerRecord header = new SmallIntegerRecord();
  SequenceNode body = new SequenceNode();

  public ProtocolMessage() {
    tag = 0x30;
  }

  @Override
  public void encode(ByteWriter writer) throws CompressionException {
    ByteWriter bodyWriter = new ByteWriter();

    header.encode(bodyWriter);
    body.encode(bodyWriter);

    bodyWriter.wrap(tag);
    writer.write(bodyWriter.toByteArray());
  }

  @Override
  protected int parse(byte[] buffer, int start) {
    int size = header.decode(buffer, start);
    if (!header.decoded)
      return size;
    size = body.decode(buffer, size);
    if (!body.decoded)
      return size;
    return finishDecode(buffer, size);
  }
}
