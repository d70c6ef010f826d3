package RenvaLin;

import java.util.Arrays;

/** A growable list of long values (Record keeps its timeline of offsets in one). */
class LongList {
    private long[] values = new long[16];
    private int count;

    public void add(long value) {
        if (count == values.length)
            values = Arrays.copyOf(values, count * 2);
        values[count++] = value;
    }

    public long get(int index) {
        if (index < 0 || index >= count)
            throw new IndexOutOfBoundsException("Index " + index + " out of bounds for length " + count);
        return values[index];
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public void clear() {
        count = 0;
    }
}
