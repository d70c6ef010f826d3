/*
 * Holds a packet's flags, a 32-bit token and the destination and source connection IDs. It reads
 * and writes them as a header: one flag byte, a four-byte token, then each ID preceded by a
 * one-byte length.
 */
package RenvaLin;

class ConnectionIdPacket extends SecureMessage {
	protected long token = 0;
	protected byte[] destId = ByteArrays.EMPTY_BYTES;
	protected byte[] srcId = ByteArrays.EMPTY_BYTES;

	public byte[] getSrcId() {
		return srcId;
	}

	public byte[] getDestId() {
		return destId;
	}

	public void setToken(long token) {
		this.token = token;
	}

	public void setSrcId(byte[] srcId) {
		this.srcId = srcId;
	}

	public void setDestId(byte[] destId) {
		this.destId = destId;
	}

	protected void readHeader(FrameBuffer frame) {
		flags = frame.readByte() & 0xFF;
		// Masking with 0xffffffffL keeps the token unsigned, so bytes FF FF FF FF read as
		// 4294967295, not -1.
		token = frame.readInt() & 0xffffffffL;

		int len = frame.readByte() & 0xFF;
		// A zero length gives the shared empty array and reads no bytes.
		if (len == 0)
			destId = ByteArrays.EMPTY_BYTES;
		else
			destId = frame.readBytes(len);

		len = frame.readByte() & 0xFF;
		if (len == 0)
			srcId = ByteArrays.EMPTY_BYTES;
		else
			srcId = frame.readBytes(len);
	}

	protected void writeHeader(FrameBuffer frame) {
		frame.writeByte(flags);
		frame.writeInt(token);

		// The length is read back as one unsigned byte, so only IDs of at most 255 bytes come back
		// intact through readHeader.
		frame.writeByte(destId.length);
		frame.writeBytes(destId);

		frame.writeByte(srcId.length);
		frame.writeBytes(srcId);
	}

	protected void appendHeader(StringBuilder sz) {
		sz.append("Ver(0x" + StringUtil2.toHex(token, 4) + "), Src("
				+ StringUtil2.toHex(srcId) + "), Dest(" + StringUtil2.toHex(destId)
				+ ")");
	}
}
