package RenvaLin;

import java.io.IOException;
import java.io.InputStream;

public class RangeDecoder
{
  int range;
  int code;
  InputStream Stream;
  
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
    range =  - 1;
    for(int i = 0; i < 5; i++)
      code = (code << 8) | Stream.read();
  }
  
  public final int decodeDirectBits(int numTotalBits) throws IOException {
	    int result = 0;
	    for (int i = numTotalBits; i != 0; i--)
	    {
	      range >>>= 1;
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

  private static final int kTopMask = ~((1 << 24) - 1);
  static final int kNumBitModelTotalBits=11;
  static final int kBitModelTotal = (1 << kNumBitModelTotalBits);
  static final int kNumMoveBits = 5;
  
  public static void initProbs(short[] p)
  {
    for (int i = 0; i < p.length; i++)
        p[i] = (short)(kBitModelTotal >>> 1);
  }
}
