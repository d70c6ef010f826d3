/*
 * Two parallel int arrays of fixed capacity, plus a count of the pairs in use that starts at zero.
 */
package RenvaLin;

public final class IntPairs {
    public final int[] first;
    public final int[] second;
    public int count;

    IntPairs(int length) {
        this.count = 0;
        this.first = new int[length];
        this.second = new int[length];
    }
}
