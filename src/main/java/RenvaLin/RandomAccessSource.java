package RenvaLin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A wrapper around a RandomAccessFile, an InputStream or a byte array. This allows any of
 * them to be passed around externally and called upon without regard to the
 * original source type.
 */
class RandomAccessSource {
	private RandomAccessFile file = null;
	private byte[] data = null;
	private int pos = 0;
	private InputStream stream = null;
	private long streamPos = 0;
	private long streamLength = -1;

	/**
	 * Instantiates the object and opens the resource at <code>path</code>
	 * for reading and writing (unless read-only is specified).
	 *
	 * @param path		resource path/filename
	 * @param mode		see RandomAccessFile in Sun javadoc
	 */
	public RandomAccessSource(String path, String mode) throws IOException {
		file = new RandomAccessFile(path, mode);
	}

	/**
	 * Instantiates the object and opens the resource at <code>path</code>
	 * for reading and writing (unless read-only is specified).
	 *
	 * @param path		resource path/filename
	 * @param mode		see RandomAccessFile in Sun javadoc
	 */
	public RandomAccessSource(File path, String mode) throws IOException {
		file = new RandomAccessFile(path, mode);
	}

	/**
	 * Instantiates the object over the passed in data array.
	 *
	 * @param data		data source
	 */
	public RandomAccessSource(byte[] data) throws IOException {
		this.data = StringUtil2.copy(data);
	}

	/**
	 * Instantiates the object over the passed in stream.
	 *
	 * @param stream		data source
	 */
	public RandomAccessSource(InputStream stream) throws IOException {
		this.stream = stream;
		if (stream != null && stream.markSupported()) {
			stream.mark(Integer.MAX_VALUE);
		}
	}

	/**
	 * Returns true if a file was specified in the constructor otherwise false.
	 */
	public boolean hasFile() {
		return (file != null);
	}

	/**
	 * Returns the underlying RandomAccessFile object. If no such object
	 * was specified in the constructor then this method throws an IOException.
	 */
	public RandomAccessFile getFile() throws IOException {
		if (file == null) {
			throw new IOException("Not a RandomAccessFile!");
		}
		return file;
	}

	/**
	 * Reads the next byte of data from this input stream. The value byte is returned
	 * as an int in the range 0 to 255. If no byte is available because the end of
	 * the stream has been reached, the value -1 is returned. This method blocks until
	 * input data is available, the end of the stream is detected, or an exception is thrown.
	 */
	public int read() throws IOException {
		if (file != null) {
			return file.read();
		} else if (stream != null) {
			int val = stream.read();
			if (val > -1) streamPos += 1;
			return val;
		} else {
			if (pos >= data.length) {
				return -1;
			}
			return (data[pos++] & 0xFF);
		}
	}

	/**
	 * Reads up to <code>len</code> bytes of data from this input stream into an array of bytes.
	 * This method blocks until some input is available.
	 *
	 * @param b		the buffer into which the data is read
	 * @param off the start offset of the data
	 * @param len the maximum number of bytes read
	 *
	 * @return the total number of bytes read into the buffer, or -1 if there is no more data
	 * because the end of the stream has been reached
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		if (file != null) {
			return file.read(b, off, len);
		} else if (stream != null) {
			int numRead = stream.read(b, off, len);
			if (numRead > 0) streamPos += numRead;
			return numRead;
		} else {
			if (pos >= data.length) {
				return -1;
			}
			if (len > data.length - pos) {
				len = data.length - pos;
			}
			System.arraycopy(data, pos, b, off, len);
			pos += len;
			return len;
		}
	}

	/**
	 * Reads up to <code>b.length</code> bytes of data from this input stream into an array of bytes.
	 * This method blocks until some input is available.
	 *
	 * @param b		the buffer into which the data is read
	 *
	 * @return the total number of bytes read into the buffer, or -1 if there is no more data
	 * because the end of the stream has been reached
	 */
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Skips (and discards) over <code>n</code> bytes of data from this input stream.
	 *
	 * @param n		the number of bytes to be skipped
	 *
	 * @return the actual number of bytes skipped, -1 if end of stream was reached
	 */
	public int skip(int n) throws IOException {
		if (file != null) {
			return file.skipBytes(n);
		} else if (stream != null) {
			streamPos += n;
			return (int)stream.skip(n);
		} else {
			if (pos >= data.length) {
				return -1;
			}
			if (n > data.length - pos) {
				n = data.length - pos;
			}
			pos += n;
			return n;
		}
	}

	/**
	 * Returns the current position (offset from 0) within the data.
	 */
	public long getPosition() throws IOException {
		if (file != null) {
			return file.getFilePointer();
		} else if (stream != null) {
			return streamPos;
		} else {
			return (long)pos;
		}
	}

	/**
	 * Sets the current position within the data to the specified number of bytes
	 * from the beginning offset. Subsequent method calls to read() will start from
	 * that position within the data.
	 */
	public void seek(long offs) throws IOException {
		if (file != null) {
			file.seek(offs);
		} else if (stream != null) {
			if (stream.markSupported()) {
				stream.reset();
			} else {
				long num = stream.skip(-streamPos);
				if (num != -streamPos) {
					throw new CompressionException(130, "The specified stream does not support seeking.");
				}
			}
			long remaining = offs;
			while (remaining > 0) {
				long skipped = stream.skip(remaining);
				if (skipped <= 0) {
					break;
				}
				remaining -= skipped;
			}
			streamPos = offs - remaining;
		} else {
			if (offs < 0 || offs > data.length) {
				throw new IOException("Array index out of bounds.");
			}
			pos = (int)offs;
		}
	}

	/**
	 * Returns the length of the data in bytes.
	 */
	public long length() throws IOException {
		if (file != null) {
			return file.length();
		} else if (stream != null) {
			if (streamLength > 0) {
				return streamLength;
			} else {
				return (streamPos + stream.available());
			}
		}
		return data.length;
	}

	/**
	 * Caches the length of the data from a stream so the object doesn't have to rely
	 * on the stream.available() logic for each call to length().
	 */
	public void cacheLength() throws IOException {
		if (stream == null) {
			return;
		}
		if (!stream.markSupported()) {
			streamLength = streamPos + stream.available();
			return;
		}
		long totalLength = streamPos;
		long avail = 0;
		while (stream.available() > 0) {
			avail = stream.available();
			long num = stream.skip(avail);
			if (num <= 0) {
				break;
			}
			totalLength += num;
		}
		streamLength = totalLength;
		if (stream instanceof ByteArrayInputStream) {
			stream.reset();
			stream.skip(streamPos);
		} else {
			seek(streamPos);
		}
	}

	/**
	 * Sets the length of the data: a file is cut or extended (with zeros), a byte array copied
	 * to the length; the data of a stream cannot be changed.
	 */
	public void setSize(long size) throws IOException {
		if (file != null) {
			file.setLength(size);
		} else if (data != null) {
			data = java.util.Arrays.copyOf(data, (int) size);
			pos = Math.min(pos, data.length);
		} else {
			throw new IOException("The length of a stream cannot be changed.");
		}
	}

	/**
	 * Closes the underlying file, if any.
	 */
	public void close() throws IOException {
		if (file != null) {
			file.close();
		}
	}

	/**
	 * Reads a single signed byte. For a byte array source an IOException is thrown
	 * when the end of the data is reached.
	 *
	 * @return the next byte of data
	 */
	public byte readByte() throws IOException {
		if (file != null) {
			return file.readByte();
		} else if (stream != null) {
			int val = stream.read();
			if (val > -1) streamPos += 1;
			return (byte)val;
		} else {
			if (pos == data.length) {
				throw new IOException("End of input reached.");
			}
			return data[pos++];
		}
	}
}
