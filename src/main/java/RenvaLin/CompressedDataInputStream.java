package RenvaLin;

import java.io.IOException;
import java.io.InputStream;

/**
 * Streams a CMS CompressedData structure: the encoded header, an optional compressed first block
 * built from the I/O name, zlib chunks of the source as BER OCTET STRINGs, then the encoded
 * trailer.
 */
public class CompressedDataInputStream extends InputStream
{
	private InputStream source = null;
	
	/** compressed output buffer */
	private byte[] buffer = new byte[0];

	/** amount of data in the buffer; negative at end of stream */
	private int bufferLength;
	
	/** read pos in the buffer */
	private int bufferPos = 0;

	/** CMS header */
	private byte[] header = null;
	
	/** CMS trailer */
	private byte[] trailer = null;
	
	/** 0=writing header, 1=compressing the optional first block, 2=compressing data, 3=writing trailer, 4=done */
	private int state = 0;
	
	private String encodedInput = "";
	
	private ZlibCompressor compressor = null;
	
	private LogSink2 logger = null;
	
	CompressedDataInputStream(InputStream input, final String ioName, LogSink2 logger)
	{
		source = input;
		encodedInput = ioName;
		this.logger = logger;
		
		CompressedDataInfo d = new CompressedDataInfo();
		d.compressionAlgorithm.algorithm.value = "1.2.840.113549.1.9.16.3.8";
		d.compressionAlgorithm.parameters.setPresent(false);
		d.encapsulatedContent.content.value = new BlockDataReader();
		d.encapsulatedContent.contentType.value = "1.2.840.113549.1.7.1";
		ContentInfo tokens = new ContentInfo();
		tokens.content.value = d;
		tokens.contentType.value = "1.2.840.113549.1.9.16.1.9";
		
		// Bytes before ec.position are emitted ahead of all data chunks, and the remainder after
		// them. Compressed chunks are spliced in between.
		ByteCursor ec = tokens.encode();
		header = StringUtil2.subArray(ec.data, 0, ec.position);
		trailer = StringUtil2.subArray(ec.data, ec.position, ec.data.length - ec.position);
		
		compressor = new ZlibCompressor();
	}
	
	@Override
	public int read() throws IOException
	{
		// Loops because fillBuffer can leave an empty buffer, for example when the compressor
		// produced no output yet.
		while (bufferPos >= bufferLength)
		{
			fillBuffer();
			if (bufferLength < 0)
				return -1;
		}
		
		return buffer[bufferPos++] & 0xff;
	}

	@Override
	public int read(byte[] target) throws IOException
	{
		return read(target, 0, target.length);
	}

	@Override
	public int read(byte[] targetBuffer, int targetOffset, int length) throws IOException
	{
		int totalRead = 0;
		
		while (totalRead < length)
		{
			if (bufferPos >= bufferLength)
				fillBuffer();
			
			if (bufferLength < 0)
				break;   // done
			
			int chunkLength = Math.min(length - totalRead, bufferLength - bufferPos);
			System.arraycopy(buffer, bufferPos, targetBuffer, targetOffset + totalRead, chunkLength);
			
			totalRead += chunkLength;
			bufferPos += chunkLength;
		}
		
		// Returns -1 only when nothing was copied at end of stream. A zero-length request returns
		// 0.
		if (totalRead == 0 && length > 0 && bufferLength < 0)
			return -1;
		
		return totalRead;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#available()
	 */
	@Override
	public int available() throws IOException
	{
		// The source part counts uncompressed input, so this is an estimate. It is clamped at 0
		// because bufferLength is -1 at end of stream.
		int bytesReady = bufferLength - bufferPos + source.available();
		return bytesReady > 0 ? bytesReady : 0;
	}

	@Override
	public void close() throws IOException
	{
		// Only the source is closed; no trailer or pending compressed data is produced.
		source.close();
	}
	
	private void fillBuffer() throws IOException
	{
		bufferPos = 0;
		bufferLength = 0;
		switch (state)
		{
			case 0:
				// Hands out a copy so the stored header is never changed by callers.
				buffer = StringUtil2.copy(header);
				bufferLength = buffer.length;
				if (encodedInput.length() > 0)
					state = 1;
				else
					state = 2;
				break;
			case 1:
				state = 2;
				byte[] data = compressor.compressAll(StringUtil2.toBytes(encodedInput));
				if (data.length > 0)
				{
					// The extra 6 bytes cover the largest BER header writeHeader can emit: 1 tag
					// byte, a 0x84 length byte and 4 length bytes.
					buffer = new byte[data.length + 6];
					int offset = writeHeader(buffer, data.length);
					System.arraycopy(data, 0, buffer, offset, data.length);
					bufferLength = data.length + offset;
				}
				break;
			case 2:
				byte[] inputBytes = new byte[65536];
				// A read of 0 or -1 ends the data. The compressor is finished and the trailer
				// follows.
				int len = source.read(inputBytes);
				byte[] outputBytes = null;
				if (len > 0)
				{
					outputBytes = compressor.compress(inputBytes, 0, len);
				}
				else
				{
					outputBytes = compressor.finish();
					state = 3;
				}
				// Empty output leaves bufferLength at 0, so the read loops call fillBuffer again.
				if (outputBytes.length > 0)
				{
					buffer = new byte[outputBytes.length + 6];
					int offset = writeHeader(buffer, outputBytes.length);
					System.arraycopy(outputBytes, 0, buffer, offset, outputBytes.length);
					bufferLength = outputBytes.length + offset;
				}
				break;
			case 3:
				buffer = StringUtil2.copy(trailer);
				bufferLength = buffer.length;
				state = 4;
				break;
			case 4:
				buffer = new byte[0];
				bufferLength = -1; // negative means EOF
				logIfEnabled(logger, 1, "Compression complete", "INFO");
				break;
		}
	}

	/**
	 * Writes an OCTET STRING tag and a data length value in BER format to a byte array
	 *
	 * @param header The array to be filled in from the start
	 * @param length The length to be written
	 * @return the next free location in the array
	 */
	private static int writeHeader(byte[] header, int length)
	{
		int pos = 0;
		// OCTET STRING tag
		header[pos++] = 4;
		
		// Example: length 300 (0x012C) becomes 04 82 01 2C; length 100 becomes 04 64.
		if (length < 128)
		{
			header[pos++] = (byte)length;
		}
		else
		{
			int len = 0;
			// Sets len to the count of significant bytes, from 1 to 4.
			for (int n = 0; n < 4; n++)
				if (length >>> (8 * n) != 0)
					len = n + 1;
			header[pos++] = (byte)(len | 0x80);  // long form: number of length bytes that follow
			for (int n = len; n > 0; n--)
				header[pos++] = (byte)((length >>> (8 * n - 8)) & 0xff);
		}
		
		return pos;
	}

	private static void logIfEnabled(LogSink2 logger, int level, String message, String category)
	{
		if (logger != null && logger.getLogLevel() >= level && logger.isEnabled())
			logger.log(level, message,  category);
	}
}
