/*
 * Signs and verifies DSA signatures over domain parameters p, q and g, with private key x and
 * public key y = g^x mod p. Parameters and keys come from importKeys, or are generated on demand
 * by exportKeys when g is unset; signHash and verifySignature throw KeyException until g is set.
 * signHash emits r and s either concatenated or DER-encoded according to signatureFormat, while
 * verifySignature accepts either layout by inspecting the bytes. signMessage and verifyMessage
 * only add a check of the hash algorithm name before delegating.
 */
package RenvaLin;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class DsaSigner2 extends AsymmetricAlgorithmBase {

    private static BigInteger TWO = BigInteger.valueOf(2);
    private static BigInteger TWO_POW_160 = TWO.pow(160);

    private int counter = 0;
    private DigestEngine random = new Sha1Digest();
    private BigInteger prime = null;
    private BigInteger subgroupOrder = null;
    private BigInteger generator = null;
    private BigInteger publicKey = null;
    private BigInteger privateKey = null;
    private BigInteger spareValue = null;
    /**
     * When true, importKeys checks the bit length of p against legalKeySizes.
     */
    private boolean cacheParams = false;
    /**
     * A value of 0 gives r followed by s, and 1 gives DER; signHash rejects any other value.
     */
    private int signatureFormat = 0;

    public DsaSigner2() {
        this(false);
    }

    public DsaSigner2(boolean cacheParameters) {
        cacheParams = cacheParameters;
        legalKeySizes = new ValueRange[]{new ValueRange(512, 4096, 64)};
        // generateParameters builds p with this many bits; importKeys overwrites it with the bit
        // length of p.
        keySize = 1024;
    }

    public void setSignatureFormat(int format) {
        signatureFormat = format;
    }

    public byte[] signHash(byte[] rgbHash) throws KeyException {
        if (rgbHash == null) {
            throw new NullParameterException("rgbHash");
        }
        if (generator == null) {
            throw new KeyException("DSA parameters not set.");
        }
        if (privateKey == null) {
            throw new KeyException("Cannot sign without a private key.");
        }

        // This is the width in bytes of the k candidates and of each of r and s in the output,
        // e.g. 20 for a 160-bit q.
        int byteLen = subgroupOrder.bitLength() / 8;
        BigInteger k;
        byte[] raw;

        // Candidates span byteLen*8 bits; for a generated q, whose top bit is set, at least half
        // of them fall below q, so the loop ends quickly.
        while (true) {
            raw = KeyUtil.randomBytes(byteLen);
            k = new BigInteger(1, raw);
            // Reject k unless 0 < k < q.
            if (!k.equals(BigInteger.ZERO) && k.compareTo(subgroupOrder) < 0) {
                break;
            }
        }

        // The hash is cut to the bit length of q before use, as verifySignature does too, so both
        // sides derive the same z.
        BigInteger z = hashToInteger(rgbHash);

        // r = (g^k mod p) mod q
        BigInteger r = generator.modPow(k, prime).mod(subgroupOrder);
        // s = (k^-1 * (z + x * r)) mod q
        BigInteger s = k.modInverse(subgroupOrder).multiply(z.add(privateKey.multiply(r))).mod(subgroupOrder);

        byte[] r1 = KeyUtil.toUnsignedBytes(r);
        byte[] s1 = KeyUtil.toUnsignedBytes(s);
        // Retry with a new k unless both values have the expected length
        if ((r1.length != byteLen) || (s1.length != byteLen)) {
            return signHash(rgbHash);
        }

        byte[] rgbResult = null;
        if (signatureFormat == 0) {
            rgbResult = new byte[r1.length + s1.length];
            System.arraycopy(r1, 0, rgbResult, 0, r1.length);
            System.arraycopy(s1, 0, rgbResult, r1.length, s1.length);
        } else if (signatureFormat == 1) {
            rgbResult = KeyUtil.encodeDerSignature(r1, s1);
        } else {
            throw new KeyException("Unknown signature format");
        }

        return rgbResult;
    }

    /**
     * q is 160 bits for key sizes below 2048 and 256 bits from 2048 up, while p has keySize bits.
     * A new q is drawn whenever findPrime yields no p for it; then g is derived and a key pair is
     * drawn.
     */
    private void generateParameters() throws KeyException {
        int q_size = 0;
        Random random = new SecureRandom();
        if ((keySize >= 512) && (keySize <= 4096) && ((keySize % 64) == 0)) {
            if (keySize < 2048) {
                q_size = 160;
            } else {
                q_size = 256;
            }
        }

        BigInteger q_min = TWO.pow(q_size - 1);
        BigInteger q_max = TWO.pow(q_size).subtract(BigInteger.ONE);
        BigInteger range_min = TWO.pow(keySize - 1);
        BigInteger range_max = TWO.pow(keySize).subtract(BigInteger.ONE);

        while (true) {
            subgroupOrder = KeyUtil.findPrime(q_min, q_max, BigInteger.ZERO, BigInteger.ONE, random);
            prime = KeyUtil.findPrime(range_min, range_max, BigInteger.ONE, subgroupOrder, random);
            if (prime != null) {
                break;
            }
        }

        // Tries h = 2, 3, ... and keeps the first g = h^((p-1)/q) mod p that is above 1.
        BigInteger test = TWO;
        BigInteger e = prime.subtract(BigInteger.ONE).divide(subgroupOrder);
        while (test.compareTo(prime.subtract(BigInteger.ONE)) < 0) {
            generator = test.modPow(e, prime);
            if (generator.compareTo(BigInteger.ONE) > 0) {
                break;
            }
            test = test.add(BigInteger.ONE);
        }

        // x takes q_size random bits and is redrawn until 0 < x < q; y then follows from g and x.
        privateKey = new BigInteger(q_size, random);
        while (privateKey.compareTo(BigInteger.ZERO) <= 0 || privateKey.compareTo(subgroupOrder) >= 0) {
            privateKey = new BigInteger(q_size, random);
        }
        publicKey = generator.modPow(privateKey, prime);
    }

    /**
     * Generates parameters and keys first if none are set; x is exported only when asked for.
     */
    public DsaKeyParameters exportKeys(boolean fIncludePrivate) throws KeyException {
        if (generator == null) {
            generateParameters();
        }

        DsaKeyParameters keys = new DsaKeyParameters();
        keys.p = KeyUtil.toUnsignedBytes(prime);
        keys.q = KeyUtil.toUnsignedBytes(subgroupOrder);
        keys.g = KeyUtil.toUnsignedBytes(generator);
        if (publicKey != null) {
            keys.y = KeyUtil.toUnsignedBytes(publicKey);
        }
        if (fIncludePrivate) {
            keys.x = KeyUtil.toUnsignedBytes(privateKey);
        }
        return keys;
    }

    /**
     * Rejects keys that lack p, q or g, or that carry neither y nor x. A y or x missing from keys
     * leaves any earlier value in place, and keySize follows the bit length of p.
     */
    public void importKeys(DsaKeyParameters keys) throws KeyException {
        BigInteger p = null;
        BigInteger q = null;
        if (keys.p == null
            || (p = new BigInteger(1, keys.p)).intValue() == 0
            || keys.q == null
            || (q = new BigInteger(1, keys.q)).intValue() == 0
            || keys.g == null
            || (keys.y == null && keys.x == null)) {
            throw new KeyException("Specified DSA parameters are invalid.");
        }
        if (cacheParams && !KeyUtil.isInRange(legalKeySizes, p.bitLength())) {
            KeyUtil.checkRanges(legalKeySizes);
        }
        keySize = p.bitLength();
        prime = p;
        subgroupOrder = q;
        generator = new BigInteger(1, keys.g);
        if (keys.y != null) {
            publicKey = new BigInteger(1, keys.y);
        }
        if (keys.x != null) {
            privateKey = new BigInteger(1, keys.x);
        }
    }

    /**
     * Signs a message hash after checking that its hash algorithm is supported for DSA.
     *
     * @param rgbData       Message hash to be signed
     * @param hashOID       name or OID of the hash algorithm
     * @return Signature for the message hash
     */
    public byte[] signMessage(byte[] rgbData, String hashOID) throws KeyException {
        if (rgbData == null) {
            throw new NullParameterException("rgbHash");
        }
        // Accepts only the listed algorithm names and dotted identifiers, compared
        // case-sensitively.
        if ((hashOID == null)
                || (!hashOID.equals("SHA1") && !hashOID.equals("1.3.14.3.2.26") && !hashOID.equals("SHA256") && !hashOID
                        .equals("2.16.840.1.101.3.4.2.1")
                        && !hashOID.equals("SHA384")
                        && !hashOID.equals("2.16.840.1.101.3.4.2.2")
                        && !hashOID.equals("SHA512")
                        && !hashOID.equals("2.16.840.1.101.3.4.2.3")
                        && !hashOID.equals("SHA224")
                        && !hashOID.equals("2.16.840.1.101.3.4.2.4") && !hashOID.equals("RIPEMD160"))) {
            throw new KeyException("DSA signatures require SHA1, SHA256, SHA384, SHA512, SHA224, or RIPEMD160.");
        }
        return signHash(rgbData);
    }

    /**
     * Applies the same name check as signMessage, then hands the hash and signature to
     * verifySignature.
     */
    public boolean verifyMessage(byte[] rgbData, String hashOID, byte[] signature) throws KeyException {
        if (rgbData == null) {
            throw new NullParameterException("rgbHash");
        }
        if ((hashOID == null)
                || (!hashOID.equals("SHA1") && !hashOID.equals("1.3.14.3.2.26") && !hashOID.equals("SHA256") && !hashOID
                        .equals("2.16.840.1.101.3.4.2.1")
                        && !hashOID.equals("SHA384")
                        && !hashOID.equals("2.16.840.1.101.3.4.2.2")
                        && !hashOID.equals("SHA512")
                        && !hashOID.equals("2.16.840.1.101.3.4.2.3")
                        && !hashOID.equals("SHA224")
                        && !hashOID.equals("2.16.840.1.101.3.4.2.4") && !hashOID.equals("RIPEMD160"))) {
            throw new KeyException("DSA signatures require SHA1, SHA256, SHA384, SHA512, SHA224, or RIPEMD160.");
        }
        return verifySignature(rgbData, signature);
    }

    public boolean verifySignature(byte[] rgbHash, byte[] rgbSignature) throws KeyException {
        if (rgbHash == null) {
            throw new NullParameterException("rgbHash");
        }
        if (rgbSignature == null) {
            throw new NullParameterException("rgbSignature");
        }
        if (generator == null) {
            throw new KeyException("DSA parameters not set.");
        }
        if (rgbSignature.length == 0) {
            return false;
        }

        byte[] rBytes = null;
        byte[] sBytes = null;
        // DER layout: sequence tag, total length, integer tag at index 2, then the length of r at
        // index 3. Lengths are read as signed bytes, so 0x80 and above count as negative and are
        // rejected.
        if (looksLikeDer(rgbSignature)) {
            byte verLen = rgbSignature[1];
            int pos = 3;
            // Read r
            int rLen = rgbSignature[pos++];
            if (rLen <= 0 || pos + rLen + 1 >= rgbSignature.length) {
                return false;
            }
            rBytes = new byte[rLen];
            System.arraycopy(rgbSignature, pos, rBytes, 0, rBytes.length);
            // Skips past r and the tag byte of s.
            pos += rBytes.length + 1;
            // Read s
            byte sLen = rgbSignature[pos++];
            if (sLen <= 0 || pos + sLen > rgbSignature.length) {
                return false;
            }
            sBytes = new byte[sLen];
            System.arraycopy(rgbSignature, pos, sBytes, 0, sBytes.length);
            // The sequence length must cover two tags, two length bytes and both integers, e.g. 44
            // for two 20-byte values.
            if (verLen != 4 + rBytes.length + sBytes.length) {
                return false;
            }
        } else {
            // Raw layout: r takes the first half and s the rest, so an odd length such as 41 gives
            // r 20 bytes and s 21.
            rBytes = new byte[rgbSignature.length / 2];
            System.arraycopy(rgbSignature, 0, rBytes, 0, rBytes.length);
            int remain = rgbSignature.length - rBytes.length;
            if (remain <= 0) {
                return false;
            }
            sBytes = new byte[remain];
            System.arraycopy(rgbSignature, rBytes.length, sBytes, 0, remain);
        }

        BigInteger r = new BigInteger(1, rBytes);
        BigInteger s = new BigInteger(1, sBytes);

        // Both r and s must lie strictly between 0 and q before the modular inverse of s is taken.
        if ((BigInteger.ZERO.compareTo(r) >= 0) || (subgroupOrder.compareTo(r) <= 0)) {
            return false;
        } else if ((BigInteger.ZERO.compareTo(s) >= 0) || (subgroupOrder.compareTo(s) <= 0)) {
            return false;
        }

        BigInteger z = hashToInteger(rgbHash);
        // (w = s^-1 mod q)
        BigInteger w = s.modInverse(subgroupOrder);
        // (u1 = (z * w) mod q)
        BigInteger u1 = z.multiply(w).mod(subgroupOrder);
        // (u2 = (r * w) mod q)
        BigInteger u2 = r.multiply(w).mod(subgroupOrder);
        // (v = (((g ^ u1) * (y ^ u2)) mod p) mod q)
        BigInteger v = generator.modPow(u1, prime).multiply(publicKey.modPow(u2, prime)).mod(prime).mod(subgroupOrder);

        return v.equals(r);
    }

    /**
     * Clears parameters and keys so the next exportKeys generates new ones; keySize, cacheParams
     * and signatureFormat stay as they are.
     */
    public void reset() {
        counter = 0;
        random = new Sha1Digest();
        prime = null;
        subgroupOrder = null;
        generator = null;
        publicKey = null;
        privateKey = null;
        spareValue = null;
    }

    /**
     * Keeps the leftmost bits of the hash, as many as q has, e.g. a 32-byte hash with a 160-bit q
     * is shifted right by 96 bits; shorter hashes are used whole.
     */
    private BigInteger hashToInteger(byte[] hash) {
        BigInteger z = new BigInteger(1, hash);
        int excess = hash.length * 8 - subgroupOrder.bitLength();
        if (excess > 0) {
            z = z.shiftRight(excess);
        }
        return z;
    }

    /**
     * Checks only the outline of a DER signature with single-byte lengths: at least 6 bytes, tag
     * 0x30, a length not past the end, tag 2, the bytes of r skipped, tag 2 again, and the length
     * of s fitting before the end. verifySignature then validates the lengths exactly.
     */
    private static boolean looksLikeDer(byte[] raw) {
        if ((raw == null) || (raw.length < 6)) {
            return false;
        }
        int pos = 0;
        // begin sequence marker
        if (raw[pos++] != 0x30) {
            return false;
        }

        int chunk = raw[pos] & 0xFF;
        if (pos + chunk > raw.length) {
            return false;
        }
        pos++;
        // first integer marker
        if (raw[pos++] != 2) {
            return false;
        }

        chunk = raw[pos] & 0xFF;
        pos += chunk + 1;
        if (pos >= raw.length) {
            return false;
        }
        // second integer marker
        if (raw[pos++] != 2) {
            return false;
        }

        return (pos + (raw[pos] & 0xFF) < raw.length);
    }

}
