/*
 * Holds two text buffers that compare as a pair: the first decides the order, and the second only
 * breaks ties, either exactly or ignoring case. clone gives the copy new buffers built from the
 * current text, so writes to one object do not reach the other.
 */
package RenvaLin;

public class DualBuffer implements Cloneable {

    private BufferList first = new BufferList();
    private BufferList second = new BufferList();

    public String getFirst() {
        return first.get();
    }

    public void setFirst(String value) {
        first.set(value);
    }

    public void setFirst(String value, int resetToLength) {
        first.set(value, resetToLength);
    }

    public void setFirstPair(String firstChunk, String secondChunk) {
        first.setPair(firstChunk, secondChunk);
    }

    public String getSecond() {
        return second.get();
    }

    public void setSecond(String value) {
        second.set(value);
    }

    /**
     * The buffer is cleared before the new length is set.
     */
    public void resetSecond(int length) {
        second.clear();
        second.setLength(length);
    }

    public void setSecond(long value) {
        second.setLong(value);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone would share both BufferList objects, so each one is replaced just below.
        DualBuffer copy = (DualBuffer) super.clone();
        copy.first = new BufferList(first.get());
        copy.second = new BufferList(second.get());
        return copy;
    }

    void appendSecond(String value) {
        second.append(value);
    }

    int compare(DualBuffer other, boolean ignoreCase) {
        return compare(
            first.get(), second.get(),
            other.first.get(), other.second.get(), ignoreCase
        );
    }

    static int compare(
        String s1, String s2, String s3,
        String s4, boolean ignoreCase
    ) {
        int cmp1;
        if (ignoreCase) {
            cmp1 = BufferList.compareIgnoreCase(s1, s3);
        }
        else {
            cmp1 = BufferList.compareExact(s1, s3);
        }

        if (cmp1 != 0) {
            return cmp1;
        }

        // Example: ("a","2") against ("A","1") ignoring case ties on the first buffer, so the
        // second buffers decide and the result is positive.
        return (ignoreCase
            ? BufferList.compareIgnoreCase(s2, s4)
            : BufferList.compareExact(s2, s4)
        );
    }
}
