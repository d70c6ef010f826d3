package RenvaLin;

import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * QUIC packet protection for one direction and one encryption level (RFC 9001 section 5): the AEAD
 * key, IV and header protection key derived from a secret with HKDF-Expand-Label ("quic key",
 * "quic iv", "quic hp"), AES-128-GCM (Initial packets) or ChaCha20-Poly1305.
 */
class MessageCodec {
    private final boolean chacha;
    private final byte[] key;
    private final byte[] iv;
    private final byte[] hp;
    /** The largest packet number decrypted with these keys, to expand truncated packet numbers. */
    public long largestReceived = -1;

    public MessageCodec(byte[] secret, boolean chacha) {
        this.chacha = chacha;
        int keyLength = chacha ? 32 : 16;
        key = QuicUtil.hkdfExpandLabel(secret, "quic key", new byte[0], keyLength);
        iv = QuicUtil.hkdfExpandLabel(secret, "quic iv", new byte[0], 12);
        hp = QuicUtil.hkdfExpandLabel(secret, "quic hp", new byte[0], keyLength);
    }

    /** The Initial keys of the client (or the server) for the client's first Destination Connection ID. */
    public static MessageCodec initial(byte[] destId, boolean client) {
        return new MessageCodec(QuicUtil.initialSecret(destId, client), false);
    }

    public byte[] getKey() {
        return key.clone();
    }

    public byte[] getIv() {
        return iv.clone();
    }

    public byte[] getHeaderKey() {
        return hp.clone();
    }

    private byte[] nonce(long packetNumber) {
        byte[] n = iv.clone();
        for (int i = 0; i < 8; i++)
            n[n.length - 1 - i] ^= (byte) (packetNumber >>> (8 * i));
        return n;
    }

    private Cipher aead(int mode, long packetNumber) throws Exception {
        if (chacha) {
            Cipher c = Cipher.getInstance("ChaCha20-Poly1305");
            c.init(mode, new SecretKeySpec(key, "ChaCha20"), new IvParameterSpec(nonce(packetNumber)));
            return c;
        }
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce(packetNumber)));
        return c;
    }

    /** The payload encrypted, with its 16-byte tag; the header is the associated data. */
    public byte[] encrypt(long packetNumber, byte[] header, byte[] payload) {
        try {
            Cipher c = aead(Cipher.ENCRYPT_MODE, packetNumber);
            c.updateAAD(header);
            return c.doFinal(payload);
        } catch (Exception e) {
            throw new CompressionException(e, 1011, "Packet encryption failed: " + CompressionException.describe(e));
        }
    }

    /** The payload decrypted; a packet that fails authentication throws. */
    public byte[] decrypt(long packetNumber, byte[] header, byte[] payload) {
        try {
            Cipher c = aead(Cipher.DECRYPT_MODE, packetNumber);
            c.updateAAD(header);
            return c.doFinal(payload);
        } catch (Exception e) {
            throw new CompressionException(e, 1012, "Packet decryption failed: " + CompressionException.describe(e));
        }
    }

    /** The 5-byte header protection mask for a 16-byte sample of the ciphertext. */
    public byte[] headerMask(byte[] sample) {
        try {
            if (chacha) {
                int counter = (sample[0] & 0xFF) | (sample[1] & 0xFF) << 8 | (sample[2] & 0xFF) << 16 | (sample[3] & 0xFF) << 24;
                byte[] nonce = new byte[12];
                System.arraycopy(sample, 4, nonce, 0, 12);
                Cipher c = Cipher.getInstance("ChaCha20");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hp, "ChaCha20"), new ChaCha20ParameterSpec(nonce, counter));
                return c.doFinal(new byte[5]);
            }
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hp, "AES"));
            byte[] m = c.doFinal(sample, 0, 16);
            byte[] mask = new byte[5];
            System.arraycopy(m, 0, mask, 0, 5);
            return mask;
        } catch (Exception e) {
            throw new CompressionException(e, 1011, "Header protection failed: " + CompressionException.describe(e));
        }
    }

    /**
     * Applies (or removes, it is the same operation) header protection on a packet whose packet
     * number starts at pnOffset and is pnLength bytes long. When removing, pass pnLength 0: it is
     * read from the unmasked first byte. Returns the packet number length.
     */
    public int protectHeader(byte[] packet, int pnOffset, int pnLength) {
        if (pnOffset + 4 + 16 > packet.length)
            throw new CompressionException(1013, "Packet too short for a header protection sample.");
        byte[] sample = new byte[16];
        System.arraycopy(packet, pnOffset + 4, sample, 0, 16);
        byte[] mask = headerMask(sample);
        boolean longHeader = (packet[0] & 0x80) != 0;
        packet[0] ^= mask[0] & (longHeader ? 0x0F : 0x1F);
        if (pnLength == 0)
            pnLength = (packet[0] & 0x03) + 1;
        for (int i = 0; i < pnLength; i++)
            packet[pnOffset + i] ^= mask[1 + i];
        return pnLength;
    }

    /** The full packet number from its truncated encoding (RFC 9000 appendix A.3). */
    public long expandPacketNumber(long truncated, int pnLength) {
        long expected = largestReceived + 1;
        long win = 1L << (pnLength * 8);
        long hwin = win / 2;
        long mask = win - 1;
        long candidate = (expected & ~mask) | truncated;
        if (candidate <= expected - hwin && candidate < (1L << 62) - win)
            return candidate + win;
        if (candidate > expected + hwin && candidate >= win)
            return candidate - win;
        return candidate;
    }
}
