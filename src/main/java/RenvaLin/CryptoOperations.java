/*
 * Declares update and final steps for encryption and decryption over a byte range, each marked by
 * isAad.
 */
package RenvaLin;

public interface CryptoOperations {
    public void encryptUpdate(byte input[], int offset, int len, boolean isAad);
    public void encryptFinal(byte input[], int offset, int len, boolean isAad);
    public void decryptUpdate(byte input[], int offset, int len, boolean isAad);
    public void decryptFinal(byte input[], int offset, int len, boolean isAad);
}
