package RenvaLin;

class CompositeCodec extends AbstractRecord
{
  IntCodec lengthCodec = new IntCodec();
  IntCodec valueCodec = new IntCodec();

  public CompositeCodec()
  {
    tag = 48;
  }

  @Override
  public void write(ByteWriter writer) throws CompressionException
  {
    ByteWriter temp = new ByteWriter();
    lengthCodec.write(temp);
    valueCodec.write(temp);

    temp.writeTag(tag);
    writer.writeBytes(temp.toBytes());
  }

  @Override
  protected int parse(byte[] buf, int offset)
  {
    offset = lengthCodec.decode(buf, offset);
    if (!lengthCodec.complete) return offset;

    offset = valueCodec.decode(buf, offset);
    if (!valueCodec.complete) return offset;

    return finish(buf, offset);
  }
}
