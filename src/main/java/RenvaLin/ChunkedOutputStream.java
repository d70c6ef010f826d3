package RenvaLin;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that buffers bytes and hands them to a data source in chunks.
 */
class ChunkedOutputStream extends OutputStream {
	private CompressedDataPacket sink = null;
    protected byte[] buffer = new byte[131072];
	protected int bufferCount;
	ChunkedOutputStream(CompressedDataPacket sink) {
		this.sink = sink;
	}

	@Override
	public void write(int i) throws IOException {
		// The buffer is flushed only when it is full and before the next byte is stored, so up to
		// 131072 bytes stay pending until flush or close.
		if (bufferCount >= 131072) {
			flushBuffer();
		}
		buffer[bufferCount++] = (byte) (i & 0xff);
	}

	/**
	 * Writes all bytes of the array to the buffer.
	 */
	@Override
    public void write(byte[] data) throws IOException {
		write(data, 0, data.length);
	}

	/**
	 * Writes a range of the array to the buffer, one byte at a time.
	 */
	@Override
    public void write(byte[] data, int offset, int count) throws IOException {
		if (data == null) { throw new NullPointerException(); }
		if ((offset < 0) || (offset > data.length) || (count < 0)
				|| ((offset + count) > data.length)
				|| ((offset + count) < 0)) 
		{
			throw new IndexOutOfBoundsException();
		}
		if (count == 0) { return; }
		for (int i = 0; i < count; i++) {
			write(data[offset + i]);
		}
	}

	@Override
    public void flush() throws IOException {
		flushBuffer();
	}

	@Override
    public void close() throws IOException {
		flushBuffer();
	}

	/**
	 * Without a sink, every flush fails with error 106, and so does close.
	 */
	protected void flushBuffer() throws CompressionException {
		if (sink == null) { 
			throw new CompressionException(106,
					ErrorMessages2.getMessage(106)); 
		}
		
		sink.writeBuffer(buffer, bufferCount);
		// The count is cleared only after writeBuffer returns, so a throwing sink leaves the bytes
		// still buffered.
		bufferCount = 0;
	}
}
