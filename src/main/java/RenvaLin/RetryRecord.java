package RenvaLin;

class RetryRecord extends BaseRecord
{
	private byte[] nonce = ByteArrays.EMPTY_BYTES;
	private byte[] token = ByteArrays.EMPTY_BYTES;
	private byte[] signature = ByteArrays.EMPTY_BYTES;

	public RetryRecord()
	{
		this.type = 240;
	}

	public byte[] getNonce()
	{
		return this.nonce;
	}

	public byte[] getToken()
	{
		return this.token;
	}

	public byte[] getSignatureBytes()
	{
		return this.signature;
	}

	@Override
	public void writeTo(FrameBuffer buffer, ParseContext context)
	{
		writeHeader(buffer);
		buffer.writeBytes(this.token);
		buffer.writeBytes(this.signature);
		this.size = buffer.position();
	}

	@Override
	public void readFrom(FrameBuffer buffer, ParseContext context)
	{
		int start = buffer.position();
		readHeader(buffer);
		// The last 16 bytes hold the signature
		this.token = buffer.readBytes(buffer.remaining() - 16 );
		this.nonce = buffer.slice(start, buffer.position() - start);
		this.signature = buffer.readRest();
		this.size = (buffer.position() - start);
	}

	@Override
	public String toString()
	{
		StringBuilder s = new StringBuilder();
		s.append("[RETRY      ] ");
		appendHeader(s);
		s.append(", Token(");
		s.append(HexUtil.toHex(this.token));
		s.append(")");
		return s.toString();
	}
}
