package RenvaLin;

/**
 * A growable list of boolean flags.
 */
class BooleanList {
    private boolean[] items = new boolean[16];
    private int count;

    public void add(boolean value) {
        if (count == items.length) {
            boolean[] bigger = new boolean[items.length * 2];
            System.arraycopy(items, 0, bigger, 0, count);
            items = bigger;
        }
        items[count++] = value;
    }

    public boolean get(int index) {
        if (index < 0 || index >= count)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
        return items[index];
    }

    public void set(int index, boolean value) {
        if (index < 0 || index >= count)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
        items[index] = value;
    }

    public int size() {
        return count;
    }
}
