package RenvaLin;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Crypto helpers: random bytes, prime search, DER encoding of (r, s) signatures, unsigned
 * big-endian integers and DES weak-key checks.
 */
public class KeyUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    // DES keys whose schedule gives identical (weak) or pairwise inverse (semi-weak) subkeys,
    // written with odd parity; parity bits are ignored when comparing.
    private static final long[] WEAK_KEYS = {
        0x0101010101010101L, 0xFEFEFEFEFEFEFEFEL, 0xE0E0E0E0F1F1F1F1L, 0x1F1F1F1F0E0E0E0EL
    };
    private static final long[] SEMI_WEAK_KEYS = {
        0x01FE01FE01FE01FEL, 0xFE01FE01FE01FE01L, 0x1FE01FE00EF10EF1L, 0xE01FE01FF10EF10EL,
        0x01E001E001F101F1L, 0xE001E001F101F101L, 0x1FFE1FFE0EFE0EFEL, 0xFE1FFE1FFE0EFE0EL,
        0x011F011F010E010EL, 0x1F011F010E010E01L, 0xE0FEE0FEF1FEF1FEL, 0xFEE0FEE0FEF1FEF1L
    };
    private static final long PARITY_MASK = 0xFEFEFEFEFEFEFEFEL;

    /** A new SecureRandom of the given algorithm, or the default one when algorithm is null or empty. */
    public static SecureRandom secureRandom(String algorithm) throws NoSuchAlgorithmException {
        if (algorithm == null || algorithm.length() == 0)
            return new SecureRandom();
        return SecureRandom.getInstance(algorithm);
    }

    /** True when value is one of the sizes of ranges. */
    public static boolean isInRange(ValueRange[] ranges, int value) {
        if (ranges == null)
            return false;
        for (int i = 0; i < ranges.length; i++)
            if (ranges[i].contains(value))
                return true;
        return false;
    }

    /** Throws the error for a value outside ranges, naming the values allowed. */
    public static void checkRanges(ValueRange[] ranges) throws KeyException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; ranges != null && i < ranges.length; i++) {
            ValueRange r = ranges[i];
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(r.getMin());
            if (r.getMax() != r.getMin())
                sb.append(r.getStep() == 0 ? " or " : "-").append(r.getMax()).append(r.getStep() > 1 ? " in steps of " + r.getStep() : "");
        }
        throw new KeyException("The value is not valid. Valid values: " + sb + ".");
    }

    /**
     * A cipher spec for an algorithm name (case and '-', '_' ignored): AES, AES-XTS, DES, BLOWFISH,
     * CAST5 (CAST-128), RC2, RC4 (ARCFOUR), XXTEA, CHACHA20-POLY1305, AES-GCM.
     */
    public static SymmetricCipherSpec create(String name) throws KeyException {
        String n = name == null ? "" : name.toUpperCase().replace("-", "").replace("_", "");
        if (n.equals("AES") || n.equals("RIJNDAEL"))
            return new AesCipherSpec();
        if (n.equals("AESXTS")) {
            SymmetricCipherSpec spec = new BlockCipherSpec256();
            spec.setMode(7);
            return spec;
        }
        if (n.equals("DES"))
            return new DesCipherSpec();
        if (n.equals("BLOWFISH"))
            return new CipherSpec();
        if (n.equals("CAST5") || n.equals("CAST128"))
            return new Cast5Spec();
        if (n.equals("RC2"))
            return new Rc2Spec();
        if (n.equals("RC4") || n.equals("ARCFOUR"))
            return new Rc4Cipher();
        if (n.equals("XXTEA"))
            return new BlockCipherSpec64();
        if (n.equals("CHACHA20POLY1305"))
            return new ChachaPolyCipher();
        if (n.equals("AESGCM"))
            return new AesGcmCipher();
        throw new KeyException("Unsupported cipher algorithm: " + name + ".");
    }

    /**
     * A digest for an algorithm name (case and '-' ignored): SHA1, SHA224, SHA3-256 and SHA3-384 are
     * this package's own, the others (MD5, SHA256, SHA384, SHA512...) come from the JDK.
     */
    public static DigestEngine createDigest(String name) throws KeyException {
        String n = name == null ? "" : name.toUpperCase().replace("-", "").replace("_", "");
        if (n.equals("SHA1") || n.equals("SHA"))
            return new Sha1Digest();
        if (n.equals("SHA224"))
            return new Sha224Digest();
        if (n.equals("SHA3256"))
            return new Sha3_256Digest();
        if (n.equals("SHA3384"))
            return new Sha3_384Digest();
        return new KeyedDigest(name, null);
    }

    /** The hash a digest computed last (after updateFinal). */
    public static byte[] digestResult(DigestEngine digest) {
        return digest.getHash();
    }

    /** count bytes from a secure random generator. */
    public static byte[] randomBytes(int count) {
        byte[] b = new byte[Math.max(count, 0)];
        RANDOM.nextBytes(b);
        return b;
    }

    /** Fills len bytes of data at offset with random non-zero bytes (PKCS #1 v1.5 padding). */
    public static void fillRandomNonZero(byte[] data, int offset, int len) {
        byte[] one = new byte[1];
        for (int i = offset; i < offset + len; i++) {
            do {
                RANDOM.nextBytes(one);
            } while (one[0] == 0);
            data[i] = one[0];
        }
    }

    /** The big-endian magnitude of a non-negative value, without a leading sign byte ({0} for zero). */
    public static byte[] toUnsignedBytes(BigInteger value) {
        byte[] b = value.toByteArray();
        if (b.length > 1 && b[0] == 0) {
            byte[] t = new byte[b.length - 1];
            System.arraycopy(b, 1, t, 0, t.length);
            return t;
        }
        return b;
    }

    /**
     * A random probable prime p with min <= p <= max and p mod modulus == remainder (e.g. the DSA
     * prime p = 1 mod q), or null when none was found in a bounded number of tries.
     */
    public static BigInteger findPrime(BigInteger min, BigInteger max, BigInteger remainder,
            BigInteger modulus, Random random) {
        if (modulus.signum() <= 0)
            throw new IllegalArgumentException("The modulus must be positive.");
        BigInteger r = remainder.mod(modulus);
        // candidates are k * modulus + r with kMin <= k <= kMax
        BigInteger[] qr = min.subtract(r).divideAndRemainder(modulus);
        BigInteger kMin = qr[1].signum() > 0 ? qr[0].add(BigInteger.ONE) : qr[0];
        BigInteger kMax = max.subtract(r).divide(modulus);
        if (max.subtract(r).signum() < 0 || kMin.compareTo(kMax) > 0)
            return null;
        BigInteger range = kMax.subtract(kMin).add(BigInteger.ONE);
        int tries = 20 * Math.max(max.bitLength(), 8);
        for (int i = 0; i < tries; i++) {
            BigInteger k;
            do {
                k = new BigInteger(range.bitLength(), random);
            } while (k.compareTo(range) >= 0);
            BigInteger p = kMin.add(k).multiply(modulus).add(r);
            if (p.compareTo(BigInteger.ONE) > 0 && !hasSmallFactor(p) && p.isProbablePrime(64))
                return p;
        }
        return null;
    }

    private static final int[] SMALL_PRIMES = smallPrimes(2000);

    private static int[] smallPrimes(int limit) {
        boolean[] composite = new boolean[limit];
        int n = 0;
        int[] primes = new int[limit];
        for (int i = 2; i < limit; i++) {
            if (composite[i])
                continue;
            primes[n++] = i;
            for (int j = i * i; j < limit; j += i)
                composite[j] = true;
        }
        int[] result = new int[n];
        System.arraycopy(primes, 0, result, 0, n);
        return result;
    }

    // Cheap trial division before the Miller-Rabin test; p itself being a small prime is no factor.
    private static boolean hasSmallFactor(BigInteger p) {
        for (int i = 0; i < SMALL_PRIMES.length; i++) {
            BigInteger sp = BigInteger.valueOf(SMALL_PRIMES[i]);
            if (p.compareTo(sp) <= 0)
                return false;
            if (p.mod(sp).signum() == 0)
                return true;
        }
        return false;
    }

    /** The DER encoding SEQUENCE { INTEGER r, INTEGER s } of a signature given as unsigned big-endian r and s. */
    public static byte[] encodeDerSignature(byte[] r, byte[] s) {
        ByteWriter w = new ByteWriter();
        w.write(derInteger(r));
        w.write(derInteger(s));
        w.wrapSequence();
        return w.toByteArray();
    }

    private static byte[] derInteger(byte[] unsigned) {
        int start = 0;
        while (start < unsigned.length - 1 && unsigned[start] == 0)
            start++;
        int len = unsigned.length - start;
        int pad = len == 0 || (unsigned[start] & 0x80) != 0 ? 1 : 0;
        byte[] content = new byte[pad + len];
        System.arraycopy(unsigned, start, content, pad, len);
        ByteWriter w = new ByteWriter();
        w.putTagged(content, 0x02);
        return w.toByteArray();
    }

    /** A MAC engine for a name such as "hmacsha1", "hmacsha256" or "hmacmd5" (case-insensitive). */
    public static MacEngine createMac(String name) throws KeyException {
        String n = name == null ? "" : name.toLowerCase().replace("-", "");
        if (n.startsWith("hmac"))
            n = "Hmac" + n.substring(4).toUpperCase();
        return new MacEngine(n);
    }

    /** Sets the key of a MAC engine. */
    public static void init(MacEngine mac, byte[] key) throws KeyException {
        mac.init(key);
    }

    /** The code computed by the last finish of a MAC engine. */
    public static byte[] macResult(MacEngine mac) {
        return mac.getResult();
    }

    /** True when the 8 bytes of key at offset are one of the four DES weak keys (parity ignored). */
    public static boolean isWeakKey(byte[] key, int offset) {
        return matchesAny(key, offset, WEAK_KEYS);
    }

    /** True when the 8 bytes of key at offset are one of the twelve DES semi-weak keys (parity ignored). */
    public static boolean isSemiWeakKey(byte[] key, int offset) {
        return matchesAny(key, offset, SEMI_WEAK_KEYS);
    }

    private static boolean matchesAny(byte[] key, int offset, long[] keys) {
        if (key == null || offset < 0 || offset + 8 > key.length)
            return false;
        long v = StringUtil2.readLong(key, offset, 8) & PARITY_MASK;
        for (int i = 0; i < keys.length; i++)
            if ((keys[i] & PARITY_MASK) == v)
                return true;
        return false;
    }
}
