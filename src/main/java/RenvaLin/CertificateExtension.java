package RenvaLin;

//
// class: CertificateExtension
// purpose: A record made of a header, an optional one-byte flag and a data trailer.

class CertificateExtension extends AbstractRecord {
  ObjectIdentifierRecord header = new ObjectIdentifierRecord();
  AbstractRecord body = new AbstractRecord();
  OctetStringRecord trailer = new OctetStringRecord();
  private boolean headerRead = false;

  public CertificateExtension() {
    super();
    this.tag = 48;
    this.body.setTag(1); // boolean: 1 byte, 01 for true, 00 for false.
  }

  @Override
  public void encode(ByteWriter writer) throws CompressionException {
    ByteWriter build = new ByteWriter();
    header.encode(build);

    if (body.isPresent())
      body.encode(build);

    trailer.encode(build);
    build.wrap(tag);
    writer.write(build.toByteArray());
  }

  @Override
  protected int parse(byte[] buffer, int offset) {
    int current = header.decode(buffer, offset);
    if (!header.decoded)
      return current;

    if (!headerRead) {
      if (current >= buffer.length)
        return current;
      readFlag(buffer, current);
    }
    // read the one-byte value
    if (this.body.isPresent()) {
      current = this.body.decode(buffer, current);
    }
    // read the trailing part
    current = trailer.decode(buffer, current);
    if (!trailer.decoded)
      return current;

    return finishDecode(buffer, current);
  }

  private void readFlag(byte[] buffer, int offset) {
    int val = peekByte(buffer, offset);
    if (val == 0x01)
      body.setPresent(true);
    else
      body.setPresent(false);
    headerRead = true;
  }
}
