/*
 * Stores two integers set at construction, with no accessors exposing them.
 */
package RenvaLin;

class IntPair {
    private int m_first = 0;
    private int m_second = 0;

    IntPair(int f, int s) {
        m_first = f;
        m_second = s;
    }
}
