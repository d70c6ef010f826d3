package RenvaLin;

/**
 * Byte output target; every write takes an array slice given by offset and length.
 */
public interface ByteSink
{
    void flush();

    /** 
     * Writes length bytes from data starting at offset.
     */
    void write(byte[] data, int offset, int length);
    
    void writeBlock(byte[] data, int offset, int length);

    void setHandler(ByteHandler handler);
    
 }
