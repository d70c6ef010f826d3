package RenvaLin;

/**
 * A range start..end (both included) of long values, a link of the doubly linked list of
 * LongRangeSet.
 */
class RangeNode2 {
  long start;
  long end;
  RangeNode2 prev;
  RangeNode2 next;

  RangeNode2(long value) {
    this(value, value);
  }

  RangeNode2(long start, long end) {
    this.start = start;
    this.end = end;
  }

  public long getStart() {
    return start;
  }

  public long getEnd() {
    return end;
  }

  @Override
  public String toString() {
    return start == end ? String.valueOf(start) : start + "-" + end;
  }
}
