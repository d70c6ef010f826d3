package RenvaLin;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A keyed message authentication code (HMAC-SHA1, HMAC-SHA256...): data is added with update and
 * finish; compute gives the code of one message.
 */
class MacEngine {
    private final Mac mac;
    private byte[] result;

    /** @param algorithm a JCE MAC name such as HmacSHA1 */
    public MacEngine(String algorithm) throws KeyException {
        try {
            mac = Mac.getInstance(algorithm);
        } catch (Exception e) {
            throw new KeyException("The MAC algorithm " + algorithm + " is not supported.");
        }
    }

    public void init(byte[] key) throws KeyException {
        try {
            mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
        } catch (Exception e) {
            throw new KeyException("The MAC key could not be set: " + e.getMessage());
        }
        result = null;
    }

    /** Adds len bytes of input to the message; the output arguments are not written (a MAC has no output per block). */
    public void update(byte[] input, int offset, int len, byte[] output, int outOffset) {
        mac.update(input, offset, len);
    }

    /** Adds the last bytes and computes the code (see getResult). */
    public void finish(byte[] input, int offset, int len) {
        mac.update(input, offset, len);
        result = mac.doFinal();
    }

    /** The code of data alone. */
    public byte[] compute(byte[] data) {
        mac.reset();
        result = mac.doFinal(data);
        return result;
    }

    /** The code computed by the last finish or compute. */
    public byte[] getResult() {
        return result;
    }

    /** The size of the code in bits. */
    public int getMacSize() {
        return mac.getMacLength() * 8;
    }

    public void reset() {
        mac.reset();
        result = null;
    }
}
