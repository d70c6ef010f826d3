package RenvaLin;

/**
 * The texts of the numbered errors of the compression and OpenPGP code. (ErrorMessages holds the
 * localized provider messages.)
 */
public class ErrorMessages2 {
    /** The text of the error whose code is the unsigned value of b. */
    public static String describe(byte b) {
        return getMessage(b & 0xFF);
    }

    /** b as two hex digits. */
    public static String toHex(byte b) {
        return StringUtil2.toHex(new byte[] { b });
    }

    public static String getMessage(int code) {
        switch (code) {
        case 105:
            return "There is no data to read.";
        case 106:
            return "There is no destination for the data.";
        case 114:
            return "The key was not found.";
        case 131:
            return "There is no data to write.";
        default:
            return "Error " + code + ".";
        }
    }

    /** The name of an OpenPGP compression algorithm. */
    public static String algorithmName(int algorithm) {
        switch (algorithm) {
        case 0:
            return "Uncompressed";
        case 1:
            return "ZIP";
        case 2:
            return "ZLIB";
        case 3:
            return "BZip2";
        default:
            return "Unknown (" + algorithm + ")";
        }
    }

    /** Appends len bytes of data as upper-case hex. */
    public static void appendHex(byte[] data, int len, BufferList target) {
        if (data != null)
            target.append(StringUtil2.toHex(ByteArrays.copyRange(data, 0, Math.min(len, data.length))).toUpperCase());
    }

    /** Appends count random bytes. */
    public static void fillRandom(BufferList target, int count) {
        target.append(KeyUtil.randomBytes(count));
    }

    /** Appends the UTF-8 bytes of text (a passphrase). */
    public static void appendText(BufferList target, String text) {
        target.append(StringUtil2.toBytes(text));
    }

    /** The digest of an OpenPGP hash algorithm id (RFC 4880, 9.4). */
    public static DigestEngine createDigest(int algorithm) throws KeyException {
        return KeyUtil.createDigest(getHashName(algorithm));
    }

    /** The name of an OpenPGP hash algorithm id. */
    public static String getHashName(int algorithm) {
        switch (algorithm) {
        case 1:
            return "MD5";
        case 2:
            return "SHA1";
        case 3:
            return "RIPEMD160";
        case 8:
            return "SHA256";
        case 9:
            return "SHA384";
        case 10:
            return "SHA512";
        case 11:
            return "SHA224";
        default:
            return "Unknown (" + algorithm + ")";
        }
    }

    /** The OpenPGP id of a hash algorithm name (SHA256, sha-1...), 0 when unknown. */
    public static int getHashId(String name) {
        String n = name == null ? "" : name.toUpperCase().replace("-", "");
        for (int id = 1; id <= 11; id++)
            if (getHashName(id).equals(n))
                return id;
        return n.equals("SHA") ? 2 : 0;
    }

    public static void update(DigestEngine digest, byte[] data, int len) {
        digest.updateBlock(data, 0, len, null, 0);
    }

    public static void update(DigestEngine digest, byte[] data, int offset, int len) {
        digest.updateBlock(data, offset, len, null, 0);
    }

    /** Hashes the last len bytes and ends the hash. */
    public static void finish(DigestEngine digest, byte[] data, int len) {
        digest.updateFinal(data, 0, len);
    }

    /** Appends the hash ended last to the key buffer. */
    public static void readDigest(DigestEngine digest, KeyBuffer target) {
        target.append(digest.getHash());
    }

    /** Makes the hex key id in the buffer upper case, the way key ids are shown. */
    public static void formatKeyId(BufferList keyId) {
        keyId.set(keyId.get().toUpperCase());
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
