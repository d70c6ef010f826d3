package RenvaLin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds a block of data compressed with a selectable algorithm.
 */
public class CompressedDataPacket extends PgpPacket {
	/** The compression algorithm. */
	private byte algorithm;
	/** The compressed data. */
	private BufferList buffer = new BufferList();
	/** The level of compression. */
	private int level;
	/** For compressor or decompressor. */
	InputStream input;// Decompressor
	OutputStream output;// Compressor

	//
	// Public Methods
	//

	/**
	 * The constructor.
	 */
	public CompressedDataPacket() {
		setKind(8);
		input = null;
		output = null;
		algorithm = 1;
		level = 4;
	}

	/**
	 * Return the compression algorithm.
	 * 
	 * @return The compression algorithm.
	 */
	public byte getAlgorithm() {
		ensureLoaded();
		return algorithm;
	}

	/**
	 * Set the compression algorithm.
	 * 
	 * @param algorithm
	 *            The algorithm to use.
	 */
	public void setAlgorithm(byte algorithm) {
		if (this.algorithm != algorithm) {
			this.algorithm = algorithm;
			markChanged();
		}
	}

	/**
	 * Returns the compressed data.
	 * 
	 * @return The compressed data.
	 */
	public byte[] getData() {
		ensureLoaded();
		return buffer.getBytes();
	}

	/**
	 * Returns the data length.
	 * 
	 * @return The data length.
	 */
	public int getDataLength() {
		ensureLoaded();
		return buffer.length();
	}

	/**
	 * Appends data to the buffer.
	 * 
	 * @param data
	 *            The data.
	 * @param dataLength
	 *            The data length.
	 */
	public void appendData(byte[] data, int dataLength) {
		buffer.append(data, dataLength);
		markChanged();
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public int getTag() {
		return 1;
	}

	/**
	 * Perform the decompression.
	 * 
	 * @param target
	 *            The output target.
	 */
	public void decompressInto(BufferList target) {

		InputStream decompressor = new ByteArrayInputStream(getData());
		try {
			switch (getAlgorithm()) {
			case 1:
				decompressor = new CrcCheckingInputStream(decompressor);
				break;

			case 2:
				decompressor = new ZlibInputStream(decompressor);
				break;

			case 3:
				decompressor = new CrcCheckingInputStream(decompressor, new BZip2StreamDecoder(),
						4096, 0, false);
				break;

			default:
				break;
			}
			byte buffer[] = new byte[65536];
			int count = 0;
			while ((count = decompressor.read(buffer, 0, buffer.length)) > 0)
				target.append(buffer, count);

			decompressor.close();
		} catch (IOException e) {
			throw new DecodeException(e, 132, "Decompress data failed.");
		}
	}

	/**
	 * Compress the data.
	 * 
	 * @param data
	 *            The data to compress.
	 * @param len
	 *            The data length.
	 */
	public void compressData(byte[] data, int len) {
		if (data == null || len <= 0)
			return;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		OutputStream compressor = null;
		try {
			switch (getAlgorithm()) {
			case 1:
				compressor = new DeflateOutputStream(bos);
				((DeflateOutputStream) compressor).setLevel(level);
				break;

			case 2:
				compressor = new ZlibOutputStream(bos);
				((ZlibOutputStream) compressor).setLevel(level);
				break;

			case 3:
				compressor = new BZip2Writer(bos, level, null);
				break;

			default:
				appendData(data, len);
				return;
			}
			compressor.write(data, 0, len);
			compressor.close();
			byte[] zipped = bos.toByteArray();
			appendData(zipped, zipped.length);
		} catch (IOException e) {
			throw new DecodeException(e, 133, "Decompress data failed.");
		}
	}

	//
	// PgpPacket
	//

	@Override
	protected void fillBuffer() {
		try {
			if (input == null) {
				BufferedSourceStream bis = new BufferedSourceStream(this);

				switch (getAlgorithm()) {
				case 0:
					input = bis;
					break;

				case 1:
					input = new CrcCheckingInputStream(bis);
					break;

				case 2:
					input = new ZlibInputStream(bis);
					break;

				case 3:
					input = new CrcCheckingInputStream(bis, new BZip2StreamDecoder(),
							4096, 0, false);
					break;

				default:
					throw new DecodeException(132,
							"Unsupported compression algorithm.");
				}
			}

			chunkPos = 0;
			chunkLength = 0;
			int count = input.read(this.chunk, 0, 131072);
			if (count > 0)
				chunkLength = count;
			else if (count < 0) {
				input.close();
			}
		} catch (IOException e) {
			throw new DecodeException(e, 132, "Decompress data failed.");
		}
	}

	@Override
	protected void flushBuffer() {
		try {
			if (output == null) {
				ChunkedOutputStream bos = new ChunkedOutputStream(this);

				switch (getAlgorithm()) {
				case 0:
					output = bos;
					break;

				case 1:
					output = new DeflateOutputStream(bos);
					((DeflateOutputStream) output).setLevel(level);
					break;

				case 2:
					output = new ZlibOutputStream(bos);
					((ZlibOutputStream) output).setLevel(level);
					break;

				case 3:
					output = new BZip2Writer(bos, level, null);
					break;

				default:
					throw new DecodeException(133,
							"Unsupported compression algorithm.");
				}
			}

			output.write(chunk, 0, chunkLength);
			chunkLength = 0;
		} catch (IOException e) {
			throw new DecodeException(e, 133, "Decompress data failed.");
		}
	}

	@Override
	protected void finishOutput() {
		try {
			output.close();
		} catch (IOException e) {
			throw new DecodeException(e, 133, "Decompress data failed.");
		}
	}

	/**
	 * Output the data.
	 * 
	 * @param target
	 *            The output target.
	 */
	@Override
	protected void writeTo(BufferList target) throws DecodeException {
		// Prefix the algorithm
		writeValue(target, algorithm, 1);

		// Inner message
		if (!isDynamicWrite()) {
			if (buffer.length() > 0)
				target.append(buffer.getBytes(), buffer.length());
			else
				throw new DecodeException(131, ErrorMessages2.getMessage(131));
		}
	}

	/**
	 * Read the data.
	 */
	@Override
	protected void readFrom() throws DecodeException {
		// Read the algorithm
		algorithm = (byte) readValue(1);

		// Read the buffer directly
		buffer.clear();
		readInto(buffer, -1);
	}

	/**
	 * Return a string representation.
	 */
	@Override
	public String toString() {
		super.toString();
		description.append("\r\n\tCompression Algorithm: ");
		description.append(ErrorMessages2.algorithmName(getAlgorithm()));
		description.append("\r\n\tCompressed Data: ");
		if (isDynamicRead() || isDynamicWrite()) {
			description.append("[Dynamic Data]");
			if (isDynamicRead()) {
				description.append(", len = ");
				description.append("" + dynamicLength());
			}
		} else
			ErrorMessages2.appendHex(getData(), getDataLength(), description);
		return description.get();
	}
}
