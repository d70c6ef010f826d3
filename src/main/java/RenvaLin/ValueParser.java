package RenvaLin;

/** Reads the value token of a command-line argument. */
public class ValueParser {
    /** The token without one pair of surrounding double quotes ("a b" gives a b). */
    public static String parse(String token) {
        if (token != null && token.length() >= 2 && token.startsWith("\"") && token.endsWith("\""))
            return token.substring(1, token.length() - 1);
        return token;
    }
}
