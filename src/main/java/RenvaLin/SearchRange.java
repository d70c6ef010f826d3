package RenvaLin;

/**
 * The part of a sorted lookup column that a binary search (VLOOKUP/HLOOKUP with an approximate
 * match) has still to look at: indexes from getStart() up to, but not including, getEnd().
 */
final class SearchRange {
	private int start;
	private int end;

	/**
	 * @param last the index of the last entry; the search starts over 0..last
	 */
	public SearchRange(int last) {
		this.start = 0;
		this.end = last + 1;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	/** The middle index of what is left, or -1 when nothing is left. */
	public int nextMid() {
		if (start >= end) {
			return -1;
		}
		return (start + end) >>> 1;
	}

	/**
	 * Keeps the half before index (the looked-for value is smaller than the entry there),
	 * or the half after it.
	 */
	public void narrow(int index, boolean lower) {
		if (lower) {
			end = index;
		} else {
			start = index + 1;
		}
	}
}
