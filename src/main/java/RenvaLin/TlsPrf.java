/*
 * Derives key material of a requested length from a secret and a seed in TLS styles: HMAC-SHA256
 * or HMAC-SHA384 expansion, the split MD5/SHA-1 construction, and an MD5/SHA-1 hash chain. When
 * BaseWriter3.fipsEnabled is set, the first three delegate through reflection to the Bouncy Castle
 * FIPS key derivation, and the hash chain is refused. Otherwise the HMAC-based variants share
 * pHash, which grows the output one MAC block at a time.
 */
package RenvaLin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TlsPrf {
    /**
     * Mode codes that fipsPrf uses to choose the TLS 1.0 builder or one of the TLS 1.2 PRFs.
     */
    private static int TLS10_MODE = 0;
    private static int TLS12_SHA256_MODE = 1;
    private static int TLS12_SHA384_MODE = 2;

	public static byte[] prfSha256(byte[] master, byte[] seed, int prfSize) throws KeyException{
        if (BaseWriter3.fipsEnabled) {
            return fipsPrf(master, seed, prfSize, TLS12_SHA256_MODE);
        }
		MacEngine mac = KeyUtil.createMac("hmacsha256");
		KeyUtil.init(mac, master);
		return pHash(mac, seed, prfSize);
	}
	
	public static byte[] prfSha384(byte[] master, byte[] seed, int prfSize) throws KeyException{
        if (BaseWriter3.fipsEnabled) {
            return fipsPrf(master, seed, prfSize, TLS12_SHA384_MODE);
        }
		MacEngine mac = KeyUtil.createMac("hmacsha384");
		KeyUtil.init(mac, master);
		return pHash(mac, seed, prfSize);
	}
	
    public static byte[] prfTls10(byte[] master, byte[] seed, int prfSize) throws KeyException {
        if (BaseWriter3.fipsEnabled) {
            return fipsPrf(master, seed, prfSize, TLS10_MODE);
        }
        // The secret is split into two pieces of ceil(len/2) bytes each; with an odd length they
        // share the middle byte, e.g. length 5 gives bytes 0-2 and 2-4. Each piece keys one pHash
        // stream, and the two streams are XORed byte by byte.
        int len = master.length;
        int l = (int) Math.ceil(len/2.0);
        byte[] b1 = new byte[l];
        byte[] b2 = new byte[l];
        System.arraycopy(master, 0, b1, 0, l);
        System.arraycopy(master, len-l, b2, 0, l);
        Md5Hmac s1 = new Md5Hmac(b1);
        Sha1Hmac s2 = new Sha1Hmac(b2);
        byte[] b3 = pHash(s1, seed, prfSize);
        byte[] b4 = pHash(s2, seed, prfSize);
        byte[] result = new byte[b3.length];
        for (int i=0;i<result.length;i++) {
            result[i] = (byte) (b3[i] ^ b4[i]);
        }
        return result;
    }

    public static byte[] prfMd5Sha1(byte[] master, byte[] seed, int prfSize) throws KeyException{
        if (BaseWriter3.fipsEnabled) {
            throw new CompressionException("FIPS does not support this algorithm.");
        }
        DigestEngine md5 = KeyUtil.createDigest("MD5");
        DigestEngine sha1 = KeyUtil.createDigest("SHA1");
        // Each round hashes, with SHA-1, a label of shaLen copies of byte A, the secret and the
        // seed. It then runs MD5 over the secret and that hash, adding one 16-byte block. Both the
        // label length and the label byte grow by one per round. Example: prfSize 48 takes three
        // rounds, with labels of 1, 2 and 3 bytes.
        byte a[] = new byte[prfSize];
        byte b[] = new byte[100];
        byte A = (byte) 65;
        int shaLen = 1;
        int pos = 0;
        int rlen = a.length;
        while (rlen > 0) {
            for (int j = 0; j < shaLen; j++) {
                b[j] = A;
            }
            sha1.reset();
            sha1.updateBlock(b, 0, shaLen, b, 0);
            sha1.updateBlock(master, 0, master.length, master, 0);
            sha1.updateFinal(seed, 0, seed.length);
            byte[] shaRet = KeyUtil.digestResult(sha1);
            md5.reset();
            md5.updateBlock(master, 0, master.length, master, 0);
            md5.updateFinal(shaRet, 0, shaRet.length);
            byte[] md5Ret = KeyUtil.digestResult(md5);
            // The last copy is clamped to the bytes still needed; rlen then drops to zero or
            // below, which ends the loop.
            System.arraycopy(md5Ret, 0, a, pos, Math.min(md5Ret.length, rlen));
            rlen -= md5Ret.length;
            pos += md5Ret.length;
            shaLen++;
            A++;
        }
        return a;
    }
	
	/**
	 * Use pHash to generate prf.
	 */
	private static byte[] pHash(MacEngine mac, byte[] seed, int prfSize) throws KeyException {
		byte[] result = new byte[prfSize];
		byte[] A = seed;
		byte[] current = null;
		// getMacSize is divided by 8 to give bytes. value holds the current A in its first macSize
		// bytes and the seed after it, so each output block is MAC(A(i) || seed).
		int macSize = mac.getMacSize() / 8;
		byte[] value = new byte[macSize + seed.length];
		System.arraycopy(seed, 0, value, macSize, seed.length);
		int rlen = prfSize;
		int pos = 0;
		
		while (rlen > 0) {
            // A(i) = MAC(A(i-1)), starting from the seed; the clone gives current its own array.
            current = (byte[]) mac.compute(A).clone();
            System.arraycopy(current, 0, value, 0, current.length);
            byte[] currentV = (byte[]) mac.compute(value).clone();				
			// Example: HMAC-SHA256 yields 32-byte blocks, so prfSize 48 takes two rounds, copying
			// 32 and then 16 bytes.
			int reserved = Math.min(currentV.length, rlen);
			System.arraycopy(currentV, 0, result, pos, reserved);
			rlen -= reserved;
			pos += reserved;
			A = current;
		}
		return result;
	}

    private static byte[] fipsPrf(byte[] master, byte[] seed, int prfSize, int mode) throws KeyException {
        byte[] result = new byte[prfSize];
        try {
            // All FIPS classes are looked up by name, so the library is only needed at run time.
            // Any failure along the way, including a missing class, becomes a KeyException with
            // the original message.
            Class tlsroc = Class.forName("org.bouncycastle.crypto.fips.FipsKDF$TLSOperatorFactory");
            Object tlsroi = tlsroc.getConstructor().newInstance();

            Class kdfc = Class.forName("org.bouncycastle.crypto.fips.FipsKDF");
            Class tparmc = Class.forName("org.bouncycastle.crypto.fips.FipsKDF$TLSParameters");

            Method calm = tlsroc.getDeclaredMethod("createKDFCalculator", tparmc);

            Object tparmiWithPrfBuilder = new Object();

            Method usingm;
            if (mode == TLS10_MODE) {
                Field tls10fld = kdfc.getDeclaredField("TLS1_0");
                Object tls10i = tls10fld.get(null);
                tparmiWithPrfBuilder = tls10i;

                Class tparmiWithPrfBuilderc = Class.forName("org.bouncycastle.crypto.fips.FipsKDF$TLSParametersBuilder");
                usingm = tparmiWithPrfBuilderc.getMethod("using", byte[].class, String.class, byte[][].class);

            } else {
                // Obtain TLS1_2 object
                Field tls12fld = kdfc.getDeclaredField("TLS1_2");
                Object tls12i = tls12fld.get(null);

                // Obtain PRF object collection
                Class tlsprfc = Class.forName("org.bouncycastle.crypto.fips.FipsKDF$TLSPRF");
                Object[] tlsprfci = tlsprfc.getEnumConstants();

                Class tparmiWithPrfBuilderc = Class.forName("org.bouncycastle.crypto.fips.FipsKDF$TLSParametersWithPRFBuilder");
                Method withprfm = tparmiWithPrfBuilderc.getMethod("withPRF", tlsprfc);
                usingm = tparmiWithPrfBuilderc.getMethod("using", byte[].class, String.class, byte[][].class);

                // The first TLSPRF enum constant serves the SHA-256 mode and the second serves the
                // SHA-384 mode.
                if (mode == TLS12_SHA256_MODE) {
                    tparmiWithPrfBuilder = withprfm.invoke(tls12i, tlsprfci[0]);
                } else if (mode == TLS12_SHA384_MODE) {
                    tparmiWithPrfBuilder = withprfm.invoke(tls12i, tlsprfci[1]);
                }
            }
            // The secret and the seed go to the builder's using method, and the resulting
            // calculator fills result with exactly prfSize bytes.
            Object tparmi = usingm.invoke(tparmiWithPrfBuilder, master, "", new byte[][]{seed});

            Object calci = calm.invoke(tlsroi, tparmi);

            // Generate bytes with given PRF
            Class kdfci = Class.forName("org.bouncycastle.crypto.KDFCalculator");
            Method gbm = kdfci.getMethod("generateBytes", byte[].class);
            gbm.invoke(calci, result);
            return result;
        } catch (Exception e) {
            throw new KeyException(e.getMessage());
        }
    }
	
}
