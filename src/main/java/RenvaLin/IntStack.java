/*
 * Stack of primitive ints held in an array that starts with 16 slots.
 */
package RenvaLin;

class IntStack {
    private int[] values = new int[16];
    private int capacity = 16;
    private int size = 0;

    public void clear() {
        size = 0;
    }

    public void push(int value) {
        // Grows as soon as the array fills, so the next push has room; e.g. the 16th push raises
        // capacity to 32.
        values[size++] = value;
        if (size == capacity) {
            capacity *= 2;
            int[] grow = new int[capacity];
            System.arraycopy(values, 0, grow, 0, size);
            values = grow;
        }
    }

    public int pop() {
        return values[--size];
    }

    public int peek() {
        return values[size - 1];
    }

    public int size() {
        return size;
    }

}
