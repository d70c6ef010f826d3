package RenvaLin;

import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * QUIC helpers: random values, the HKDF of TLS 1.3 (RFC 8446 section 7.1) as QUIC uses it to derive
 * the Initial secrets from the client's first Destination Connection ID (RFC 9001 section 5.2), and
 * the Retry integrity tag (RFC 9001 section 5.8).
 */
class QuicUtil {
    public static final long VERSION_1 = 1;

    /** initial_salt of QUIC version 1 (RFC 9001 section 5.2). */
    static final byte[] INITIAL_SALT_V1 = fromHex("38762cf7f55934b34d179ae6a4c80cadccbb7f0a");
    /** The fixed key and nonce of the Retry integrity tag (RFC 9001 section 5.8). */
    static final byte[] RETRY_KEY_V1 = fromHex("be0c690b9f66575a1d766b54e368c84e");
    static final byte[] RETRY_NONCE_V1 = fromHex("461599d35d632bf2239825bb");

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random int in 0..bound-1. */
    public static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    public static byte[] fromHex(String hex) {
        hex = hex.replace(" ", "");
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new CompressionException(e, 1010, "HMAC-SHA256 failed: " + CompressionException.describe(e));
        }
    }

    /** HKDF-Extract with SHA-256. */
    public static byte[] hkdfExtract(byte[] salt, byte[] ikm) {
        return hmac(salt, ikm);
    }

    /** HKDF-Expand-Label with SHA-256: the label is prefixed with "tls13 ". */
    public static byte[] hkdfExpandLabel(byte[] secret, String label, byte[] context, int length) {
        byte[] fullLabel = StringUtil2.toAsciiBytes("tls13 " + label);
        FrameBuffer info = new FrameBuffer();
        info.writeShort(length);
        info.writeByte(fullLabel.length);
        info.writeBytes(fullLabel);
        info.writeByte(context.length);
        info.writeBytes(context);
        byte[] infoBytes = info.toByteArray();
        byte[] out = new byte[length];
        byte[] t = new byte[0];
        for (int done = 0, i = 1; done < length; i++) {
            FrameBuffer in = new FrameBuffer();
            in.writeBytes(t);
            in.writeBytes(infoBytes);
            in.writeByte(i);
            t = hmac(secret, in.toByteArray());
            int n = Math.min(t.length, length - done);
            System.arraycopy(t, 0, out, done, n);
            done += n;
        }
        return out;
    }

    /** The client's or the server's Initial secret for a Destination Connection ID. */
    public static byte[] initialSecret(byte[] destId, boolean client) {
        byte[] initial = hkdfExtract(INITIAL_SALT_V1, destId);
        return hkdfExpandLabel(initial, client ? "client in" : "server in", new byte[0], 32);
    }

    /**
     * The Retry Integrity Tag: AES-128-GCM over nothing, with the Retry pseudo-packet (the original
     * Destination Connection ID with its length, then the Retry packet without its tag) as
     * associated data.
     */
    public static byte[] retryIntegrityTag(byte[] originalDestId, byte[] retryWithoutTag) {
        FrameBuffer pseudo = new FrameBuffer();
        pseudo.writeByte(originalDestId.length);
        pseudo.writeBytes(originalDestId);
        pseudo.writeBytes(retryWithoutTag);
        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(RETRY_KEY_V1, "AES"), new GCMParameterSpec(128, RETRY_NONCE_V1));
            c.updateAAD(pseudo.toByteArray());
            return c.doFinal();
        } catch (Exception e) {
            throw new CompressionException(e, 1010, "Retry integrity tag failed: " + CompressionException.describe(e));
        }
    }

    /** Whether the Retry packet's tag is the one computed for the original Destination Connection ID. */
    public static boolean verifyRetry(RetryRecord retry, byte[] originalDestId) {
        return java.security.MessageDigest.isEqual(retryIntegrityTag(originalDestId, retry.getNonce()), retry.getSignatureBytes());
    }
}
