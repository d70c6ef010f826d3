package RenvaLin;

class SequenceElement extends AbstractRecord
{
	IntCodec firstPart;
	IntCodec secondPart;

	public SequenceElement()
	{
		firstPart = new IntCodec();
		secondPart = new IntCodec();
		tag = 0x30;
	}

    @Override
    public void encode(ByteWriter out) throws CompressionException
	{
		ByteWriter content = new ByteWriter();

		firstPart.encode(content);
		secondPart.encode(content);

		content.wrap(tag);
		out.write(content.toByteArray());
    }

	@Override
	protected int parse(byte[] bytes, int seek)
	{
		int localSeek = seek;
		localSeek = firstPart.decode(bytes, localSeek);
		if( !firstPart.decoded) 
			return localSeek;
  		localSeek = secondPart.decode(bytes, localSeek);
		if( !secondPart.decoded) 
			return localSeek;
		localSeek = finishDecode(bytes, localSeek);
		return localSeek;
	}
}
