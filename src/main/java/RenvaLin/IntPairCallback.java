/*
 * Callback interface that receives two int values in a single call.
 */
package RenvaLin;

interface IntPairCallback {
    void accept(int first, int second);
}
