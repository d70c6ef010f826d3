/*
 * Holds a 64 KiB byte window filled from a stream and hands out bit fields from it, least
 * significant bit first, little-endian across bytes. fill compacts the window and then appends
 * bytes after bufLen. readBits advances bitPos, and the next compact folds it back into the first
 * byte.
 */
package RenvaLin;

import java.io.IOException;
import java.io.InputStream;

class BitBuffer2
{
    /**
     * Absolute read position in bits: bitPos / 8 picks the byte and bitPos % 8 the bit within it.
     */
    int bitPos;
    int bufLen;
    byte buffer[];
    
    public BitBuffer2()
    {
        this.buffer = new byte[65536];
        this.bitPos = 0;
        this.bufLen = 0;
    }

    public void compact()
    {
        // Whole bytes already consumed are dropped, but the partly read byte stays at index 0 with
        // its bit offset kept.
        int bytePos = bitPos / 8;
        
        bufLen -= bytePos;
        System.arraycopy(buffer, bytePos, buffer, 0, bufLen);
        bitPos %= 8;
    }
    
    public boolean hasBits(int sizeInBytes)
    {
        // Only whole units of sizeInBytes count, so bufLen 10 with size 4 keeps 8 bytes, which is
        // 64 bits.
        int remainder = bufLen % sizeInBytes;
        int bufBitLen = (bufLen - remainder) << 3;
        return bitPos < bufBitLen;
    }
    
    public int fill(InputStream inputStream) throws IOException
    {
        compact();

        int count = inputStream.read(buffer, bufLen, buffer.length - bufLen - 1);
        if(count <= 0)
            return count;

        bufLen += count;
        return count;
    }

    public int availableBits()
    {
        return ((this.bufLen - this.bitPos / 8) * 8 - this.bitPos % 8);
    }
    
    public int readBits(int bitSize)
    {
        int bytePos = bitPos / 8;
        int bitOffset = (bitPos % 8);
        // A 24-bit window is read, so bitOffset + bitSize must stay within 24 and bytePos + 2 must
        // lie inside the array.
        int val1 = (buffer[bytePos] & 0xFF) | ((buffer[bytePos + 1] & 0xFF) << 8) | ((buffer[bytePos + 2] & 0xFF) << 16);
        int val2 = val1 >> bitOffset;
        int mask = ~(-1 << bitSize);
        int result = val2 & mask;
        bitPos += bitSize;
        
        return result;
    }
    
    public void alignToBytes(int byteCount)
    {
        int bitMult = byteCount*8;
        int pos = bitPos - 1 + bitMult;
        // Rounds bitPos up to a multiple of bitMult: with byteCount 1, bitPos 13 gives pos 20 and
        // then 20 - 4 = 16, while 16 stays 16.
        pos -= (pos % bitMult);
        bitPos = pos;
    }
}
