package RenvaLin;

/**
 * DATA_BLOCKED frames can be sent in order to signal to the peer that
 * information is ready to write but is being withheld due to connection flow
 * control.
 */
class DataBlockedFrame extends QuicFrame {
	/** Maximum data value of the frame */
	public long maximumData;

	/** Constructs an uninitialized instance */
	public DataBlockedFrame() {
		// 0x14 is the frame type. Both constructors set it, and writeTo emits it first.
		type = 0x14;
	}

	/**
	 * Constructs an instance based on the specified maximum data value
	 * 
	 * @param maximumData
	 *            maximum data
	 */
	public DataBlockedFrame(long maximumData) {
		type = 0x14;

		this.maximumData = maximumData;
	}

	/**
	 * Reads and decodes the instance from the buffer
	 * 
	 * @param buf
	 *            frame buffer
	 */
	@Override
	public void readFrom(FrameBuffer buf) {
		// Only the value is read here, so the caller must already have consumed the type varint
		// that writeTo writes.
		maximumData = buf.readVarInt();
	}

	/**
	 * Writes the instance to the buffer
	 * 
	 * @param buf
	 *            frame buffer
	 */
	@Override
	public void writeTo(FrameBuffer buf) {
		buf.writeVarInt(0x14);
		buf.writeVarInt(maximumData);
	}

	/**
	 * Returns a string representation of the instance
	 * 
	 * @return string representation
	 */
	@Override
	public String toString() {
		return "DATA_BLOCKED: (Maximum Data: " + maximumData + ")";
	}
}
