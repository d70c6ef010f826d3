/*
 * Record with tag 48 made of two integer fields. encode writes both fields into a temporary
 * writer, wraps them with the tag and copies the result out; parse reads them in the same order
 * and stops early if either is incomplete.
 */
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
  public void encode(ByteWriter writer) throws CompressionException
  {
    ByteWriter temp = new ByteWriter();
    lengthCodec.encode(temp);
    valueCodec.encode(temp);

    temp.wrap(tag);
    writer.write(temp.toByteArray());
  }

  @Override
  protected int parse(byte[] buf, int offset)
  {
    offset = lengthCodec.decode(buf, offset);
    // Returns the offset reached so far without reading the value or finishing the record.
    if (!lengthCodec.decoded) return offset;

    offset = valueCodec.decode(buf, offset);
    if (!valueCodec.decoded) return offset;

    return finishDecode(buf, offset);
  }
}
