package RenvaLin;

/** Names of command-line arguments. */
public class NameUtil {
    /** The argument name without its leading hyphens: "--verbose" and "-verbose" give "verbose". */
    public static String normalize(String name) {
        if (name == null)
            return null;
        int i = 0;
        while (i < name.length() && name.charAt(i) == '-')
            i++;
        return name.substring(i);
    }
}
