/*
 * Wraps an output stream so that every byte written goes first to the delegate and then to a
 * listener, labelled with a fixed tag. Either target may be null, and a null target is skipped.
 * Only flush and close reach the delegate; the listener sees data writes alone.
 */
package RenvaLin;

import java.io.IOException;
import java.io.OutputStream;

class LoggingOutputStream extends OutputStream
{
    private OutputListener listener = null;
    private String tag = null;
    /**
     * One scratch array reused by every single-byte write, so the listener gets the same array
     * each time and its contents change on the next write.
     */
    private byte[] oneByte = new byte[1];
    private OutputStream delegate = null;

    public LoggingOutputStream(OutputStream out, OutputListener l, String name)
    {
        listener = l;
        tag = name;
        delegate = out;
    }

    @Override
    public void write(int b) throws IOException
    {
        if(this.delegate != null)
        {
            delegate.write(b);
        }

        if(this.listener != null)
        {
            // Only the low eight bits of the int are kept, as the OutputStream contract requires.
            oneByte[0] = (byte)(b & 0xFF);
            this.listener.write(this.tag, oneByte, 0, 1);
        }
    }

    @Override
    public void write(byte[] b) throws IOException
    {
        // Routed through the three-argument form so the listener is told about the whole array in
        // a single call.
        this.write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {

        if(this.delegate != null)
        {
            this.delegate.write(b, off, len);
        }

        if(this.listener != null)
        {
            this.listener.write(this.tag, b, off, len);
        }
    }

    @Override
    public void flush() throws IOException
    {
        if(this.delegate != null)
        {
            delegate.flush();
        }
    }

    /**
     * Closes only the delegate; the listener gets no notice of the close.
     */
    @Override
    public void close() throws IOException
    {
        if(this.delegate != null)
        {
            delegate.close();
        }
    }
}
