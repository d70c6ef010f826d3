/*
 * Implements ElGamal public-key encryption over BigInteger values. Keys are either loaded through
 * setKeyParameters or generated by exportParameters on its first call. Encryption pads a message
 * into a block one byte shorter than the modulus and returns a two-part ciphertext; decryption
 * recombines the parts with the private key and strips the padding. The modulus, generator and key
 * fields are shared state: encryption needs them set first, and decryption also needs the private
 * key.
 */
package RenvaLin;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class ElGamalCipher extends AsymmetricCipher {
    private BigInteger modulus = null;
    private BigInteger generator = null;
    private BigInteger publicKey = null;
    private BigInteger privateKey = null;
    /**
     * When true, setKeyParameters compares the modulus bit length with legalKeySizes before
     * storing the values.
     */
    private boolean validatePrimes = false;

    public ElGamalCipher() {
        this(false);
    }

    public ElGamalCipher(boolean validatePrimes) {
        this.validatePrimes = validatePrimes;
        legalKeySizes = new ValueRange[] { new ValueRange(512, 4096, 64)};
        // Default size in bits, used when generateKeyPair runs before any parameters are loaded.
        keySize = 1024;
    }

    @Override
    public byte[] decrypt(byte[][] blocks)
        throws KeyException {
        return decryptBlock(blocks);
    }

    @Override
    public byte[][] encrypt(byte[] rgb)
        throws KeyException {
        return encryptBlock(rgb);
    }

    public KeyParameters exportParameters(boolean includePrivate)
        throws KeyException {
        // With nothing loaded yet, a full key pair is generated here, so the first export also
        // creates the key and later exports reuse it.
        if (generator == null)
            generateKeyPair(true);

        KeyParameters parms = new KeyParameters();
        // Values are written with KeyUtil.toUnsignedBytes; setKeyParameters reads each byte array
        // back as a non-negative number through new BigInteger(1, ...).
        parms.modulus = KeyUtil.toUnsignedBytes(modulus);
        parms.generator = KeyUtil.toUnsignedBytes(generator);
        parms.publicKey = KeyUtil.toUnsignedBytes(publicKey);

        // The private key is included only on request; it can be null if the loaded parameters had
        // none.
        if (includePrivate)
            parms.privateKey = KeyUtil.toUnsignedBytes(privateKey);

        return parms;
    }

    @Override
    public void setKeyParameters(KeyParameters params)
        throws KeyException {
        BigInteger modulus = null;
        // The modulus is parsed after its null check and kept through the assignment inside the
        // condition. intValue() looks only at the low 32 bits, so a modulus whose low 32 bits are
        // zero is rejected along with zero itself.
        if ((params.modulus != null) &&
                ((modulus = new BigInteger(1, params.modulus)).intValue() != 0) &&
                (params.generator != null) &&
                (params.publicKey != null)) {
            // With validation on and the bit length outside legalKeySizes, KeyUtil.checkRanges is
            // called; storing continues below unless that call throws.
            if (validatePrimes &&
                    (!KeyUtil.isInRange(legalKeySizes, modulus.bitLength()))) {
                KeyUtil.checkRanges(legalKeySizes);
            }

            // keySize follows the loaded modulus, so padding and block sizes use its real bit
            // length.
            this.keySize = modulus.bitLength();
            this.modulus = modulus;
            generator = new BigInteger(1, params.generator);

            if (params.publicKey != null)
                publicKey = new BigInteger(1, params.publicKey);

            // A missing private key leaves any earlier private key in place; only a non-null value
            // replaces it.
            if (params.privateKey != null)
                privateKey = new BigInteger(1, params.privateKey);
        } else
            throw new KeyException("Specified ElGamal parameters are invalid.");
    }

    private byte[] decryptBlock(byte[][] rgb)
        throws KeyException {
        if (rgb == null)
            throw new NullParameterException("rgb");

        if (rgb.length != 2)
            throw new KeyException("Invlid ElGamal data.");

        if (generator == null)
            throw new KeyException("ElGamal parameters not set.");

        if (privateKey == null)
            throw new KeyException("Cannot decrypt without a private key.");

        // Bytes needed for the modulus, rounded up: a 1024-bit modulus gives (1024 + 7) / 8 = 128.
        int keySizeInBytes = (modulus.bitLength() + 7) / 8;
        BigInteger a = new BigInteger(1, rgb[0]);
        BigInteger b = new BigInteger(1, rgb[1]);
        // For a prime modulus p, a^(p-1-x) mod p is the inverse of a^x, so multiplying by b
        // removes the publicKey^k mask without a separate modular inverse.
        BigInteger m = modulus.subtract(BigInteger.ONE)
                              .subtract(privateKey);
        BigInteger pt = a.modPow(m, modulus).multiply(b).mod(modulus);
        // toByteArray drops the padded block's leading zero byte, so data[0] holds the type byte 2
        // and the separator search starts at index 1.
        byte[] data = pt.toByteArray();

        // Finds the first zero byte after the type byte; it ends the random non-zero padding.
        int delimeter = 1;

        for (; delimeter < data.length; delimeter++)
            if (data[delimeter] == 0)
                break;

        // Rejects a result longer than the modulus, a first byte above 2, fewer than eight padding
        // bytes, or no zero separator. Example: a type byte followed by 8 padding bytes puts the
        // zero at index 9, the smallest accepted delimeter.
        if ((data.length > keySizeInBytes) || (data[0] > 2) ||
                (delimeter < 9) || (delimeter == data.length))
            throw new KeyException(
                "Invalid cipher text. The data may not have been encrypted with the public key corresponding to the specified private key data.");

        // The message is everything after the separator; it is empty when the separator is the
        // last byte.
        byte[] unpaddedData = new byte[data.length - delimeter - 1];
        System.arraycopy(data, delimeter + 1, unpaddedData, 0,
            unpaddedData.length);
        return unpaddedData;
    }

    public byte[][] encryptBlock(byte[] rgb)
        throws KeyException {
        if (rgb == null)
            throw new NullParameterException("rgb");

        if (generator == null)
            throw new KeyException("ElGamal parameters not set.");

        int keySizeInBytes = (modulus.bitLength() + 7) / 8;

        // Eleven bytes are reserved: the leading zero, the type byte 2, at least eight random
        // bytes and the zero separator. A 128-byte modulus therefore allows at most 117 message
        // bytes.
        if (rgb.length > (keySizeInBytes - 11))
            throw new KeyException("Message too long.");

        // Pad data
        byte[] data = new byte[keySizeInBytes];
        // Layout: data[0] stays 0, data[1] is 2, random padding starts at index 2, then comes a
        // zero separator, then the message aligned to the end.
        data[1] = 2;
        // Padding covers indices 2 through keySizeInBytes - rgb.length - 2, which is
        // keySizeInBytes - rgb.length - 3 bytes; the next byte stays 0 as the separator.
        KeyUtil.fillRandomNonZero(data, 2, keySizeInBytes - rgb.length - 3);

        // Any zero in the padding becomes 1, so the first zero that decryptBlock finds is the
        // separator.
        for (int i = 2; i < (keySizeInBytes - rgb.length) - 1; i++)
            if (data[i] == 0)
                data[i] = 1;

        System.arraycopy(rgb, 0, data, keySizeInBytes - rgb.length, rgb.length);
        // The leading zero byte keeps this value below 256^(keySizeInBytes-1), and therefore below
        // a modulus of keySize bits.
        BigInteger paddedData = new BigInteger(1, data);

        // choose random integer k, 1 < k < [modulus - 1]
        BigInteger k = new BigInteger(1, KeyUtil.randomBytes(keySize - 1));

        // A value above modulus - 1 is drawn again once, and the second draw is used as it is.
        if (k.compareTo(modulus.subtract(BigInteger.ONE)) > 0)
            k = new BigInteger(1, KeyUtil.randomBytes(keySize - 1));

        // decryptBlock expects exactly these two parts, in this order.
        byte[][] ct = new byte[2][];

        // compute alpha = generator^k
        // beta = paddedData * (publicKey^k)
        ct[0] = generator.modPow(k, modulus).toByteArray();
        // The mask publicKey^k equals generator^(privateKey*k), which decryptBlock rebuilds from
        // ct[0] using the private key.
        ct[1] = paddedData.multiply(publicKey.modPow(k, modulus)).mod(modulus)
                          .toByteArray();

        return ct;
    }

    /**
     * Builds a prime modulus = q * cofactor + 1 of exactly keySize bits, a generator of the
     * subgroup of order q, and a private key in 1..q-1, then sets publicKey =
     * generator^privateKey. When full is set, q has keySize - 1 bits and the cofactor is exactly
     * 2. Otherwise q has exponentBitsFor(keySize) bits, e.g. 165 for 1024, and the cofactor gets
     * 1024 - 165 + 1 = 860 bits.
     */
    private void generateKeyPair(boolean full)
        throws KeyException {
        Random r = new SecureRandom();

        // bit size of q: the full key size, or a shorter size from exponentBitsFor
        int qBitCount = keySize - 1;

        if (!full)
            qBitCount = exponentBitsFor(keySize);

        BigInteger q = null;
        BigInteger cofactor = null;
        int cofactorBits = keySize - qBitCount + 1;

        // modulus = q * cofactor + 1, so that q divides modulus - 1
        do {
            // Draws a probable prime of exactly qBitCount bits, with certainty 100.
            q = new BigInteger(qBitCount, 100, r);
            // Setting the top bit gives the cofactor exactly cofactorBits bits, and clearing bit 0
            // makes it even, so q * cofactor + 1 is odd.
            cofactor = new BigInteger(cofactorBits, r).setBit(cofactorBits - 1)
                                                      .clearBit(0);
            // The product can come out one bit short or long, so the loop repeats until the bit
            // length equals keySize and the result tests as prime.
            modulus = q.multiply(cofactor).add(BigInteger.ONE);
        } while ((modulus.bitLength() != keySize) ||
                !modulus.isProbablePrime(100));

        BigInteger pMinusOne = modulus.subtract(BigInteger.ONE);
        BigInteger g = null;

        do {
            BigInteger h = new BigInteger(keySize, r);

            // Draws outside the open interval (1, modulus - 1) are retried.
            if ((h.compareTo(BigInteger.ONE) <= 0) ||
                    (h.compareTo(pMinusOne) >= 0))
                continue;

            // generator of the subgroup of order q
            g = h.modPow(cofactor, modulus);

            // g^q = h^(modulus-1) = 1, so the order of g divides the prime q; any result other
            // than 1 therefore has order exactly q.
            if (!g.equals(BigInteger.ONE)) {
                generator = g;

                break;
            }
        } while (true);

        do {
            // Draws values with q's bit length until one lies in 1..q-1; because q has its top bit
            // set, about half or more of the draws succeed.
            privateKey = new BigInteger(q.bitLength(), r);

            if ((privateKey.signum() > 0) && (privateKey.compareTo(q) < 0))
                break;
        } while (true);

        publicKey = generator.modPow(privateKey, modulus);
    }

    /**
     * Maps a key size in bits to the bit length of q through fixed thresholds. Sizes past the last
     * reachable threshold use keySizeBits / 8 + 200, e.g. 6144 gives 968.
     */
    private int exponentBitsFor(int keySizeBits) {
        if (keySizeBits <= 512) {
            return 119;
        } else if (keySizeBits <= 768) {
            return 145;
        } else if (keySizeBits <= 1024) {
            return 165;
        } else if (keySizeBits <= 1280) {
            return 183;
        } else if (keySizeBits <= 1536) {
            return 198;
        } else if (keySizeBits <= 1792) {
            return 212;
        } else if (keySizeBits <= 2048) {
            return 225;
        } else if (keySizeBits <= 2304) {
            return 237;
        } else if (keySizeBits <= 2560) {
            return 249;
        } else if (keySizeBits <= 2816) {
            return 249;
        } else if (keySizeBits <= 3072) {
            return 259;
        } else if (keySizeBits <= 3328) {
            return 269;
        } else if (keySizeBits <= 3584) {
            return 279;
        } else if (keySizeBits <= 3840) {
            return 288;
        } else if (keySizeBits <= 4096) {
            return 296;
        } else if (keySizeBits <= 4352) {
            return 305;
        } else if (keySizeBits <= 4608) {
            return 313;
        } else if (keySizeBits <= 4864) {
            return 320;
        } else if (keySizeBits <= 5120) {
            return 328;
        } else if (keySizeBits <= 2560) {
            return 335;
        } else {
            return (keySizeBits / 8) + 200;
        }
    }
}
