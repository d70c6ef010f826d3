/*
 * Range-codes fixed-width symbols one bit at a time, each bit with its own adaptive probability
 * picked by the bits already coded, and sums bit prices to estimate a cost without coding. The
 * probs array is a binary tree rooted at slot 1: after each bit m becomes 2m+bit, so a symbol
 * touches numBits slots and slot 0 is never read. Forward methods go from the top bit down,
 * reverse ones from the low bit up, and the static variants use a window of a shared array
 * starting at startIndex.
 */
package RenvaLin;

import java.io.IOException;

public class BitTreeCoder {
	short[] probs;

	int numBits;

	public BitTreeCoder(int numBits) {
		this.numBits = numBits;
		probs = new short[1 << numBits];
	}

	public void initProbs() {
		RangeDecoder.initProbs(probs);
	}

	public void encode(RangeEncoder rangeEncoder, int symbol)
			throws IOException {
		int m = 1;
		for (int bitIndex = numBits; bitIndex != 0;) {
			bitIndex--;
			int bit = (symbol >>> bitIndex) & 1;
			rangeEncoder.encode(probs, m, bit);
			m = (m << 1) | bit;
		}
	}

	public void encodeReverse(RangeEncoder rangeEncoder, int symbol)
			throws IOException {
		int m = 1;
		for (int i = 0; i < numBits; i++) {
			int bit = symbol & 1;
			rangeEncoder.encode(probs, m, bit);
			// With numBits 3 and symbol 6 (binary 110), the forward walk codes bits 1,1,0 at slots
			// 1,3,7, while this reverse walk codes 0,1,1 at slots 1,2,5.
			m = (m << 1) | bit;
			symbol >>= 1;
		}
	}

	public int getPrice(int symbol) {
		int price = 0;
		int m = 1;
		for (int bitIndex = numBits; bitIndex != 0;) {
			bitIndex--;
			int bit = (symbol >>> bitIndex) & 1;
			price += RangeEncoder.getPrice(probs[m], bit);
			m = (m << 1) + bit;
		}
		return price;
	}

	public int getReversePrice(int symbol) {
		int price = 0;
		int m = 1;
		for (int i = numBits; i != 0; i--) {
			int bit = symbol & 1;
			symbol >>>= 1;
			price += RangeEncoder.getPrice(probs[m], bit);
			m = (m << 1) | bit;
		}
		return price;
	}

	public static int getPriceWithProbs(short[] probs, int startIndex,
			int numBits, int symbol) {
		int price = 0;
		int m = 1;
		for (int i = numBits; i != 0; i--) {
			int bit = symbol & 1;
			symbol >>>= 1;
			price += RangeEncoder.getPrice(probs[startIndex + m], bit);
			m = (m << 1) | bit;
		}
		return price;
	}

	public static void encodeWithProbs(short[] probs, int startIndex,
			RangeEncoder rangeEncoder, int numBits, int symbol)
			throws IOException {
		int m = 1;
		for (int i = 0; i < numBits; i++) {
			int bit = symbol & 1;
			rangeEncoder.encode(probs, startIndex + m, bit);
			m = (m << 1) | bit;
			symbol >>= 1;
		}
	}
}
