/*
 * Callback that receives an attribute set through onRecord.
 */
package RenvaLin;

public interface RequestHandler {
    void onRecord(AttributeReader attributes) throws ProviderException;
}
