/*
 * Packet holding a token and a trailing 16-byte signature, with flags preset to 240 by the
 * constructor. writeTo emits the header, then the token, then the signature. readFrom splits the
 * bytes after the header into token and signature and keeps the bytes before the signature as
 * nonce.
 */
package RenvaLin;

class RetryRecord extends ConnectionIdPacket
{
	private byte[] nonce = ByteArrays.EMPTY_BYTES;
	private byte[] token = ByteArrays.EMPTY_BYTES;
	private byte[] signature = ByteArrays.EMPTY_BYTES;

	public RetryRecord()
	{
		this.flags = 240;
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

	public void setToken(byte[] token)
	{
		this.token = token;
	}

	public void setSignature(byte[] signature)
	{
		this.signature = signature;
	}

	@Override
	public void writeTo(FrameBuffer buffer, MessageCodec context)
	{
		writeHeader(buffer);
		buffer.writeBytes(this.token);
		buffer.writeBytes(this.signature);
		// size is the buffer's absolute position after writing, which equals the packet length
		// only when writing starts at position 0.
		this.size = buffer.position();
	}

	@Override
	public void readFrom(FrameBuffer buffer, MessageCodec context)
	{
		int start = buffer.position();
		readHeader(buffer);
		// The last 16 bytes hold the signature
		this.token = buffer.readBytes(buffer.remaining() - 16 );
		// nonce spans from the packet start through the token, meaning the header plus the token
		// bytes, without the signature.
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
		s.append(StringUtil2.toHex(this.token));
		s.append(")");
		return s.toString();
	}
}
