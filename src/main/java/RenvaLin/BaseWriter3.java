package RenvaLin;

/**
 * Process-wide crypto policy switches and shared protocol constants.
 */
public class BaseWriter3 {
    /** FIPS compliance mode: algorithms FIPS does not allow (RC2, ChaCha20) are refused. */
    public static boolean fipsEnabled = false;

    /** Whether deprecated ciphers (DES, RC4) may still be used, as old encrypted files need them. */
    public static boolean allowDeprecatedCiphers = true;

    /** Whether SHA-1 may still be used (the SHA-1 digest refuses to hash when it is false). */
    public static boolean allowSha1 = true;

    /** Whether keys shorter than 112 bits are accepted when encrypting. */
    public static boolean allowShortKeys = false;

    /** The carriage return that ends an OFTP Start Session (SSID) command, at position 60. */
    public static final byte[] DEFAULT_EXTRA = new byte[] { 13 };
}
