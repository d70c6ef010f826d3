/*
 * A single-method interface for anything that reports an int count.
 */
package RenvaLin;

public interface CountProvider {
    public int count();
}
