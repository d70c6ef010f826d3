package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Elliptic-curve operations done by the BouncyCastle FIPS provider (BCFIPS, loaded on first use):
 * ECDSA over a hash, key pair generation on the NIST curves and ECDH key derivation.
 * <p>
 * Keys travel in KeyParameters as X.509 (public) and PKCS #8 (private) encodings. deriveKey agrees on
 * the shared secret Z of the own private key and the other key's public key, then derives length
 * bytes with the one-step KDF of SP 800-56C (SHA-256, OtherInfo = label || otherInfo || context);
 * with a hash algorithm and salt it uses the two-step KDF (HMAC extract with the salt, then the
 * SP 800-108 counter-mode expansion of label, context and derivationData; otherInfo gives the
 * length in bytes when it holds 4 bytes, else 32).
 */
class FipsEngine {
    private final String algorithm;
    private PrivateKey privateKey;
    private PublicKey publicKey;
    private KeyParameters params;
    private int keySize = 256;
    private int strength = 128;

    public FipsEngine(String algorithm) {
        this.algorithm = algorithm == null ? "ECDSA" : algorithm.toUpperCase();
    }

    private static String provider() throws KeyException {
        return BcfipsProviderImpl.ensure().getName();
    }

    public void init(KeyParameters p) throws KeyException {
        if (p == null || (p.publicKey == null && p.privateKey == null))
            throw new KeyException(algorithm + ": the key parameters hold no key.");
        try {
            KeyFactory f = KeyFactory.getInstance("EC", provider());
            publicKey = p.publicKey == null ? null : f.generatePublic(new X509EncodedKeySpec(p.publicKey));
            privateKey = p.privateKey == null ? null : f.generatePrivate(new PKCS8EncodedKeySpec(p.privateKey));
            params = p;
        } catch (KeyException e) {
            throw e;
        } catch (Exception e) {
            throw new KeyException(algorithm + ": invalid key: " + e.getMessage());
        }
    }

    public void reset() {
        privateKey = null;
        publicKey = null;
        params = null;
    }

    /** The curve of generated keys by its size: 256 (P-256), 384 (P-384) or 521 (P-521). */
    public void setKeySize(int bits) throws KeyException {
        if (bits != 256 && bits != 384 && bits != 521)
            throw new KeyException(algorithm + ": unsupported key size " + bits + " (256, 384 or 521).");
        keySize = bits;
    }

    /** The security strength in bits asked of the random generator. */
    public void setStrength(int strength) {
        this.strength = strength;
    }

    /** A new key pair on the curve of the key size; the private key only with includePrivate. */
    public Object generate(boolean includePrivate) throws KeyException {
        try {
            String prov = provider();
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", prov);
            g.initialize(new ECGenParameterSpec("P-" + keySize), SecureRandom.getInstance("DEFAULT", prov));
            KeyPair kp = g.generateKeyPair();
            KeyParameters p = new KeyParameters();
            p.curve = "P-" + keySize;
            p.publicKey = kp.getPublic().getEncoded();
            if (includePrivate)
                p.privateKey = kp.getPrivate().getEncoded();
            init(p);
            return p;
        } catch (KeyException e) {
            throw e;
        } catch (Exception e) {
            throw new KeyException(algorithm + " key generation failed: " + e.getMessage());
        }
    }

    /** The ECDSA signature (DER) of a hash; the hash algorithm name is not used. */
    public byte[] sign(byte[] hash, String hashAlgorithm) throws KeyException {
        if (privateKey == null)
            throw new KeyException(algorithm + ": cannot sign without a private key.");
        try {
            Signature s = Signature.getInstance("NONEwithECDSA", provider());
            s.initSign(privateKey);
            s.update(hash);
            return s.sign();
        } catch (KeyException e) {
            throw e;
        } catch (Exception e) {
            throw new KeyException(algorithm + " signing failed: " + e.getMessage());
        }
    }

    public boolean verify(byte[] hash, String hashAlgorithm, byte[] signature) throws KeyException {
        if (publicKey == null)
            throw new KeyException(algorithm + ": cannot verify without a public key.");
        try {
            Signature s = Signature.getInstance("NONEwithECDSA", provider());
            s.initVerify(publicKey);
            s.update(hash);
            return s.verify(signature);
        } catch (KeyException e) {
            throw e;
        } catch (java.security.SignatureException e) {
            return false;
        } catch (Exception e) {
            throw new KeyException(algorithm + " verification failed: " + e.getMessage());
        }
    }

    private byte[] sharedSecret(KeyParameters other) throws Exception {
        if (privateKey == null)
            throw new KeyException(algorithm + ": key derivation needs the own private key.");
        if (other == null || other.publicKey == null)
            throw new KeyException(algorithm + ": key derivation needs the other party's public key.");
        String prov = provider();
        PublicKey peer = KeyFactory.getInstance("EC", prov).generatePublic(new X509EncodedKeySpec(other.publicKey));
        KeyAgreement ka = KeyAgreement.getInstance("ECCDH", prov);
        ka.init(privateKey);
        ka.doPhase(peer, true);
        return ka.generateSecret();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            if (p != null)
                out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private static byte[] int32(int v) {
        return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
    }

    public byte[] deriveKey(KeyParameters key, int length, byte[] label, byte[] otherInfo, byte[] context) throws KeyException {
        if (length <= 0)
            throw new KeyException(algorithm + ": the derived key length must be positive.");
        try {
            byte[] z = sharedSecret(key);
            MessageDigest md = MessageDigest.getInstance("SHA-256", provider());
            byte[] info = concat(label, otherInfo, context);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int counter = 1; out.size() < length; counter++) {
                md.update(int32(counter));
                md.update(z);
                md.update(info);
                out.write(md.digest(), 0, md.getDigestLength());
            }
            ByteArrays.wipe(z);
            return ByteArrays.copyRange(out.toByteArray(), 0, length);
        } catch (KeyException e) {
            throw e;
        } catch (Exception e) {
            throw new KeyException(algorithm + " key derivation failed: " + e.getMessage());
        }
    }

    public byte[] deriveKey(KeyParameters key, String hashAlgorithm, byte[] label, byte[] otherInfo, byte[] context,
            byte[] derivationData, byte[] salt) throws KeyException {
        try {
            String h = StringUtil2.isEmpty(hashAlgorithm) ? "SHA256" : hashAlgorithm.toUpperCase().replace("-", "");
            String macName = "Hmac" + (h.startsWith("SHA3") ? "SHA3-" + h.substring(4) : h);
            String prov = provider();
            byte[] z = sharedSecret(key);
            Mac mac = Mac.getInstance(macName, prov);
            byte[] s = salt == null || salt.length == 0 ? new byte[mac.getMacLength()] : salt;
            mac.init(new SecretKeySpec(s, macName));
            byte[] prk = mac.doFinal(z);
            ByteArrays.wipe(z);
            int length = otherInfo != null && otherInfo.length == 4 ? StringUtil2.readInt(otherInfo, 0, 4) : 32;
            mac.init(new SecretKeySpec(prk, macName));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int counter = 1; out.size() < length; counter++) {
                mac.update(int32(counter));
                mac.update(concat(label, new byte[] { 0 }, context, derivationData, int32(length * 8)));
                out.write(mac.doFinal(), 0, mac.getMacLength());
            }
            return ByteArrays.copyRange(out.toByteArray(), 0, length);
        } catch (KeyException e) {
            throw e;
        } catch (Exception e) {
            throw new KeyException(algorithm + " key derivation failed: " + e.getMessage());
        }
    }

    public KeyParameters getParams() {
        return params;
    }

    public int getStrength() {
        return strength;
    }
}
