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

    /** Whether the engine option is set (RenderContext.state.options, by lower-case name; set means any value but false). */
    public static boolean isOptionSet(String option, RenderContext.EngineState state) {
        String v = state == null || option == null ? null : state.options.get(option.toLowerCase(Locale.ROOT));
        return v != null && !v.equalsIgnoreCase("false");
    }

    /** How a renderer shows an attribute name: the name and its prefix; null for the engine's own names (_index...). */
    public static FieldSpec2 toFieldSpec(String name) {
        if (name == null || name.length() == 0 || name.startsWith("_")) {
            return null;
        }
        int colon = name.indexOf(':');
        return new FieldSpec2(name, colon > 0 ? name.substring(0, colon) : null);
    }

    /** The attributes of an item as form data (name=value&..., URL-encoded, every value of each). */
    public static String toFormData(EntityContext item) {
        StringBuilder sb = new StringBuilder();
        for (String key : item.keys()) {
            for (int i = 0; i < item.count(key); i++) {
                String v = item.get(key, i);
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(java.net.URLEncoder.encode(key, java.nio.charset.StandardCharsets.UTF_8)).append('=')
                  .append(java.net.URLEncoder.encode(v == null ? "" : v, java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    /** A path of a script as a file path: ~/ and relative paths are under the scripts' root folder. */
    public static String resolve(RenderContext context, String path) {
        if (path == null || context == null || context.state.rootPath.length() == 0) {
            return path;
        }
        if (path.startsWith("~/")) {
            return new java.io.File(context.state.rootPath, path.substring(2)).getPath();
        }
        return new java.io.File(path).isAbsolute() || path.contains("://") ? path
            : new java.io.File(context.state.rootPath, path).getPath();
    }
}
