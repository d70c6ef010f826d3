package RenvaLin;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Maps names to the forms a target accepts: column and entity names to
 * identifiers for OData/OpenAPI documents, and script names to the class
 * names registered for them.
 */
public class NameMapper {

    private static final Hashtable<String, String> aliases = new Hashtable<String, String>();

    private final String style;
    private final Object settings;
    private final Hashtable<String, String> mapped = new Hashtable<String, String>();

    private NameMapper(String style, Object settings) {
        this.style = style == null ? "" : style.toLowerCase(Locale.ROOT);
        this.settings = settings;
    }

    /** A mapper for a naming style: "aws" keeps letters and digits only, others use mapName. */
    public static NameMapper create(String style, Object settings) {
        return new NameMapper(style, settings);
    }

    public Object getSettings() {
        return settings;
    }

    /** The mapped name for this mapper's style; the same name always maps to the same result. */
    public String map(String name) {
        if (name == null) {
            return null;
        }
        String result = mapped.get(name);
        if (result == null) {
            if (style.equals("aws")) {
                StringBuilder sb = new StringBuilder();
                for (char c : name.toCharArray()) {
                    if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                        sb.append(c);
                    }
                }
                result = sb.length() == 0 ? "Name" : sb.toString();
            } else {
                result = mapName(name);
            }
            mapped.put(name, result);
        }
        return result;
    }

    /**
     * An identifier usable in OData and OpenAPI documents: letters, digits and
     * '_' only, never starting with a digit.
     */
    public static String mapName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length() + 1);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
        }
        if (sb.length() == 0 || Character.isDigit(sb.charAt(0))) {
            sb.insert(0, '_');
        }
        return sb.toString();
    }

    /** Registers the class name a script name stands for. */
    public static void register(String name, String className) {
        aliases.put(name.toLowerCase(Locale.ROOT), className);
    }

    /** The class name registered for a script name, or null when it has none. */
    public static String lookup(String name) {
        return name == null ? null : aliases.get(name.toLowerCase(Locale.ROOT));
    }
}
