package RenvaLin;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in the counter mode of WinZip AES entries: the counter is a 16-byte little-endian number
 * starting at 1, and each block of data is XORed with the AES encryption of the counter.
 * Encrypting and decrypting are the same operation.
 */
class AesEncryptor {
    private final Cipher aes;
    private final byte[] counter = new byte[16];
    private final byte[] keyStream = new byte[16];

    public AesEncryptor(byte[] key) throws KeyException {
        try {
            aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        } catch (Exception e) {
            throw new KeyException("The AES key could not be set: " + e.getMessage());
        }
    }

    /** Encrypts (or decrypts) data in place, one counter block per 16 bytes; a shorter last block ends the data. */
    public void process(byte[] data) throws KeyException {
        process(data, 0, data.length);
    }

    public void process(byte[] data, int offset, int length) throws KeyException {
        try {
            for (int pos = 0; pos < length; pos += 16) {
                for (int i = 0; i < 16 && ++counter[i] == 0; i++)
                    ;
                aes.doFinal(counter, 0, 16, keyStream, 0);
                int n = Math.min(16, length - pos);
                for (int i = 0; i < n; i++)
                    data[offset + pos + i] ^= keyStream[i];
            }
        } catch (Exception e) {
            throw new KeyException("AES encryption failed: " + e.getMessage());
        }
    }
}
