/*
 * Wraps a raw input stream and hands its bytes to a StreamDecoder, returning decoded output to
 * callers and, when requested, feeding that output into a checksum that close compares with an
 * expected value. read asks the decoder for output, and when the decoder needs input, fill reads a
 * chunk from the source into the shared buffer and passes it on, or signals end of input. position
 * is advanced by fill and by the byte-level helpers that subclasses use for headers, ints and
 * footers outside the decoder. close runs the checksum check and then the finish hook, and closes
 * the source only after setCloseSource(true).
 */
package RenvaLin;

import java.io.IOException;
import java.io.InputStream;

/**
 * CrcCheckingInputStream is inherited from InputStream
 * used for decompressing taking care of compression property settings.
 *
 */
public class CrcCheckingInputStream extends InputStream implements PositionAware
{
	protected boolean closed;
	private boolean emptyReadAllowed = false;
	private boolean finished = false;

	protected StreamDecoder decoder;	
	protected byte[] buffer;
	protected int bufferCount;
	protected long position = 0L;
	protected ChecksumOutput crc = null;
	/**
	 * Zero disables the comparison in close even when crc is set; only the checksum-enabled
	 * constructor changes it.
	 */
	int expectedCrc = 0;
	private byte[] singleByte = new byte[1];
	/**
	 * False by default, so close leaves the wrapped stream open.
	 */
	protected boolean closeSource = false;

	public void setCloseSource(boolean closeEnclosingSource)
	{
		this.closeSource = closeEnclosingSource;
	}

	/**
	 * original InputStream.
	 */
	protected InputStream source;

	/**
	 * Constructs a CrcCheckingInputStream.
	 * @param in - original InputStream.
	 */
	public CrcCheckingInputStream(InputStream in)
	{
        this.source = in;
        this.decoder = new StreamDecoder();
        bufferCount = 0;
        buffer = new byte[4096];
        closed = false;
	}

	/**
	 * Constructs a CrcCheckingInputStream.
	 * @param in - original InputStream.
	 * @param dec - decoder.
	 * @param bufferSize - size of buffer.
	 */
	public CrcCheckingInputStream(InputStream in, StreamDecoder dec, int bufferSize)
	{
        this.source = in;
        this.decoder = dec;
        bufferCount = 0;
        buffer = new byte[bufferSize];
        expectedCrc = 0;
        closed = false;
	}

	/**
	 * Construct a CrcCheckingInputStream.
	 * @param in - original InputStream.
	 * @param dec - decoder.
	 * @param bufferSize - size of buffer.
	 * @param expectedCrc - expected CRC value.
	 * @param calcCrcChecksum - whether the CRC checksum is calculated.
	 */
	public CrcCheckingInputStream(InputStream in, StreamDecoder dec, int bufferSize, int expectedCrc, boolean calcCrcChecksum)
	{
        this.source = in;
        this.decoder = dec;
        bufferCount = 0;
        buffer = new byte[bufferSize];
        // When not requested, crc stays null, so read skips checksum updates and close skips the
        // comparison.
        if (calcCrcChecksum)
        {
        	crc = new CrcChecksum();
        	this.expectedCrc = expectedCrc;
        }
        closed = false;
	}

	public boolean isClosed()
	{
		return closed;
	}

	@Override
	public int available() throws IOException
	{
		if ( closed )
			throw new IOException ( "Input stream was already closed." );
		// Returns 1 as a "more may follow" hint while the decoder is unfinished, not a byte count.
		return decoder.isFinished () ? 0 : 1;
	}

	@Override
	public void close() throws IOException
	{
		if ( closed )
			return;
		// The check runs before closed is set, so a mismatch throws and leaves the stream open; a
		// later close repeats the check.
		if ( ( expectedCrc != 0 ) && ( crc != null ) && ( expectedCrc != crc.getChecksum() ) )
			throw new CompressionException ( 127, "The CRC checksum is incorrect." );

		if ( decoder.isFinished () )
			finish();

		if (this.closeSource)
			source.close();

		closed = true;
	}

	public void setFinished(boolean finished)
	{
		this.finished  = true;
	}

	protected int fill() throws IOException
	{
        bufferCount = source.read ( buffer, 0, buffer.length );
        position += bufferCount;

        // Once finished is set, an empty or end-of-source read returns 0 instead of ending decoder
        // input.
        if ( finished && ( bufferCount <= 0 ) )
        	return 0;

        // A negative count tells the decoder no more input will come; otherwise the new chunk is
        // handed over.
        if ( bufferCount < 0 )
        	decoder.finishInput();
        else if ( bufferCount > -1 )
        	decoder.setInput ( buffer, 0, bufferCount );

        return bufferCount;
	}

	@Override
	public int read() throws IOException
	{
		int b = read(singleByte, 0, 1);

		// Masking maps a byte value of -1 to 255 so it is not mistaken for end of stream.
		if (b > 0)
			return singleByte[0] & 0xff;
		else
			return -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
        if (closed)
          throw new IOException ( "Input stream was already closed." );
        if(off < 0 || len + off > b.length)
            throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");
        if (len == 0)
            return 0;

        int a;
        for ( ; ; )
        {
	        // Each pass decodes what it can; 0 means the decoder is either done or waiting for
	        // input.
	        a = decoder.decode ( b, off, len );

	        // The checksum covers decoded output only, never raw source bytes.
	        if ( crc != null )
	        	crc.write ( b, off, a );

            if ( a > 0 )
                break;

            if ( decoder.isFinished () )
                return -1;

            if ( decoder.needsInput () )
            {
	            try
	            {
		            // A fill result of 0 returns 0 only if empty reads are allowed; otherwise the
		            // loop decodes again, while -1 or a positive count also loops.
		            if ( fill () == 0 )
		            {
						if ( emptyReadAllowed )
							return 0;
					}
					else
					{
						continue;
					}
				}
				catch ( CompressionException e )
				{
					if ( a > 0 )
						break;
					else
						throw e;
				}
            }
            else
            {
                // Producing nothing while neither finished nor needing input is treated as
                // internal error 199.
                throw new CompressionException ( 199, "Internal error." );
            }
        }

        return a;
	}

    /**
     * @return long
     */
    @Override
    public long skip(long len) throws IOException
    {
        int l;
        byte[] b = new byte[1000];
        long oldLen = len;

        // Skipped bytes pass through read, so they are decoded and checksummed; for example
        // skip(2500) reads 1000, 1000, then 500 and returns 2500, or fewer if the stream ends
        // first.
        while(( l = read(b, 0, (int) (len > b.length ? b.length : len))) > 0)
        {
            if((len -= l) == 0)
                return oldLen;
        }

        return oldLen - len;
    }

	@Override
	public long getPosition()
	{
		return position;
	}

	public void setEmptyReadAllowed ( boolean emptyReadAllowed )
	{
		this.emptyReadAllowed = emptyReadAllowed;
	}

	/**
	 * Reads four raw bytes straight from the source, bypassing decoder and checksum; end of source
	 * is an IOException.
	 */
	protected int readInt() throws IOException
	{
		byte[] bi = new byte[4];
		int lb;

		for(int i = 0; i < bi.length; i++)
		{
	        lb = source.read ();
	        ++position;
	        if ( lb == -1 )
	        	throw new IOException ( "Could not read from underlying input stream." );
	        bi[i] = ( byte )lb;
		}

		return toInt ( bi, 0, bi.length );
    }

    /**
     * Assembles bytes little-endian, last to first: bytes 01 02 00 00 give 0, 0, 2, then (2 << 8)
     * + 1 = 513.
     */
    protected int toInt(byte[] b, int offset, int n) throws IOException
    {
        int result = 0;

        for(int i = n - 1; i >= 0; i--)
        {
            result <<= 8;
            result += ( b[offset + i] & 0xFF);
        }

        return result;
    }

	/**
	 * Empty hook for subclasses; close calls it only once the decoder is finished.
	 */
	protected void finish() throws IOException
	{
	}

	/**
	 * Consumes and discards one raw byte, failing with code 102 only at end of source.
	 */
	protected void readHeaderByte() throws IOException
	{
		if ( source.read () == -1 )
			throw new CompressionException ( 102, "The header is invalid." );
		++position;
	}

	/**
	 * Starts with trailing bytes the decoder holds beyond its data, which must be at most Length,
	 * then reads the remainder from the source; end of source or any IOException becomes code 127.
	 */
	protected byte[] readFooter ( int Length ) throws CompressionException
	{
		byte[] res = new byte[Length];
		byte[] footer = decoder.readTrailer ( Length );
		System.arraycopy ( footer, 0, res, 0, footer.length );
		if ( footer.length < Length )
		{
			try
			{
				int lb;
				for ( int i = footer.length; i < Length; ++i )
				{
			        lb = source.read ();
			        ++position;
			        if ( lb == -1 )
			        	throw new CompressionException ( 127, "The footer is truncated or absent." );
			        res[i] = ( byte )lb;
				}
			}
			catch ( IOException e )
			{
	        	throw new CompressionException ( 127, "The footer is truncated or absent." );
			}
		}
		return res;
	}
}
