package RenvaLin;

import java.io.IOException;
import java.io.OutputStream;

/**
 * LZMA range encoder: encodes bits with adaptive probabilities and direct bits, and gives the
 * price (in 1/64 bits) of encoding a bit with a probability.
 */
public class RangeEncoder
{
  static final int kTopMask = ~((1 << 24) - 1);
  static final int kNumBitModelTotalBits = 11;
  static final int kBitModelTotal = (1 << kNumBitModelTotalBits);
  static final int kNumMoveBits = 5;
  static final int kNumMoveReducingBits = 2;
  public static final int kNumBitPriceShiftBits = 6;

  private static final int[] probPrices = new int[kBitModelTotal >>> kNumMoveReducingBits];

  static
  {
    int kNumBits = (kNumBitModelTotalBits - kNumMoveReducingBits);
    for (int i = kNumBits - 1; i >= 0; i--)
    {
      int start = 1 << (kNumBits - i - 1);
      int end = 1 << (kNumBits - i);
      for (int j = start; j < end; j++)
        probPrices[j] = (i << kNumBitPriceShiftBits) + (((end - j) << kNumBitPriceShiftBits) >>> (kNumBits - i - 1));
    }
  }

  OutputStream stream;
  long low;
  int range;
  int cacheSize;
  int cache;
  long position;

  public void setStream(OutputStream stream)
  {
    this.stream = stream;
  }

  public void releaseStream()
  {
    stream = null;
  }

  public void init()
  {
    position = 0;
    low = 0;
    range = -1;
    cacheSize = 1;
    cache = 0;
  }

  /** Writes the last bytes of the encoded data. */
  public void flushData() throws IOException
  {
    for (int i = 0; i < 5; i++)
      shiftLow();
  }

  public void flushStream() throws IOException
  {
    stream.flush();
  }

  public void shiftLow() throws IOException
  {
    int lowHi = (int) (low >>> 32);
    if (lowHi != 0 || low < 0xFF000000L)
    {
      position += cacheSize;
      int temp = cache;
      do
      {
        stream.write(temp + lowHi);
        temp = 0xFF;
      }
      while (--cacheSize != 0);
      cache = (((int) low) >>> 24);
    }
    cacheSize++;
    low = (low & 0xFFFFFF) << 8;
  }

  public void encodeDirectBits(int v, int numTotalBits) throws IOException
  {
    for (int i = numTotalBits - 1; i >= 0; i--)
    {
      range >>>= 1;
      if (((v >>> i) & 1) == 1)
        low += range;
      if ((range & kTopMask) == 0)
      {
        range <<= 8;
        shiftLow();
      }
    }
  }

  /** The number of bytes written so far, counting those still pending. */
  public long getProcessedSize()
  {
    return cacheSize + position + 4;
  }

  /** Encodes one bit with the probability at probs[index] and updates it. */
  public void encode(short[] probs, int index, int symbol) throws IOException
  {
    int prob = probs[index];
    int newBound = (range >>> kNumBitModelTotalBits) * prob;
    if (symbol == 0)
    {
      range = newBound;
      probs[index] = (short) (prob + ((kBitModelTotal - prob) >>> kNumMoveBits));
    }
    else
    {
      low += (newBound & 0xFFFFFFFFL);
      range -= newBound;
      probs[index] = (short) (prob - ((prob) >>> kNumMoveBits));
    }
    if ((range & kTopMask) == 0)
    {
      range <<= 8;
      shiftLow();
    }
  }

  /** The price of encoding symbol (0 or 1) with probability prob. */
  public static int getPrice(int prob, int symbol)
  {
    return probPrices[(((prob - symbol) ^ ((-symbol))) & (kBitModelTotal - 1)) >>> kNumMoveReducingBits];
  }
}
