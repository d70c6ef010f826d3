/*
 * Range decoder for LZMA-style compressed data. init loads five bytes into code with range at its
 * maximum; decodeBit then reads bits under adaptive probabilities, and decodeDirectBits reads bits
 * at even odds. Input comes either from a stream given to setInput or from a chunk buffer filled
 * by prepareInputBuffer, which also calls init. Both decoding methods shift in one more byte
 * whenever the top eight bits of range become zero.
 */
package RenvaLin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RangeDecoder
{
  int range;
  int code;
  InputStream Stream;

  /** The compressed bytes of the current LZMA2 chunk, when decoding from a buffer. */
  private byte[] chunk;
  private ByteArrayInputStream chunkStream;

  public RangeDecoder()
  {
  }

  /** A decoder reading chunks of at most inputSizeMax bytes (LZMA2). */
  public RangeDecoder(int inputSizeMax)
  {
    chunk = new byte[inputSizeMax];
  }

  /** Reads the len compressed bytes of a chunk and starts decoding them. */
  public final void prepareInputBuffer(DataInputStream in, int len) throws IOException
  {
    // init consumes five bytes, so shorter chunks are rejected, and the buffer is only replaced
    // when it is too small. The first byte must be 0 because init shifts it out of the 32-bit
    // code.
    if (len < 5)
      throw new CorruptStreamException();
    if (chunk == null || chunk.length < len)
      chunk = new byte[len];
    in.readFully(chunk, 0, len);
    if (chunk[0] != 0x00)
      throw new CorruptStreamException();
    chunkStream = new ByteArrayInputStream(chunk, 0, len);
    Stream = chunkStream;
    init();
  }

  /** True when the whole chunk has been used and the decoder ended cleanly. */
  public final boolean isFinished()
  {
    // Requires a buffered chunk, all of it read, and code back at 0.
    return chunkStream != null && chunkStream.available() == 0 && code == 0;
  }
  
  public final void setInput(InputStream stream)
  {
    Stream = stream;
  }
  public final void releaseInput()
  {
    Stream = null;
  }
    
  public final void init() throws IOException
  {
    code = 0;
    // -1 sets range to 0xFFFFFFFF, the full unsigned interval.
    range =  - 1;
    for(int i = 0; i < 5; i++)
      code = (code << 8) | Stream.read();
  }
  
  public final int decodeDirectBits(int numTotalBits) throws IOException {
	    int result = 0;
	    for (int i = numTotalBits; i != 0; i--)
	    {
	      range >>>= 1;
	      // t is 1 when code is below the halved range, giving bit 0, and 0 otherwise; t - 1 is
	      // then either 0 or all ones, so range is subtracted from code only for bit 1.
	      int t = (code - range) >>> 31;
	      code -= range & (t - 1);
	      result = (result << 1) | (1 - t);

	      if ((range & kTopMask)==0) 
	      {
	        code = (code << 8) | Stream.read();
	        range <<= 8;
	      }
	    }
	    return result;
	  }

  
  public int decodeBit(short[] probs, int index) throws IOException {
	    short prob = probs[index];
	    // Flipping the sign bit makes the comparison unsigned. A 0 raises prob by a 32nd of its
	    // gap to 2048, and a 1 lowers it by a 32nd of prob, so from 1024 these give 1056 and 992.
	    int newBound = (range >>> kNumBitModelTotalBits) * prob;
	    if ((code  ^ 0x80000000) < (newBound ^ 0x80000000)) {
	      range = newBound;
	      probs[index] = (short) (prob + ((kBitModelTotal - prob) >>> kNumMoveBits));
	      if ((range & kTopMask)==0) 
	      {
	        code = (code << 8) | Stream.read();
	        range <<= 8;
	      }
	      return 0;
	    } else {
	      range -= newBound;
	      code -= newBound;
	      probs[index] = (short) (prob - (prob >>> kNumMoveBits));
	      if ((range & kTopMask)==0) 
	      {
	        code = (code << 8) | Stream.read();
	        range <<= 8;
	      }
	      return 1;
	    }
	  }

  /**
   * 0xFF000000, the top eight bits of range.
   */
  private static final int kTopMask = ~((1 << 24) - 1);
  static final int kNumBitModelTotalBits=11;
  static final int kBitModelTotal = (1 << kNumBitModelTotalBits);
  static final int kNumMoveBits = 5;
  
  public static void initProbs(short[] p)
  {
    // A probability of 1024 out of 2048 gives each bit even odds.
    for (int i = 0; i < p.length; i++)
        p[i] = (short)(kBitModelTotal >>> 1);
  }
}
