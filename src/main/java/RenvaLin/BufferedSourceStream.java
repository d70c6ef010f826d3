package RenvaLin;

import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered input stream that reads from a data source.
 */
class BufferedSourceStream extends InputStream {
	/**
	 * Null only if the constructor was given null; fill() then raises error 105 instead of
	 * reporting end of stream.
	 */
	private CompressedDataPacket source = null;

	protected byte buf[] = null;

	protected int pos;

	protected int count;

	BufferedSourceStream(CompressedDataPacket source) {
		buf = new byte[131072];

		this.source = source;
	}

	/**
	 * Returns the next byte of data.
	 * 
	 * @see java.io.InputStream#read()
	 * 
	 * @return the next byte of data expressed as an integer.
	 * 
	 * @exception java.io.IOException
	 *                if an error occurred.
	 */
	@Override
	public int read() throws java.io.IOException {
		// After fill(), a count of 0 means the source returned zero or a negative value, and that
		// is reported as end of stream.
		if (pos >= count) {
			fill();
			if (count == 0) {
				return -1;
			}
		}

		return buf[pos++] & 0xFF;
	}

	/**
	 * Reads data into the provided byte array buffer.
	 * 
	 * @see java.io.InputStream#read(byte[])
	 * 
	 * @param b
	 *            a byte array used as a buffer.
	 * 
	 * @return the number of bytes read. -1 if the last stream block has been
	 *         read.
	 * 
	 * @exception java.io.IOException
	 *                if an error occurred.
	 */
	@Override
	public int read(byte[] b) throws java.io.IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Reads a number of bytes into the specified byte array buffer at the given
	 * offset.
	 * 
	 * @see java.io.InputStream#read(byte[],int,int)
	 * 
	 * @param b
	 *            a byte array.
	 * @param off
	 *            an offset within the specifed byte array.
	 * @param len
	 *            the desired number of bytes to read.
	 * 
	 * @return the number of bytes read. -1 if the last stream block has been
	 *         read.
	 * 
	 * @exception java.io.IOException
	 *                if an error occurred.
	 */
	@Override
	public int read(byte[] b, int off, int len) throws java.io.IOException {
		int i = -1;

		if (b == null) {
			throw new NullPointerException();
		} else if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return 0;
		}

		// The first byte is read outside the try, so an IOException there reaches the caller. A
		// failure after at least one byte is swallowed, and the bytes already stored are returned.
		if ((i = read()) == -1) {
			return -1;
		}

		b[off] = (byte) i;
		int c = 1;
		try {
			for (; c < len; c++) {
				if ((i = read()) == -1) {
					break;
				}
				b[off + c] = (byte) i;
			}
		} catch (IOException ioexc) {
		}

		// c is between 1 and len here, because the first byte was already stored.
		return c;
	}

	protected void fill() throws CompressionException {
		if (source == null) {
			throw new CompressionException(105,
					ErrorMessages2.getMessage(105));
		}

		// The buffer is reset before reading, so a failed or empty read leaves nothing stale to
		// return.
		pos = 0;
		count = 0;

		// Each fill requests up to 131072 bytes, the full size of buf.
		int i = source.read(buf, 131072);

		if (i > 0) {
			count = i;
		}
	}
}
