/*
 * Reads a file, or a series of numbered files named by a mask, as one continuous byte stream. The
 * mask's first run of question marks is replaced by a zero-padded counter; once the current file
 * has no bytes available, read and available open the next number, and the series ends when a
 * later file cannot be opened. Only the first file must exist.
 */
package RenvaLin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class NumberedFileInputStream extends InputStream
{
	private InputStream f;

	private String fileMask="";
	
	private boolean hasNext=false;
	
	private int num=0;

	/**
	 *
	 * @param name String
	 * @throws CompressionException
	 */
	public NumberedFileInputStream(String name) throws CompressionException
	{
		super();
		this.fileMask = name;
		openFile(name);
	}

	
	/**
	 * Opens the file; question marks in the name are replaced by the
	 * zero-padded sequence number.
	 * @param name String
	 * @throws CompressionException
	 */
	private void openFile(String name) throws CompressionException
	{
		try
		{
		    if (f!=null)
		        f.close();
		}
		catch (IOException ex)
		{
			throw new CompressionException(304,"Error closing file \"" +
			   name + "\".");
		}
		// Taken before num is incremented below, so only the first opening checks existence and
		// fails hard.
		boolean first = (num == 0);
		if (name.indexOf("?") >= 0)
		{
			this.hasNext = true;
			int pos = name.indexOf("?");
			int count = 0;
			int p = pos;
			while (p < name.length() && name.charAt(p) == '?')
			{
				count ++;
				p++;
			}
			// Padded to the width of the question-mark run: with "part??.dat", num 3 gives
			// "part03.dat"; a longer number is not cut, so num 123 gives "part123.dat". After this
			// num points at the next file.
			String ns = "" + num;
			while (count > ns.length())
				ns = "0" + ns;
			name = name.substring(0,pos) + ns + name.substring(pos+count);
			num ++;
		}
		boolean exists = new File(name).exists();
		if (first)
		{
		   if (!exists)
		   {
			   throw new CompressionException(4,"File \"" + name + "\" does not exist.");
		   }
		}
		try
		{
		    f = new BufferedInputStream(new FileInputStream(name));
		}
		catch (IOException ex)
		{
		    // A later file that cannot be opened ends the series: f becomes null, so reads return
		    // -1 and available returns 0, and num goes back to the number that failed.
		    if (num > 0)
		    {
	   	        f = null;
	   	        hasNext = false;
	   	        num --;
            }
            else
            {
			throw new CompressionException(4,"Cannot open file \"" +
			   name + "\" for reading.");
            }
		}
	}

	/**
	 *
	 * @throws IOException
	 * @return int
	 */
	@Override
	public int read() throws IOException
	{
		if (hasNext)
		{
			if (available()==0)
			{
				openFile(fileMask);
			}
		}
		return f == null ? -1 : f.read();
	}

	/**
	 *
	 * @param b byte[]
	 * @throws IOException
	 * @return int
	 */
	@Override
	public int read(byte[] b) throws IOException
	{
		return this.read(b,0,b.length);
	}

	/**
	 *
	 * @param b byte[]
	 * @param off int
	 * @param len int
	 * @throws IOException
	 * @return int
	 */
	@Override
	public int read(byte[] b,int off,int len) throws IOException
	{
		if (b == null)
		    throw new NullPointerException();
		if ((off < 0) || (off > b.length)  || (len < 0) ||
		    ((off + len) > b.length)        || ((off + len) < 0)) 
		{
		    throw new IndexOutOfBoundsException();
		}

		if (len == 0)
			return 0;
		// Bytes are read one at a time through read(), so each one may move on to the next
		// numbered file; -1 is returned only when the stream is already at its end on the first
		// byte.
		int c = read();
		if (c == -1)
			return -1;

		b[off] = (byte)c;
		int i=1;
		try
		{
			for (; i < len ; i++)
			{
				c = read();
				if (c == -1)
					return i;
				if (b != null)
					b[off+i] = (byte)c;
			}
		}
		catch (IOException ee)
		{
		}
		return i;
	}

	/**
	 *
	 * @param n long
	 * @throws IOException
	 * @return long
	 */
	@Override
	public long skip(long n) throws IOException
	{
		// skip, mark, reset and markSupported act only on the currently open file.
		return f.skip(n);
	}

	/**
	 *
	 * @throws IOException
	 * @return int
	 */
	@Override
	public int available() throws IOException
	{
		if (hasNext)
		{
			int avail = f.available();
			if (avail == 0)
			{
				openFile(fileMask);
			}
		}
		return f == null ? 0 : f.available();
	}

	/**
	 *
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException
	{
		if (f!=null)
			f.close();
	}

	/**
	 *
	 * @param limit int
	 */
	@Override
	public void mark(int limit)
	{
		f.mark(limit);
	}

	/**
	 *
	 * @throws IOException
	 */
	@Override
	public void reset() throws IOException
	{
	    f.reset();
	}
	
	/**
	 *
	 * @return boolean
	 */
	@Override
	public boolean markSupported()
	{
		return f.markSupported();
	}
	
	public int getSequenceIndex()
	{
	    // One past the number used for the open file, or 0 when the name has no question marks;
	    // after a failed switch it is the number that could not be opened.
	    return this.num;
	}
}
