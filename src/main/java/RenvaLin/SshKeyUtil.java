package RenvaLin;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.EdECPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.NamedParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

/**
 * SSH helpers shared by the client and the server: version patterns, and keys and signatures in
 * their SSH wire forms (RFC 4253 6.6, RFC 5656 for ECDSA, RFC 8709 and 8332 for Ed25519 and
 * rsa-sha2-256/512).
 */
class SshKeyUtil {
    private static final String[] CURVES = { "nistp256", "nistp384", "nistp521" };
    private static final String[] CURVE_OIDS = { "secp256r1", "secp384r1", "secp521r1" };
    private static final byte[] ED25519_PREFIX = { 0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00 };

    /** True when value matches one of the comma-separated patterns ('*' any text, '?' any character). */
    public static boolean matchesPattern(String value, String patterns) {
        if (value == null)
            return false;
        for (String p : TextUtil.split(patterns, ",", true)) {
            StringBuilder re = new StringBuilder();
            for (char c : p.toCharArray())
                re.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
            if (value.matches(re.toString()))
                return true;
        }
        return false;
    }

    /** The key of a certificate; with required, a certificate without a usable key is an error. */
    public static KeyInfo getKeyInfo(Certificate cert, boolean required) {
        PublicKey k = cert == null ? null : cert.getPublicKey();
        if (k == null) {
            if (required)
                throw new ComponentException(1300, "The certificate has no key.");
            return null;
        }
        return keyInfo(k);
    }

    public static KeyInfo keyInfo(PublicKey k) {
        KeyInfo info = new KeyInfo();
        info.publicKey = k;
        BitBuffer b = new BitBuffer();
        if (k instanceof RSAPublicKey) {
            RSAPublicKey r = (RSAPublicKey) k;
            info.algorithm = 1;
            info.keyType = "ssh-rsa";
            b.writeString("ssh-rsa");
            b.writeMpint(r.getPublicExponent());
            b.writeMpint(r.getModulus());
        } else if (k instanceof ECPublicKey) {
            ECPublicKey e = (ECPublicKey) k;
            int size = fieldSize(e.getParams());
            info.algorithm = 3;
            info.curve = size == 32 ? 0 : size == 48 ? 1 : 2;
            info.keyType = "ecdsa-sha2-" + CURVES[info.curve];
            b.writeString(info.keyType);
            b.writeString(CURVES[info.curve]);
            b.writeBytes(encodePoint(e.getW(), size));
        } else if (k.getAlgorithm().equals("EdDSA") || k.getAlgorithm().equals("Ed25519")) {
            byte[] x509 = k.getEncoded();
            info.algorithm = 4;
            info.curve = 3;
            info.keyType = "ssh-ed25519";
            b.writeString("ssh-ed25519");
            b.writeBytes(Arrays.copyOfRange(x509, x509.length - 32, x509.length));
        } else {
            throw new ComponentException(1300, "Unsupported key algorithm " + k.getAlgorithm() + ".");
        }
        info.blob = b.toByteArray();
        return info;
    }

    /** The key in an SSH public key blob. */
    public static KeyInfo parsePublicKey(byte[] blob) {
        try {
            BitBuffer b = new BitBuffer(blob);
            String type = b.readString();
            PublicKey k;
            if (type.equals("ssh-rsa")) {
                BigInteger e = b.readMpint();
                BigInteger n = b.readMpint();
                k = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
            } else if (type.startsWith("ecdsa-sha2-")) {
                int curve = Arrays.asList(CURVES).indexOf(b.readString());
                ECParameterSpec params = curveParams(curve);
                k = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(decodePoint(b.readBytes(), fieldSize(params)), params));
            } else if (type.equals("ssh-ed25519")) {
                byte[] raw = b.readBytes();
                if (raw.length != 32)
                    throw new IllegalArgumentException("bad Ed25519 key length");
                byte[] der = Arrays.copyOf(ED25519_PREFIX, 44);
                System.arraycopy(raw, 0, der, 12, 32);
                k = KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(der));
            } else {
                throw new ComponentException(1300, "Unsupported public key type " + type + ".");
            }
            KeyInfo info = keyInfo(k);
            if (!Arrays.equals(info.blob, blob))
                throw new IllegalArgumentException("non-canonical key blob");
            return info;
        } catch (ComponentException e) {
            throw e;
        } catch (Exception e) {
            throw new ComponentException(1300, "Invalid public key: " + CompressionException.messageOf(e));
        }
    }

    /** The key as a line of an authorized_keys or known_hosts file ("ssh-ed25519 AAAA..."). */
    public static String toText(byte[] blob) {
        return new BitBuffer(blob).readString() + " " + Base64.getEncoder().encodeToString(blob);
    }

    /** The signature algorithms a key can make (host key algorithms). */
    public static String[] signatureAlgorithms(KeyInfo info) {
        switch (info.algorithm) {
        case 1:
            return new String[] { "rsa-sha2-512", "rsa-sha2-256", "ssh-rsa" };
        case 3:
        case 4:
            return new String[] { info.keyType };
        default:
            return new String[0];
        }
    }

    private static String jcaName(String algorithm) {
        switch (algorithm) {
        case "rsa-sha2-256":
            return "SHA256withRSA";
        case "rsa-sha2-512":
            return "SHA512withRSA";
        case "ssh-rsa":
            return "SHA1withRSA";
        case "ecdsa-sha2-nistp256":
            return "SHA256withECDSA";
        case "ecdsa-sha2-nistp384":
            return "SHA384withECDSA";
        case "ecdsa-sha2-nistp521":
            return "SHA512withECDSA";
        case "ssh-ed25519":
            return "Ed25519";
        default:
            throw new ComponentException(1300, "Unsupported signature algorithm " + algorithm + ".");
        }
    }

    /** The SSH signature blob (string algorithm, string signature) of data. */
    public static byte[] sign(PrivateKey key, String algorithm, byte[] data) {
        try {
            Signature s = Signature.getInstance(jcaName(algorithm));
            s.initSign(key);
            s.update(data);
            byte[] sig = s.sign();
            BitBuffer b = new BitBuffer();
            b.writeString(algorithm);
            if (algorithm.startsWith("ecdsa")) {
                BigInteger[] rs = derToRs(sig);
                BitBuffer inner = new BitBuffer();
                inner.writeMpint(rs[0]);
                inner.writeMpint(rs[1]);
                b.writeBytes(inner.toByteArray());
            } else {
                b.writeBytes(sig);
            }
            return b.toByteArray();
        } catch (ComponentException e) {
            throw e;
        } catch (Exception e) {
            throw new ComponentException(1300, "Signing failed: " + CompressionException.messageOf(e));
        }
    }

    /** True when blob is a valid signature of data by key with the given algorithm. */
    public static boolean verify(PublicKey key, String algorithm, byte[] blob, byte[] data) {
        try {
            BitBuffer b = new BitBuffer(blob);
            String alg = b.readString();
            byte[] sig = b.readBytes();
            if (!alg.equals(algorithm))
                return false;
            if (alg.startsWith("ecdsa")) {
                BitBuffer inner = new BitBuffer(sig);
                sig = rsToDer(inner.readMpint(), inner.readMpint());
            }
            Signature s = Signature.getInstance(jcaName(alg));
            s.initVerify(key);
            s.update(data);
            return s.verify(sig);
        } catch (Exception e) {
            return false;
        }
    }

    // ---- EC helpers

    static ECParameterSpec curveParams(int curve) throws Exception {
        AlgorithmParameters p = AlgorithmParameters.getInstance("EC");
        p.init(new ECGenParameterSpec(CURVE_OIDS[curve]));
        return p.getParameterSpec(ECParameterSpec.class);
    }

    static int fieldSize(ECParameterSpec params) {
        return (params.getCurve().getField().getFieldSize() + 7) / 8;
    }

    static byte[] encodePoint(ECPoint w, int size) {
        byte[] out = new byte[1 + 2 * size];
        out[0] = 4;
        byte[] x = KeyUtil.toUnsignedBytes(w.getAffineX()), y = KeyUtil.toUnsignedBytes(w.getAffineY());
        System.arraycopy(x, 0, out, 1 + size - x.length, x.length);
        System.arraycopy(y, 0, out, 1 + 2 * size - y.length, y.length);
        return out;
    }

    static ECPoint decodePoint(byte[] b, int size) {
        if (b.length != 1 + 2 * size || b[0] != 4)
            throw new IllegalArgumentException("only uncompressed points are supported");
        return new ECPoint(new BigInteger(1, Arrays.copyOfRange(b, 1, 1 + size)), new BigInteger(1, Arrays.copyOfRange(b, 1 + size, b.length)));
    }

    private static BigInteger[] derToRs(byte[] der) {
        BitBuffer b = new BitBuffer(der);
        b.readByte();
        readDerLength(b);
        BigInteger[] rs = new BigInteger[2];
        for (int i = 0; i < 2; i++) {
            b.readByte();
            rs[i] = new BigInteger(b.readBytes(readDerLength(b)));
        }
        return rs;
    }

    private static int readDerLength(BitBuffer b) {
        int len = b.readByte() & 0xFF;
        if (len < 0x80)
            return len;
        int v = 0;
        for (int i = 0; i < (len & 0x7F); i++)
            v = (v << 8) | (b.readByte() & 0xFF);
        return v;
    }

    private static byte[] rsToDer(BigInteger r, BigInteger s) {
        return ContentWriter.seq(ContentWriter.integer(r), ContentWriter.integer(s));
    }

    /** The public key of an EC or EdDSA private key. */
    static PublicKey derivePublicKey(PrivateKey k) throws Exception {
        if (k instanceof ECPrivateKey) {
            ECParameterSpec p = ((ECPrivateKey) k).getParams();
            ECPoint q = multiply(p.getGenerator(), ((ECPrivateKey) k).getS(), p.getCurve());
            return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(q, p));
        }
        if (k instanceof EdECPrivateKey) {
            // key generation from the same seed gives the same pair
            final byte[] seed = ((EdECPrivateKey) k).getBytes().orElseThrow(() -> new ComponentException(1300, "The EdDSA key cannot be read."));
            KeyPairGenerator g = KeyPairGenerator.getInstance(((EdECPrivateKey) k).getParams().getName());
            g.initialize(new NamedParameterSpec(((EdECPrivateKey) k).getParams().getName()), new SecureRandom() {
                private static final long serialVersionUID = 1L;

                @Override
                public void nextBytes(byte[] bytes) {
                    System.arraycopy(seed, 0, bytes, 0, Math.min(seed.length, bytes.length));
                }
            });
            return g.generateKeyPair().getPublic();
        }
        throw new ComponentException(1300, "The public key of a " + k.getAlgorithm() + " key cannot be derived.");
    }

    private static ECPoint multiply(ECPoint g, BigInteger n, EllipticCurve curve) {
        ECPoint r = ECPoint.POINT_INFINITY;
        for (int i = n.bitLength() - 1; i >= 0; i--) {
            r = add(r, r, curve);
            if (n.testBit(i))
                r = add(r, g, curve);
        }
        return r;
    }

    private static ECPoint add(ECPoint a, ECPoint b, EllipticCurve curve) {
        BigInteger p = ((ECFieldFp) curve.getField()).getP();
        if (a.equals(ECPoint.POINT_INFINITY))
            return b;
        if (b.equals(ECPoint.POINT_INFINITY))
            return a;
        BigInteger lambda;
        if (a.getAffineX().equals(b.getAffineX())) {
            if (!a.getAffineY().equals(b.getAffineY()) || a.getAffineY().signum() == 0)
                return ECPoint.POINT_INFINITY;
            BigInteger x = a.getAffineX();
            lambda = x.multiply(x).multiply(BigInteger.valueOf(3)).add(curve.getA())
                    .multiply(a.getAffineY().shiftLeft(1).modInverse(p)).mod(p);
        } else {
            lambda = b.getAffineY().subtract(a.getAffineY()).multiply(b.getAffineX().subtract(a.getAffineX()).modInverse(p)).mod(p);
        }
        BigInteger x = lambda.multiply(lambda).subtract(a.getAffineX()).subtract(b.getAffineX()).mod(p);
        BigInteger y = lambda.multiply(a.getAffineX().subtract(x)).subtract(a.getAffineY()).mod(p);
        return new ECPoint(x, y);
    }
}
