package RenvaLin;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AEAD cipher of one direction of a record protocol: mode 1 AES-128-GCM, 2 AES-256-GCM, 3
 * ChaCha20-Poly1305. After init, associated data is given with updateAad, record data with update
 * (gathered) and process(input, output) seals (encrypting) or opens (decrypting) the data gathered
 * and input; getResult gives the output of the last process. With padding, records are padded to a
 * multiple of 16 bytes before sealing (the pad bytes give the pad length, as PKCS #7) and unpadded
 * when opened.
 */
class Codec {
    private final int mode;
    private final boolean padding;
    private boolean encrypt;
    private byte[] key;
    private byte[] nonce;
    private byte[] aad = new byte[0];
    private final java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
    private byte[] result = new byte[0];

    private Codec(int mode, boolean padding) {
        if (mode < 1 || mode > 3)
            throw new CompressionException(1016, "Unsupported record cipher " + mode + ".");
        this.mode = mode;
        this.padding = padding;
    }

    public static Codec create(int mode, boolean padding) throws KeyException {
        if (mode == 3 && BaseWriter3.fipsEnabled)
            throw new KeyException("ChaCha20-Poly1305 is not supported in FIPS compliance mode.");
        return new Codec(mode, padding);
    }

    /** A codec of the same cipher and key (a new nonce must be set with init). */
    public Codec copy(boolean padding) throws KeyException {
        Codec c = create(mode, padding);
        c.encrypt = encrypt;
        c.key = key == null ? null : key.clone();
        c.nonce = nonce == null ? null : nonce.clone();
        return c;
    }

    public int getKeyLength() {
        return mode == 1 ? 16 : 32;
    }

    public void init(boolean encrypt, byte[] key, byte[] nonce) throws KeyException {
        if (key == null || key.length != getKeyLength())
            throw new KeyException("The key must be " + getKeyLength() + " bytes long.");
        if (nonce == null || nonce.length != 12)
            throw new KeyException("The nonce must be 12 bytes long.");
        this.encrypt = encrypt;
        this.key = key.clone();
        this.nonce = nonce.clone();
        aad = new byte[0];
        data.reset();
    }

    public void updateAad(byte[] aad) {
        this.aad = ByteArrays.concat(this.aad, aad);
    }

    public void update(byte[] bytes) throws KeyException {
        if (key == null)
            throw new KeyException("The codec has no key.");
        data.write(bytes, 0, bytes.length);
    }

    /** Seals or opens the data given with update followed by input; output gets the result when it has room. */
    public void process(byte[] input, byte[] output) throws KeyException {
        update(input == null ? new byte[0] : input);
        byte[] in = data.toByteArray();
        data.reset();
        try {
            Cipher c;
            if (mode == 3) {
                c = Cipher.getInstance("ChaCha20-Poly1305");
                c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new IvParameterSpec(nonce));
            } else {
                c = Cipher.getInstance("AES/GCM/NoPadding");
                c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
            }
            c.updateAAD(aad);
            aad = new byte[0];
            if (encrypt && padding) {
                int pad = 16 - in.length % 16;
                in = Arrays.copyOf(in, in.length + pad);
                Arrays.fill(in, in.length - pad, in.length, (byte) pad);
            }
            result = c.doFinal(in);
            if (!encrypt && padding) {
                int pad = result.length == 0 ? 0 : result[result.length - 1] & 0xFF;
                if (pad < 1 || pad > 16 || pad > result.length)
                    throw new KeyException("The record padding is invalid.");
                result = Arrays.copyOf(result, result.length - pad);
            }
        } catch (KeyException e) {
            throw e;
        } catch (javax.crypto.AEADBadTagException e) {
            throw new KeyException("The record failed authentication.");
        } catch (Exception e) {
            throw new KeyException("The record cipher failed: " + e.getMessage());
        }
        if (output != null && output.length >= result.length)
            System.arraycopy(result, 0, output, 0, result.length);
    }

    public byte[] getResult() {
        return result;
    }
}
