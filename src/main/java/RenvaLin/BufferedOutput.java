/*
 * Collects written bytes in memory until toByteArray drains them. Once close is called, either
 * write method throws IOException, while toByteArray still works.
 */
package RenvaLin;

import java.io.IOException;
import java.io.OutputStream;

class BufferedOutput extends OutputStream
{
  private ByteBuffer2 buffer = new ByteBuffer2();
  private boolean closed = false;

  @Override
  public void write(int b) throws IOException
  {
    if (closed)
      throw new IOException("Output stream was already closed.");

    // Keeps only the low 8 bits, as the OutputStream contract requires, so 0x1FF is stored as
    // 0xFF.
    buffer.write( (byte) (b & 0xFF) );
  }

  @Override
  public void write(byte[] b, int off, int len)
    throws IOException
  {
    if (closed)
      throw new IOException("Output stream was already closed.");

    buffer.write(b, off, len);
  }

  @Override
  public void close() throws IOException
  { closed = true; }

  public byte[] toByteArray()
  {
    byte[] bytes = buffer.toByteArray();
    // Clearing after the copy means a later call returns only bytes written since this one.
    buffer.clear();
    return bytes;
  }
}
