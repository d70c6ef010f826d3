package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * OpenPGP messages (RFC 4880): encrypts for the recipient keys (public-key encrypted session keys
 * and a symmetrically encrypted integrity protected packet, with its data compressed by CompressedDataPacket),
 * signs with the secret keys (one-pass signed or detached signatures), verifies with the signer keys
 * and decrypts with the secret keys. Keys are PgpKeyEntry objects; the output is binary or armored.
 * <p>
 * Settings: CompressionMethod zip, zlib, bzip2 or none; EncryptingAlgorithm aes128, aes192, aes256
 * or 3des; SigningAlgorithm a hash (sha256...); config "DetachedSignatureData=hex" gives the
 * detached signature that verifySignature checks.
 */
class PgpEngine extends BaseWriter {
    private final PgpEventListener listener;
    private final Vector secretKeys = new Vector();
    private final Vector recipientKeys = new Vector();
    private final Vector signerKeys = new Vector();
    private byte[] input = new byte[0];
    private byte[] output = new byte[0];
    private boolean armor;
    private boolean textMode;
    private boolean overwrite;
    private boolean detached;
    private int compression = 1;
    private int compressionLevel = 6;
    private int symmetric = 9;
    private int hash = 8;
    private boolean autoSelectDsaHash = true;
    private byte[] detachedSignature = new byte[0];
    private String signerKeyId = "";
    private int checkedSignatures;

    public PgpEngine(PgpEventListener listener, Object config) {
        super(config);
        this.listener = listener;
    }

    public Vector getSecretKeys() {
        return secretKeys;
    }

    public Vector getRecipientKeys() {
        return recipientKeys;
    }

    public Vector getSignerKeys() {
        return signerKeys;
    }

    public void reset() {
        secretKeys.clear();
        recipientKeys.clear();
        signerKeys.clear();
        input = new byte[0];
        output = new byte[0];
        armor = false;
        textMode = false;
        detached = false;
        compression = 1;
        symmetric = 9;
        hash = 8;
        detachedSignature = new byte[0];
        signerKeyId = "";
    }

    @Override
    protected String config(OptionSet option) throws CompressionException {
        if (option.is("AutoSelectDSASignatureHashAlgorithm")) {
            if (option.isQuery())
                return "" + autoSelectDsaHash;
            autoSelectDsaHash = option.getBoolean();
            return "";
        }
        if (option.is("DetachedSignatureData")) {
            if (option.isQuery())
                return StringUtil2.toHex(detachedSignature);
            detachedSignature = Hex.decode(option.getValue());
            return "";
        }
        if (option.is("SignerKeyId") && option.isQuery())
            return signerKeyId;
        return super.config(option);
    }

    public void setCompressionLevel(int level) {
        compressionLevel = level;
    }

    public void setCompressionMethod(String method) {
        String m = method.toLowerCase();
        if (m.equals("zip"))
            compression = 1;
        else if (m.equals("zlib"))
            compression = 2;
        else if (m.equals("bzip2"))
            compression = 3;
        else if (m.equals("none") || m.equals("uncompressed"))
            compression = 0;
        else
            throw new CompressionException(202, "Unsupported compression method \"" + method + "\".");
    }

    public void setEncryptingAlgorithm(String algorithm) {
        String a = algorithm.toLowerCase().replace("-", "");
        if (a.equals("aes128"))
            symmetric = 7;
        else if (a.equals("aes192"))
            symmetric = 8;
        else if (a.equals("aes256") || a.equals("aes"))
            symmetric = 9;
        else if (a.equals("3des") || a.equals("tripledes"))
            symmetric = 2;
        else
            throw new CompressionException(202, "Unsupported encrypting algorithm \"" + algorithm + "\".");
    }

    public void setSigningAlgorithm(String algorithm) {
        int id = ErrorMessages2.getHashId(algorithm);
        if (id == 0 || id == 3)
            throw new CompressionException(202, "Unsupported signing algorithm \"" + algorithm + "\".");
        hash = id;
    }

    public void setArmor(boolean armor) {
        this.armor = armor;
    }

    public void setTextMode(boolean textMode) {
        this.textMode = textMode;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setDetachedSignature(boolean detached) {
        this.detached = detached;
    }

    public void setInputMessage(byte[] message) {
        input = message == null ? new byte[0] : message;
    }

    public byte[] getOutputMessage() {
        return output;
    }

    /** The key id of the key that made the signature verified last. */
    public String getSignerKeyId() {
        return signerKeyId;
    }

    private void status(String message) {
        if (listener != null)
            listener.onStatus(message, 2);
    }

    // Messages

    public void encrypt() {
        output = finish(encryptPackets(compress(literal())), "MESSAGE");
    }

    public void signAndEncrypt() {
        output = finish(encryptPackets(compress(signedPackets())), "MESSAGE");
    }

    public void sign() {
        if (detached) {
            PacketWriter2 w = new PacketWriter2();
            for (int i = 0; i < secretKeys.size(); i++) {
                PgpKeyEntry k = (PgpKeyEntry) secretKeys.get(i);
                EncryptionTarget t = new EncryptionTarget();
                k.signDetached(t, (byte) (textMode ? 1 : 0), new SignatureInput(input, textMode), hash, false);
                w.writeRaw(t.toByteArray());
                status("Signed with key " + t.getInfo() + ".");
            }
            if (w.size() == 0)
                throw new CompressionException(114, "No secret key to sign with.");
            output = finish(w.toByteArray(), "SIGNATURE");
        } else {
            output = finish(compress(signedPackets()), "MESSAGE");
        }
    }

    /** Checks the detached signature (DetachedSignatureData) of the input, or the signatures of a signed message. */
    public void verifySignature() {
        if (detached) {
            byte[] sig = detachedSignature;
            if (sig.length == 0)
                throw new CompressionException(120, "No detached signature was given.");
            byte[] bin = PgpKey.isArmored(sig) ? PgpKey.dearmorAll(sig) : sig;
            Vector packets = PgpKey.readPackets(bin);
            int count = 0;
            for (int i = 0; i < packets.size(); i++) {
                Object[] p = (Object[]) packets.get(i);
                if ((Integer) p[0] != 2)
                    continue;
                PgpSignatureEntry d = new PgpSignatureEntry(new SignatureInput(input, false));
                d.signature = (byte[]) p[1];
                check(d);
                count++;
            }
            if (count == 0)
                throw new CompressionException(120, "No signature was found.");
            output = input;
        } else {
            checkedSignatures = 0;
            byte[] data = readMessage(input, false);
            if (checkedSignatures == 0)
                throw new CompressionException(120, "No signature was found.");
            output = data;
        }
    }

    /** Decrypts the input with the secret keys; signatures inside are checked with the signer keys. */
    public void decrypt() {
        output = readMessage(input, true);
    }

    private byte[] finish(byte[] packets, String type) {
        return armor ? StringUtil2.toAsciiBytes(PgpKey.armor(type, packets)) : packets;
    }

    private byte[] literal() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(textMode ? 't' : 'b');
        b.write(0);
        long now = System.currentTimeMillis() / 1000;
        b.write((int) (now >> 24));
        b.write((int) (now >> 16));
        b.write((int) (now >> 8));
        b.write((int) now);
        b.write(input, 0, input.length);
        return PgpKey.packet(11, b.toByteArray());
    }

    // one-pass signature packets, the literal data, then the signature packets (last key first)
    private byte[] signedPackets() {
        if (secretKeys.size() == 0)
            throw new CompressionException(114, "No secret key to sign with.");
        PacketWriter2 w = new PacketWriter2();
        PgpSignatureEntry[] sigs = new PgpSignatureEntry[secretKeys.size()];
        for (int i = 0; i < secretKeys.size(); i++) {
            PgpKeyEntry k = (PgpKeyEntry) secretKeys.get(i);
            PgpSignatureEntry d = new PgpSignatureEntry(new SignatureInput(input, textMode));
            d.signatureType = textMode ? 1 : 0;
            d.hashAlgorithm = hash;
            k.signData(d);
            sigs[i] = d;
            ByteArrayOutputStream op = new ByteArrayOutputStream();
            op.write(3);
            op.write(d.signatureType);
            op.write(hash);
            op.write(d.signature[2]);
            byte[] id = Hex.decode(d.signerKeyId);
            op.write(id, 0, id.length);
            op.write(i == secretKeys.size() - 1 ? 1 : 0);
            w.writePacket(4, op.toByteArray());
            status("Signed with key " + d.signerKeyId + ".");
        }
        w.writeRaw(literal());
        for (int i = sigs.length - 1; i >= 0; i--)
            w.writePacket(2, sigs[i].signature);
        return w.toByteArray();
    }

    private byte[] compress(byte[] packets) {
        if (compression == 0)
            return packets;
        CompressedDataPacket c = new CompressedDataPacket();
        c.setAlgorithm((byte) compression);
        c.setLevel(compressionLevel);
        c.compressData(packets, packets.length);
        return c.encode();
    }

    private byte[] encryptPackets(byte[] plain) {
        if (recipientKeys.size() == 0)
            throw new CompressionException(114, "No recipient key to encrypt for.");
        try {
            int keyLen = PgpKey.keySize(symmetric) / 8;
            byte[] key = KeyUtil.randomBytes(keyLen);
            byte[] sessionData = new byte[keyLen + 3];
            sessionData[0] = (byte) symmetric;
            System.arraycopy(key, 0, sessionData, 1, keyLen);
            int sum = 0;
            for (byte b : key)
                sum = (sum + (b & 0xFF)) & 0xFFFF;
            sessionData[keyLen + 1] = (byte) (sum >> 8);
            sessionData[keyLen + 2] = (byte) sum;
            PacketWriter2 w = new PacketWriter2();
            for (int i = 0; i < recipientKeys.size(); i++) {
                PgpKeyEntry k = (PgpKeyEntry) recipientKeys.get(i);
                w.writePacket(1, k.ensurePublicKey().encryptSessionKey(sessionData, "*"));
                status("Encrypted for key " + k.getKeyId() + ".");
            }
            int bs = PgpKey.blockSize(symmetric);
            byte[] prefix = KeyUtil.randomBytes(bs);
            ByteArrayOutputStream clear = new ByteArrayOutputStream();
            clear.write(prefix, 0, bs);
            clear.write(prefix, bs - 2, 2);
            clear.write(plain, 0, plain.length);
            clear.write(0xD3);
            clear.write(0x14);
            byte[] mdc = MessageDigest.getInstance("SHA-1").digest(clear.toByteArray());
            clear.write(mdc, 0, mdc.length);
            Cipher c = Cipher.getInstance(PgpKey.cipherName(symmetric) + "/CFB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, PgpKey.cipherName(symmetric)), new IvParameterSpec(new byte[bs]));
            byte[] enc = c.doFinal(clear.toByteArray());
            ByteArrays.wipe(key);
            ByteArrays.wipe(sessionData);
            w.writePacket(18, ByteArrays.concat(new byte[] { 1 }, enc));
            return w.toByteArray();
        } catch (CompressionException e) {
            throw e;
        } catch (Exception e) {
            throw new CompressionException(e, 119, "Encryption failed: " + CompressionException.describe(e));
        }
    }

    // Reading messages: the literal data, after decryption, decompression and signature checks
    private byte[] readMessage(byte[] message, boolean mustDecrypt) {
        byte[] bin = PgpKey.isArmored(message) ? PgpKey.dearmorAll(message) : message;
        Vector packets = PgpKey.readPackets(bin);
        byte[] session = null;
        boolean encrypted = false;
        for (int i = 0; i < packets.size(); i++) {
            Object[] p = (Object[]) packets.get(i);
            int tag = (Integer) p[0];
            if (tag == 1) {
                encrypted = true;
                if (session == null)
                    session = sessionKey((byte[]) p[1]);
            } else if (tag == 18) {
                if (session == null)
                    throw new CompressionException(114, "None of the secret keys can decrypt the message.");
                return readMessage(decryptData((byte[]) p[1], session), false);
            } else if (tag == 9) {
                throw new CompressionException(121, "Messages without integrity protection are not supported.");
            }
        }
        if (mustDecrypt && !encrypted)
            throw new CompressionException(121, "The message is not encrypted.");
        return readPlain(packets);
    }

    private byte[] sessionKey(byte[] pkesk) {
        for (int i = 0; i < secretKeys.size(); i++) {
            PgpKeyEntry k = (PgpKeyEntry) secretKeys.get(i);
            if (!k.hasSecretKey())
                continue;
            try {
                byte[] s = k.getSecretKey().decryptSessionKey(pkesk);
                if (s != null)
                    return s;
            } catch (CompressionException e) {
                throw e;
            } catch (Exception e) {
                throw new CompressionException(e, 118, "The session key could not be decrypted: " + CompressionException.describe(e));
            }
        }
        return null;
    }

    private static byte[] decryptData(byte[] body, byte[] session) {
        if (body.length < 1 || body[0] != 1)
            throw new CompressionException(121, "Unsupported encrypted data packet version.");
        int sym = session[0] & 0xFF;
        int keyLen = session.length - 3;
        byte[] key = Arrays.copyOfRange(session, 1, 1 + keyLen);
        int sum = 0;
        for (byte b : key)
            sum = (sum + (b & 0xFF)) & 0xFFFF;
        if (sum != StringUtil2.readInt(session, 1 + keyLen, 2) || keyLen * 8 != PgpKey.keySize(sym))
            throw new CompressionException(118, "The session key is damaged.");
        try {
            int bs = PgpKey.blockSize(sym);
            Cipher c = Cipher.getInstance(PgpKey.cipherName(sym) + "/CFB/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, PgpKey.cipherName(sym)), new IvParameterSpec(new byte[bs]));
            byte[] clear = c.doFinal(body, 1, body.length - 1);
            if (clear.length < bs + 2 + 22 || clear[bs] != clear[bs - 2] || clear[bs + 1] != clear[bs - 1])
                throw new CompressionException(118, "The session key is wrong.");
            int mdcPos = clear.length - 22;
            byte[] mdc = MessageDigest.getInstance("SHA-1").digest(Arrays.copyOf(clear, mdcPos + 2));
            if ((clear[mdcPos] & 0xFF) != 0xD3 || clear[mdcPos + 1] != 0x14
                    || !Arrays.equals(mdc, Arrays.copyOfRange(clear, mdcPos + 2, clear.length)))
                throw new CompressionException(123, "The message was modified: the integrity check failed.");
            return Arrays.copyOfRange(clear, bs + 2, mdcPos);
        } catch (CompressionException e) {
            throw e;
        } catch (Exception e) {
            throw new CompressionException(e, 118, "Decryption failed: " + CompressionException.describe(e));
        }
    }

    private byte[] readPlain(Vector packets) {
        byte[] data = null;
        Vector signatures = new Vector();
        boolean textData = false;
        for (int i = 0; i < packets.size(); i++) {
            Object[] p = (Object[]) packets.get(i);
            int tag = (Integer) p[0];
            byte[] body = (byte[]) p[1];
            if (tag == 8) {
                CompressedDataPacket c = new CompressedDataPacket();
                c.decode(PgpKey.packet(8, body), 0);
                BufferList out = new BufferList();
                c.decompressInto(out);
                return readPlain(PgpKey.readPackets(out.getBytes()));
            } else if (tag == 11) {
                textData = body[0] == 't' || body[0] == 'u';
                int nameLen = body[1] & 0xFF;
                data = Arrays.copyOfRange(body, 2 + nameLen + 4, body.length);
            } else if (tag == 2) {
                signatures.add(body);
            }
        }
        if (data == null)
            throw new CompressionException(121, "The message holds no literal data.");
        for (int i = 0; i < signatures.size(); i++) {
            PgpSignatureEntry d = new PgpSignatureEntry(new SignatureInput(data, textData));
            d.signature = (byte[]) signatures.get(i);
            check(d);
        }
        return data;
    }

    // Verifies one signature with the signer key that made it.
    private void check(PgpSignatureEntry d) {
        String issuer = PgpKey.signatureIssuer(d.signature);
        PgpKeyEntry signer = null;
        for (int i = 0; i < signerKeys.size() && signer == null; i++) {
            PgpKeyEntry k = (PgpKeyEntry) signerKeys.get(i);
            if (issuer.length() == 0 || k.hasSubKeyId(issuer))
                signer = k;
        }
        if (signer == null)
            throw new CompressionException(114, "The signature was made by key " + issuer + ", which is not among the signer keys.");
        if (listener != null)
            listener.onSignatureStep(ErrorMessages2.getHashName(d.signature[3] & 0xFF), issuer, signer.getUserId());
        signer.verifyData(d, 0);
        signerKeyId = d.signerKeyId;
        if (!d.verified)
            throw new CompressionException(120, "The signature of key " + issuer + " does not match the data.");
        checkedSignatures++;
        status("Verified the signature of key " + issuer + ".");
    }
}
