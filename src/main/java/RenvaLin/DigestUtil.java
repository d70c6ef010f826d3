package RenvaLin;

/**
 * This class contains static methods used to hash a passed string
 */
class DigestUtil {

    /**
     * Builds a digest of the specified clear-text string using a fixed digest id.
     * 
     * @param clearText String
     * @param algo String
     * @return String
     */
    public static String digest(String clearText, String algo) {
        // Every call through this overload passes the same fixed id, so only clearText and algo
        // vary.
        return digestWith(-2147483647, clearText, algo);
    }

    /**
     * Builds a digest of the specified clear-text string using the digest id given.
     * An empty string is returned when the digest feature is not enabled.
     * 
     * @param id int
     * @param clearText String
     * @param algo String
     * @return String
     */
    private static String digestWith(int id, String clearText,
        String algo) {
        // A disabled feature yields "" rather than an exception, and the engine is not called.
        if (!Features.isEnabled(FeatureKeys.DIGEST))
            return "";
        return DigestEngine.digest(id, clearText, algo);
    }
}
