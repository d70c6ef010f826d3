/*
 * Doubles every dot that begins a line as bytes pass from the wrapped stream to the caller, so
 * "a\n.b" reads back as "a\n..b". Bytes not yet handed out stay in a private buffer between calls,
 * and atLineStart carries across calls so a line break and its dot can arrive in separate reads.
 */
package RenvaLin;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class to perform dot stuffing on an input stream
 */
class DotStuffingInputStream extends InputStream
{
	private byte[] buffer = new byte[0];
	private int bufferPos = 0;
	private int bufferCount = 0;
	private boolean atLineStart = true;
	InputStream source;

	DotStuffingInputStream( InputStream base )
	{
		source = base;
	}

	@Override
	public int read() throws IOException
	{
		byte[] b = new byte[1];
		return this.read( b, 0, 1 ) == -1 ? -1 : b[0] & 0xFF;
	}

	@Override
	public int read( byte[] b, int off, int len ) throws IOException
	{
		// Tops the buffer up to len bytes, moving unread bytes to the front; -1 is returned only
		// when the source is exhausted and nothing remains buffered.
		if( len > bufferCount )
		{
			byte[] newBuffer = this.buffer;
			this.buffer = new byte[len];
			System.arraycopy( newBuffer, bufferPos, this.buffer, 0, bufferCount );
			int readLength = source.read( this.buffer, bufferCount, len - bufferCount );
			if( readLength == -1 )
			{
				if( bufferCount == 0 )
				{
					return -1;
				}
			}
			else
			{
				bufferCount += readLength;
			}
			bufferPos = 0;
		}

		int pos = 0;
		int max = bufferPos + bufferCount;
		while( pos < len && bufferPos < max )
		{
			// Writes an extra dot without advancing bufferPos, so the next pass copies the
			// original dot.
			if( buffer[bufferPos] == '.' && atLineStart )
			{
				b[off + pos++] = ( byte )'.';
				atLineStart = false;
			}
			else
			{
				atLineStart = buffer[bufferPos] == '\n';
				b[off + pos++] = buffer[bufferPos++];
			}
		}
		// A doubled dot takes output space, so some buffered bytes may stay for the next call.
		bufferCount = max - bufferPos;
		return pos;
	}

	@Override
	public void close() throws IOException
	{
		source.close();
	}
}
