/*
 * Sliding byte window for a match-finding compressor. Callers append data with fillWindow,
 * subclasses advance readPos through findMatches, and the helpers compare bytes at the current
 * position with earlier ones. posLimit is the last position that may be processed while lookahead
 * is still short. Positions deferred for lack of data are counted in pendingSkip and replayed once
 * more data or the end arrives.
 */
package RenvaLin;

import java.io.IOException;
import java.io.OutputStream;

public abstract class MatchFinder {
	final byte[] buffer;

	final int niceLen;

	final int matchLenMax;

	int readPos = -1;

	private int posLimit = -1;

	private boolean finishing = false;

	private int writePos = 0;

	private final int keepSizeBefore;

	private final int keepSizeAfter;

	/**
	 * Room for the kept history and lookahead plus slack of half the dictionary plus 262144,
	 * capped at 536870912. With dictSize 1048576, no extras and matchLenMax 273, this gives
	 * 1048576 + 273 + 786432 = 1835281.
	 */
	private static int getBufferSize(int dictSize, int extraSizeBefore, int extraSizeAfter,
			int matchLenMax) {
		return extraSizeBefore + dictSize + (extraSizeAfter + matchLenMax)
				+ Math.min(dictSize / 2 + 262144, 536870912);
	}

	public static MatchFinder create(int dictSize, int extraSizeBefore,
			int extraSizeAfter, int niceLen, int matchLenMax, int matchFinder, int historyAge) {
		switch (matchFinder) {
		case 4:
			return new BinaryTreeFinder(dictSize, extraSizeBefore, extraSizeAfter,
					niceLen, matchLenMax, historyAge);
		case 20:
			return new HashChainFinder(dictSize, extraSizeBefore, extraSizeAfter,
					niceLen, matchLenMax, historyAge);
		}
		// Finder codes other than 4 and 20 are rejected.
		throw new IllegalArgumentException();
	}

	MatchFinder(int dictSize, int extraSizeBefore, int extraSizeAfter, int niceLen,
			int matchLenMax) {
		this.buffer = new byte[getBufferSize(dictSize, extraSizeBefore, extraSizeAfter,
				matchLenMax)];
		this.keepSizeBefore = extraSizeBefore + dictSize;
		this.keepSizeAfter = extraSizeAfter + matchLenMax;
		this.matchLenMax = matchLenMax;
		this.niceLen = niceLen;
	}

	/**
	 * Primes the window with at most reserveSize bytes from the end of buffer and indexes them at
	 * once. As the asserts check, this is valid only before any data has been read or written.
	 */
	public void preload(int reserveSize, byte[] buffer) {
		assert !hasMatchData();
		assert this.writePos == 0;
		if (buffer != null) {
			int len = Math.min(buffer.length, reserveSize);
			System.arraycopy(buffer, buffer.length - len, this.buffer, 0, len);
			this.writePos += len;
			findMatches(len);
		}
	}

	// Moves the still needed tail of the buffer to the front, keeping 16-byte alignment.
	private void slideBuffer() {
		// The drop point leaves at least keepSizeBefore bytes behind readPos + 1. readPos,
		// posLimit and writePos all shift by the same offset, so distances between them are
		// unchanged.
		int offset = this.readPos + 1 - this.keepSizeBefore & 0xFFFFFFF0;
		int length = this.writePos - offset;
		System.arraycopy(this.buffer, offset, this.buffer, 0, length);
		this.readPos -= offset;
		this.posLimit -= offset;
		this.writePos -= offset;
	}

	public int fillWindow(byte[] newBuffer, int start, int length) {
		assert !this.finishing;
		// The buffer slides only once readPos is within keepSizeAfter of its end. The copy may
		// still accept fewer bytes than offered, and the return value tells how many were taken.
		if (this.readPos >= this.buffer.length - this.keepSizeAfter)
			slideBuffer();
		if (length > this.buffer.length - this.writePos)
			length = this.buffer.length - this.writePos;
		System.arraycopy(newBuffer, start, this.buffer, this.writePos, length);
		this.writePos += length;
		// Until keepSizeAfter bytes are buffered, posLimit is not raised by filling.
		if (this.writePos >= this.keepSizeAfter)
			this.posLimit = this.writePos - this.keepSizeAfter;
		processPendingSkip();
		return length;
	}

	public boolean hasMatchData() {
		return (this.readPos != -1);
	}

	public void markFinishedAtPos() {
		this.posLimit = this.writePos - 1;
		processPendingSkip();
	}

	public void setFinishing() {
		this.posLimit = this.writePos - 1;
		this.finishing = true;
		processPendingSkip();
	}

	private void processPendingSkip() {
		// Runs only once posLimit lies past readPos. It rewinds readPos by the deferred count and
		// lets findMatches redo those positions.
		if (this.pendingSkip > 0 && this.readPos < this.posLimit) {
			this.readPos -= this.pendingSkip;
			int len = this.pendingSkip;
			this.pendingSkip = 0;
			findMatches(len);
			assert this.pendingSkip < len;
		}
	}

	public boolean hasEnoughData(int alreadyReadLen) {
		return (this.readPos - alreadyReadLen < this.posLimit);
	}

	public void copyTo(OutputStream stream, int backward, int len)
			throws IOException {
		stream.write(this.buffer, this.readPos + 1 - backward, len);
	}

	public int getAvailable() {
		assert hasMatchData();
		return this.writePos - this.readPos;
	}

	public int getReadPos() {
		return this.readPos;
	}

	public int getByteAt(int backward) {
		return this.buffer[this.readPos - backward] & 0xFF;
	}

	public int getByteBefore(int index, int back) {
		return this.buffer[this.readPos + index - back] & 0xFF;
	}

	public int getMatchLenAt(int index, int startPtr, int matchLimit) {
		int curPos = this.readPos + index;
		int prevPos = curPos - startPtr - 1;
		int len = 0;
		while (len < matchLimit && this.buffer[curPos + len] == this.buffer[prevPos
				+ len])
			len++;
		return len;
	}

	public int getMatchLen(int m, int matchLimit) {
		int prevPos = this.readPos - m - 1;
		int len = 0;
		while (len < matchLimit && this.buffer[this.readPos + len] == this.buffer[prevPos
				+ len])
			len++;
		return len;
	}

	public boolean matchesPattern(IntPairs pat) {
		int matchLimit = Math.min(getAvailable(), this.matchLenMax);
		for (int i = 0; i < pat.count; i++) {
			int dist = pat.second[i];
			int count = pat.first[i];
			int actLen = getMatchLen(dist, matchLimit);
			if (actLen != count)
				return false;
		}
		return true;
	}

	int advanceAndCheck(int niceLen, int needLen) {
		assert niceLen >= needLen;
		this.readPos++;
		int available = this.writePos - this.readPos;
		// A position with fewer than niceLen bytes left is deferred unless finishing and at least
		// needLen remain. With niceLen 64, needLen 4 and 10 bytes left, it is deferred while
		// streaming and returns 10 when finishing; 0 tells the caller to skip.
		if (available < niceLen && (available < needLen || !this.finishing)) {
			this.pendingSkip++;
			available = 0;
		}
		return available;
	}

	private int pendingSkip = 0;

	public abstract void findMatches(int count);

	public abstract IntPairs getMatchFinderState();

	/**
	 * Rebases stored positions after a slide, and entries at or below target become 0. With target
	 * 100, 250 becomes 150 and 80 becomes 0.
	 */
	static void subtractOffset(int[] items, int target) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] <= target) {
				items[i] = 0;
			} else {
				items[i] = items[i] - target;
			}
		}
	}
}
