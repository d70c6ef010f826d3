package RenvaLin;

//
// class: HeaderRecord
// purpose: A record made of a header, an optional one-byte flag and a data trailer.

class HeaderRecord extends AbstractRecord {
  PrefixRecord header = new PrefixRecord();
  AbstractRecord body = new AbstractRecord();
  DataRecord trailer = new DataRecord();
  private boolean headerRead = false;

  public HeaderRecord() {
    super();
    this.type = 48;
    this.body.setSize(1); // boolean: 1 byte, 01 for true, 00 for false.
  }

  @Override
  public void write(ByteWriter writer) throws CompressionException {
    ByteWriter build = new ByteWriter();
    header.write(build);

    if (body.hasValue())
      body.write(build);

    trailer.write(build);
    build.writeByte(type);
    writer.write(build.toByteArray());
  }

  @Override
  protected int parse(byte[] buffer, int offset) {
    int current = header.read(buffer, offset);
    if (!header.done)
      return current;

    if (!headerRead) {
      if (current >= buffer.length)
        return current;
      readFlag(buffer, current);
    }
    // read the one-byte value
    if (this.body.hasValue()) {
      current = this.body.read(buffer, current);
    }
    // read the trailing part
    current = trailer.read(buffer, current);
    if (!trailer.done)
      return current;

    return finish(buffer, current);
  }

  private void readFlag(byte[] buffer, int offset) {
    int val = peekByte(buffer, offset);
    if (val == 0x01)
      body.setValue(true);
    else
      body.setValue(false);
    headerRead = true;
  }
}
