/*
 * Callback interface that receives a single String value per call.
 */
package RenvaLin;

interface StringCallback {
    void accept(String value);
}
