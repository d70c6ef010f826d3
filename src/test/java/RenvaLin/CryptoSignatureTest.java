package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * DSA, ECDSA (BouncyCastle FIPS) and EdDSA signatures of the signers cross-checked with the JDK,
 * and ElGamal encryption.
 */
class CryptoSignatureTest {
    static final byte[] MSG = "The quarterly figures".getBytes();

    static KeyPair pair(String alg, int size) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
        if (size > 0)
            g.initialize(size);
        return g.generateKeyPair();
    }

    static boolean jdkVerify(String alg, java.security.PublicKey key, byte[] msg, byte[] sig) throws Exception {
        Signature s = Signature.getInstance(alg);
        s.initVerify(key);
        s.update(msg);
        return s.verify(sig);
    }

    static byte[] jdkSign(String alg, java.security.PrivateKey key, byte[] msg) throws Exception {
        Signature s = Signature.getInstance(alg);
        s.initSign(key);
        s.update(msg);
        return s.sign();
    }

    @Test
    void dsaSignaturesVerifyWithTheJdkAndTheReverse() throws Exception {
        KeyPair kp = pair("DSA", 2048);
        DsaSigner signer = new DsaSigner();
        signer.initialize(new SignatureParams(kp.getPrivate(), kp.getPublic()));
        assertTrue(jdkVerify("SHA256withDSA", kp.getPublic(), MSG, signer.sign(MSG, "SHA-256", 0)));
        assertTrue(signer.verify(jdkSign("SHA256withDSA", kp.getPrivate(), MSG), MSG, "sha256"));
        assertFalse(signer.verify(jdkSign("SHA256withDSA", kp.getPrivate(), MSG), "other".getBytes(), "SHA256"));

        // DsaSigner2: the BigInteger implementation, DER and r||s forms, over SHA-1 hashes
        KeyPair k1 = pair("DSA", 1024);
        DSAPrivateKey x = (DSAPrivateKey) k1.getPrivate();
        DsaKeyParameters p = new DsaKeyParameters();
        p.p = KeyUtil.toUnsignedBytes(x.getParams().getP());
        p.q = KeyUtil.toUnsignedBytes(x.getParams().getQ());
        p.g = KeyUtil.toUnsignedBytes(x.getParams().getG());
        p.x = KeyUtil.toUnsignedBytes(x.getX());
        p.y = KeyUtil.toUnsignedBytes(((DSAPublicKey) k1.getPublic()).getY());
        DsaSigner2 d2 = new DsaSigner2();
        d2.importKeys(p);
        d2.setSignatureFormat(1);
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(MSG);
        assertTrue(jdkVerify("SHA1withDSA", k1.getPublic(), MSG, d2.signMessage(hash, "SHA1")));
        assertTrue(d2.verifyMessage(hash, "1.3.14.3.2.26", jdkSign("SHA1withDSA", k1.getPrivate(), MSG)));
        assertTrue(d2.verifyMessage(hash, "SHA1", jdkSign("SHA1withDSAinP1363Format", k1.getPrivate(), MSG)));
        assertFalse(d2.verifyMessage(MessageDigest.getInstance("SHA-1").digest("x".getBytes()), "SHA1",
                jdkSign("SHA1withDSAinP1363Format", k1.getPrivate(), MSG)));
        assertThrows(KeyException.class, () -> d2.signMessage(hash, "MD5"));
        p.g = null;
        assertThrows(KeyException.class, () -> new DsaSigner2().importKeys(p));
    }

    @Test
    void edDsaKeysSignAndVerifyWithTheJdk() throws Exception {
        KeyPair kp = pair("Ed25519", 0);
        byte[] spki = kp.getPublic().getEncoded();
        byte[] pkcs8 = kp.getPrivate().getEncoded();
        EdDsaKey key = new EdDsaKey(3, Arrays.copyOfRange(spki, spki.length - 32, spki.length),
                Arrays.copyOfRange(pkcs8, pkcs8.length - 32, pkcs8.length), "Ed25519", "");
        assertEquals(256, key.getSize());
        assertArrayEquals(spki, key.getPublicKey().getEncoded());
        assertEquals("PKCS#8", key.getPrivateKey().getFormat());
        SignatureEngine engine = new SignatureEngine("Ed25519");
        engine.initialize(new SignatureParams(key.getPrivateKey(), key.getPublicKey()));
        assertTrue(jdkVerify("Ed25519", kp.getPublic(), MSG, engine.sign(MSG, "")));
        assertTrue(engine.verify(MSG, "", jdkSign("Ed25519", kp.getPrivate(), MSG)));
        assertFalse(engine.verify("other".getBytes(), "", jdkSign("Ed25519", kp.getPrivate(), MSG)));
        assertThrows(CompressionException.class, () -> new EdDsaKey(3, null, null, "", ""));
        assertThrows(CompressionException.class, () -> new EdDsaKey(3, new byte[5], null, "", ""));
        assertEquals("1.3.101.113", EdDsaKey.getOid(4));
    }

    @Test
    void fipsEcdsaSignerUsesBouncyCastleFipsAndVerifiesWithTheJdk() throws Exception {
        KeyPair kp = pair("EC", 256);
        KeyParameters params = new KeyParameters();
        params.publicKey = kp.getPublic().getEncoded();
        params.privateKey = kp.getPrivate().getEncoded();
        FipsEcdsaSigner signer = new FipsEcdsaSigner();
        signer.initialize(params);
        assertNotNull(Security.getProvider("BCFIPS"), "the signer loads the BCFIPS provider");
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(MSG);
        assertTrue(jdkVerify("SHA256withECDSA", kp.getPublic(), MSG, signer.sign(hash)));
        assertTrue(signer.verify(hash, jdkSign("SHA256withECDSA", kp.getPrivate(), MSG)));
        assertFalse(signer.verify(MessageDigest.getInstance("SHA-256").digest("x".getBytes()), signer.sign(hash)));
        assertThrows(KeyException.class, () -> signer.signEdDsa(MSG, false, null));

        // keys generated by the FIPS engine agree on a derived key with ECDH
        FipsEcdsaSigner other = new FipsEcdsaSigner();
        KeyParameters mine = signer.generateKeyParams(384);
        KeyParameters theirs = other.generateKeyParams(384);
        signer.initialize(mine);
        other.initialize(theirs);
        byte[] label = "label".getBytes();
        assertArrayEquals(signer.deriveKey(theirs, 48, label, null, null), other.deriveKey(mine, 48, label, null, null));
        assertEquals(48, signer.deriveKey(theirs, 48, label, null, null).length);
        assertThrows(KeyException.class, () -> signer.generateKeyParams(300));

        BcfipsInitializer init = new BcfipsInitializer();
        init.configure("");
        assertEquals("BCFIPS", init.getProvider().getName());
    }

    @Test
    void elGamalEncryptsAndDecryptsAndRefusesBadKeys() throws Exception {
        ElGamalCipher owner = new ElGamalCipher();
        owner.setKeySize(512);
        KeyParameters all = owner.exportParameters(true);
        KeyParameters pub = new KeyParameters();
        pub.modulus = all.modulus;
        pub.generator = all.generator;
        pub.publicKey = all.publicKey;
        ElGamalCipher sender = new ElGamalCipher(true);
        sender.setKeyParameters(pub);
        byte[][] ct = sender.encrypt("session key".getBytes());
        assertEquals("session key", new String(owner.decrypt(ct)));
        assertThrows(KeyException.class, () -> sender.decrypt(ct));
        ct[1] = new BigInteger(1, ct[1]).add(BigInteger.ONE).toByteArray();
        assertThrows(KeyException.class, () -> owner.decrypt(ct));
        assertThrows(KeyException.class, () -> sender.encrypt(new byte[60]));
        assertThrows(KeyException.class, () -> new ElGamalCipher().setKeySize(500));
    }

    @Test
    void cipherPolicyRoutesRsaPaddingSettings() throws Exception {
        SecurityAwareCipherPolicy policy = new SecurityAwareCipherPolicy(null, null);
        policy.config("UseOAEP=true");
        policy.config("OAEPRSAHashAlgorithm=SHA-256");
        assertEquals("SHA256", policy.config("OAEPRSAHashAlgorithm"));
        policy.config("LocalFile=/tmp/keys.pem");
        assertEquals("/tmp/keys.pem", policy.config("LocalFile"));
        assertThrows(CompressionException.class, () -> policy.config("OAEPMGF1HashAlgorithm=MD4"));
        assertThrows(CompressionException.class, () -> policy.config("NoSuchSetting=1"));

        // the OAEP parameters of the policy decrypt what the JDK encrypts with them
        KeyPair kp = pair("RSA", 2048);
        javax.crypto.Cipher enc = javax.crypto.Cipher.getInstance(policy.cryptoApi.getCipherTransformation());
        enc.init(javax.crypto.Cipher.ENCRYPT_MODE, kp.getPublic(), policy.cryptoApi.getOaepParameters());
        byte[] ct = enc.doFinal(MSG);
        javax.crypto.Cipher dec = javax.crypto.Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        dec.init(javax.crypto.Cipher.DECRYPT_MODE, kp.getPrivate(), new javax.crypto.spec.OAEPParameterSpec("SHA-256", "MGF1",
                java.security.spec.MGF1ParameterSpec.SHA1, javax.crypto.spec.PSource.PSpecified.DEFAULT));
        assertThrows(Exception.class, () -> dec.doFinal(ct)); // MGF1 with SHA-256 by the policy, not SHA-1
        policy.config("OAEPMGF1HashAlgorithm=SHA1");
        enc.init(javax.crypto.Cipher.ENCRYPT_MODE, kp.getPublic(), policy.cryptoApi.getOaepParameters());
        assertArrayEquals(MSG, dec.doFinal(enc.doFinal(MSG)));
        policy.config("RequirePSS=true");
        assertThrows(CompressionException.class, () -> policy.cryptoApi.checkPadding(false, true));
    }
}
