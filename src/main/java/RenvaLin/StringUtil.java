package RenvaLin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

/**
 * General static helpers for strings, numbers, paths, URLs and exceptions.
 */
public class StringUtil {

    public static final String LINE_SEPARATOR = System.lineSeparator();

    /** Culture-neutral number format for parsing and printing numbers. */
    public static final Locale INVARIANT = Locale.ROOT;

    private static final String[] DAY_NAMES = {
        "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"
    };

    // ---------------------------------------------------------------- tests

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    // ---------------------------------------------------------- comparisons

    /** Null-safe, case-insensitive equality; two nulls are equal. */
    public static boolean equalsIgnoreCase(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.equalsIgnoreCase(b);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        if (s == null || prefix == null || prefix.length() > s.length()) {
            return false;
        }
        return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWithFlag(String s, String suffix, boolean ignoreCase) {
        if (s == null || suffix == null || suffix.length() > s.length()) {
            return false;
        }
        return s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /** Case-insensitive String.regionMatches. */
    public static boolean regionMatches(String s, int offset, String other, int otherOffset, int len) {
        if (s == null || other == null) {
            return false;
        }
        return s.regionMatches(true, offset, other, otherOffset, len);
    }

    /** Substring test. */
    public static boolean contains(String s, String part, boolean ignoreCase) {
        if (s == null || part == null) {
            return false;
        }
        if (ignoreCase) {
            return s.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
        }
        return s.contains(part);
    }

    public static boolean contains(String[] values, String value) {
        return contains(values, value, false);
    }

    public static boolean contains(String[] values, String value, boolean ignoreCase) {
        if (values == null) {
            return false;
        }
        for (String v : values) {
            if (ignoreCase ? equalsIgnoreCase(v, value) : (v == null ? value == null : v.equals(value))) {
                return true;
            }
        }
        return false;
    }

    /** True if any of values appears in the space or comma separated list. */
    public static boolean containsAny(String[] values, String list, boolean ignoreCase) {
        if (values == null || isBlank(list)) {
            return false;
        }
        String[] items = list.trim().split("[\\s,]+");
        for (String v : values) {
            if (v != null && contains(items, v.trim(), ignoreCase)) {
                return true;
            }
        }
        return false;
    }

    /** Case-insensitive position of value in values, or -1. */
    public static int indexOf(String[] values, String value) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (equalsIgnoreCase(values[i], value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * SQL LIKE match, case-insensitive: % any run, _ one character, [abc] a set,
     * \ escapes the next character.
     */
    public static boolean matches(String pattern, String value) {
        if (pattern == null || value == null) {
            return pattern == value;
        }
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) {
                re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (c == '%') {
                re.append(".*");
            } else if (c == '_') {
                re.append('.');
            } else if (c == '[' && pattern.indexOf(']', i + 1) > i + 1) {
                int end = pattern.indexOf(']', i + 1);
                String set = pattern.substring(i + 1, end);
                boolean negate = set.startsWith("^");
                if (negate) {
                    set = set.substring(1);
                }
                re.append(negate ? "[^" : "[");
                for (char s : set.toCharArray()) {
                    if (s != '-' && "\\[]^&".indexOf(s) >= 0) {
                        re.append('\\');
                    }
                    re.append(s);
                }
                re.append(']');
                i = end;
            } else {
                re.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    /**
     * File-name wildcard match, case-insensitive: * any run, ? one character,
     * &lt;a-b&gt; one of the '-' separated alternatives (e.g. "*.xls&lt;x-m&gt;").
     */
    public static boolean matchesPattern(String value, String pattern) {
        if (value == null || pattern == null) {
            return false;
        }
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*') {
                re.append(".*");
            } else if (c == '?') {
                re.append('.');
            } else if (c == '<' && pattern.indexOf('>', i) > i) {
                int end = pattern.indexOf('>', i);
                re.append("(?:");
                String[] alts = pattern.substring(i + 1, end).split("-", -1);
                for (int a = 0; a < alts.length; a++) {
                    re.append(a > 0 ? "|" : "").append(Pattern.quote(alts[a]));
                }
                re.append(')');
                i = end;
            } else {
                re.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    // ------------------------------------------------------------ defaults

    /** value unless it is null or empty, else the default. */
    /** Tells where a service puts its error message and code in a response (JSON paths such as /json/error/message). */
    public static void setErrorPaths(AttributeReader settings, String[] messagePaths, String[] codePaths) {
        settings.remove("errormessagepath");
        settings.remove("errorcodepath");
        for (String p : messagePaths) {
            settings.add("errormessagepath", p);
        }
        for (String p : codePaths) {
            settings.add("errorcodepath", p);
        }
    }

    /** Copies the properties of the connection into the attributes; without overwrite, attributes already set are kept. */
    public static void copyProperties(ConnectionBase from, AttributeReader to, boolean overwrite) {
        if (from == null || to == null) {
            return;
        }
        for (String name : from.getNames()) {
            if ((overwrite || to.count(name) == 0) && from.get(name) != null) {
                to.set(name, from.get(name));
            }
        }
    }

    public static String defaultIfEmpty(String value, String defaultValue) {
        return isEmpty(value) ? defaultValue : value;
    }

    /** Copies every attribute of from into to; without overwrite, the attributes that to already has are kept. */
    public static void copyAttributes(AttributeReader from, AttributeReader to, boolean overwrite) {
        if (from == null || to == null) {
            return;
        }
        for (String name : from.keys()) {
            if (!overwrite && to.count(name) > 0) {
                continue;
            }
            to.remove(name);
            for (int i = 0; i < from.count(name); i++) {
                to.add(name, from.get(name, i));
            }
        }
    }

    // ---------------------------------------------------------- case, trim

    /** Lower-case form used for names and lookup keys (null stays null). */
    public static String normalize(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    public static String capitalize(String s) {
        if (isEmpty(s)) {
            return s;
        }
        return s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
    }

    public static String toUpper(String s) {
        return s == null ? null : s.toUpperCase(Locale.ROOT);
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /** Trims whitespace when the flag is set, else only blanks (' '). */
    public static String trim(String s, boolean allWhitespace) {
        if (s == null || allWhitespace) {
            return trim(s);
        }
        int b = 0, e = s.length();
        while (b < e && s.charAt(b) == ' ') b++;
        while (e > b && s.charAt(e - 1) == ' ') e--;
        return s.substring(b, e);
    }

    public static String ltrim(String s) {
        if (s == null) {
            return null;
        }
        int i = 0;
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return s.substring(i);
    }

    public static String rtrim(String s) {
        if (s == null) {
            return null;
        }
        int i = s.length();
        while (i > 0 && Character.isWhitespace(s.charAt(i - 1))) i--;
        return s.substring(0, i);
    }

    /** Removes every leading occurrence of c. */
    public static String trimStart(String s, char c) {
        if (s == null) {
            return null;
        }
        int i = 0;
        while (i < s.length() && s.charAt(i) == c) i++;
        return s.substring(i);
    }

    // ------------------------------------------------------------- splitting

    /** Splits on a literal separator, keeping empty tokens; null or "" gives no tokens. */
    public static String[] split(String s, String separator) {
        return split(s, false, separator, false, false);
    }

    public static String[] split(String s, char separator) {
        return split(s, false, String.valueOf(separator), false, false);
    }

    public static String[] split(String s, boolean removeEmpty, String separator) {
        return split(s, removeEmpty, separator, false, false);
    }

    public static String[] split(String s, boolean removeEmpty, char separator) {
        return split(s, removeEmpty, String.valueOf(separator), false, false);
    }

    public static String[] split(String s, boolean removeEmpty, String separator, boolean trim) {
        return split(s, removeEmpty, separator, trim, false);
    }

    public static String[] split(String s, boolean removeEmpty, char separator, boolean trim) {
        return split(s, removeEmpty, String.valueOf(separator), trim, false);
    }

    public static String[] split(String s, boolean removeEmpty, char separator, boolean trim, boolean quoted) {
        return split(s, removeEmpty, String.valueOf(separator), trim, quoted);
    }

    /**
     * Splits s on the literal separator. removeEmpty drops empty tokens (after
     * trimming when trim is set); quoted keeps separators inside double quotes
     * and strips the quotes from the token.
     */
    public static String[] split(String s, boolean removeEmpty, String separator, boolean trim, boolean quoted) {
        if (isEmpty(s)) {
            return new String[0];
        }
        List<String> out = new ArrayList<String>();
        if (isEmpty(separator)) {
            out.add(s);
        } else {
            StringBuilder cur = new StringBuilder();
            boolean inQuotes = false;
            int i = 0;
            while (i < s.length()) {
                char c = s.charAt(i);
                if (quoted && c == '"') {
                    inQuotes = !inQuotes;
                    cur.append(c);
                    i++;
                } else if (!inQuotes && s.startsWith(separator, i)) {
                    out.add(cur.toString());
                    cur.setLength(0);
                    i += separator.length();
                } else {
                    cur.append(c);
                    i++;
                }
            }
            out.add(cur.toString());
        }
        List<String> result = new ArrayList<String>();
        for (String t : out) {
            if (trim) {
                t = t.trim();
            }
            if (quoted && t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) {
                t = t.substring(1, t.length() - 1);
            }
            if (removeEmpty && t.length() == 0) {
                continue;
            }
            result.add(t);
        }
        return result.toArray(new String[0]);
    }

    /** Splits at the first separator: {before, after}, or {s} when absent. */
    public static String[] splitOnce(String s, String separator) {
        if (s == null) {
            return new String[0];
        }
        int pos = s.indexOf(separator);
        if (pos < 0) {
            return new String[] { s };
        }
        return new String[] { s.substring(0, pos), s.substring(pos + separator.length()) };
    }

    /**
     * Parses "a=1, b=2; c" into keys and values (missing value: ""). A text in URL query form
     * ("a=1&b=x%20y&", as the operations pass header locations) is split at '&' and decoded.
     */
    public static void parsePairs(String text, Vector keys, Vector values) {
        if (text != null && text.indexOf('&') >= 0) {
            parseQuery(text, keys, values);
            return;
        }
        for (String item : split(text, true, ",", true, true)) {
            for (String pair : split(item, true, ";", true, true)) {
                String[] kv = splitOnce(pair, "=");
                keys.addElement(kv[0].trim());
                values.addElement(kv.length > 1 ? kv[1].trim() : "");
            }
        }
    }

    /** Parses a URL query string "a=1&b=x%20y" into decoded names and values. */
    public static void parseQuery(String query, Vector<String> names, Vector<String> values) {
        for (String pair : split(query, true, "&")) {
            String[] kv = splitOnce(pair, "=");
            names.addElement(urlDecode(kv[0]));
            values.addElement(kv.length > 1 ? urlDecode(kv[1]) : "");
        }
    }

    public static String join(String separator, String[] parts) {
        return parts == null ? "" : join(separator, parts, 0, parts.length);
    }

    /** Joins parts[from..to) with the separator. */
    public static String join(String separator, String[] parts, int from, int to) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (int i = Math.max(from, 0); i < Math.min(to, parts.length); i++) {
                if (sb.length() > 0 || i > from) {
                    sb.append(separator);
                }
                sb.append(parts[i] == null ? "" : parts[i]);
            }
        }
        return sb.toString();
    }

    public static String[] subArray(String[] values, int from) {
        if (values == null || from >= values.length) {
            return new String[0];
        }
        return Arrays.copyOfRange(values, Math.max(from, 0), values.length);
    }

    public static String[] sort(String[] values) {
        String[] copy = values == null ? new String[0] : values.clone();
        Arrays.sort(copy, String.CASE_INSENSITIVE_ORDER);
        return copy;
    }

    public static void addAll(List<String> list, String[] values) {
        if (values != null) {
            list.addAll(Arrays.asList(values));
        }
    }

    public static <K> Enumeration<K> keys(Map<K, ?> map) {
        if (map == null) {
            return Collections.emptyEnumeration();
        }
        return Collections.enumeration(new ArrayList<K>(map.keySet()));
    }

    /** Keys in ascending order of their text. */
    public static <K> Enumeration<K> sortedKeys(Map<K, ?> map) {
        List<K> list = new ArrayList<K>(map == null ? Collections.<K>emptySet() : map.keySet());
        list.sort((a, b) -> String.valueOf(a).compareToIgnoreCase(String.valueOf(b)));
        return Collections.enumeration(list);
    }

    // ------------------------------------------------------------ replacing

    /** Literal (non-regex) replacement of every occurrence. */
    public static String replace(String s, String find, String with) {
        if (s == null || isEmpty(find)) {
            return s;
        }
        return s.replace(find, with == null ? "" : with);
    }

    /** Replaces {0}, {1}, ... with the arguments; other text is kept as is. */
    public static String format(String pattern, Object[] args) {
        if (pattern == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int close = c == '{' ? pattern.indexOf('}', i) : -1;
            if (close > i + 1) {
                String idx = pattern.substring(i + 1, close);
                if (idx.matches("\\d+")) {
                    int n = Integer.parseInt(idx);
                    if (args != null && n < args.length) {
                        sb.append(args[n] == null ? "" : String.valueOf(args[n]));
                        i = close + 1;
                        continue;
                    }
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    public static String format(String pattern, String arg) {
        return format(pattern, new Object[] { arg });
    }

    // ------------------------------------------------------ escape, unescape

    /** Doubles single quotes so the text can sit in a quoted SQL literal. */
    public static String escape(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /** Puts escapeChar before every character of s that is in chars. */
    public static String escape(String s, char[] chars, char escapeChar) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            for (char e : chars) {
                if (c == e) {
                    sb.append(escapeChar);
                    break;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Appends s to sb; true when there was nothing to append (s is null). */
    public static boolean appendTo(String s, StringBuilder sb) {
        if (s == null) {
            return true;
        }
        sb.append(s);
        return false;
    }

    public static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        return escapeHtml(s).replace("'", "&apos;");
    }

    public static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static String escapeRegex(String s) {
        return s == null ? null : s.replaceAll("([\\\\.\\[\\]{}()*+?^$|])", "\\\\$1");
    }

    /** Decodes XML entities and the Excel _xHHHH_ escapes. */
    public static String unescape(String s) {
        if (s == null) {
            return null;
        }
        s = unescapeXml(s);
        if (s.indexOf("_x") < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            if (i + 7 <= s.length() && s.startsWith("_x", i) && s.charAt(i + 6) == '_'
                    && s.substring(i + 2, i + 6).matches("[0-9A-Fa-f]{4}")) {
                sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 7;
            } else {
                sb.append(s.charAt(i++));
            }
        }
        return sb.toString();
    }

    /**
     * Decodes a text value read from an XML or JSON document: XML entities and,
     * when json is set, backslash escapes (\n, \", \\, \\uXXXX ...).
     */
    public static String unescape(String s, boolean json) {
        if (s == null) {
            return null;
        }
        if (json && s.indexOf('\\') >= 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c != '\\' || i + 1 >= s.length()) {
                    sb.append(c);
                    continue;
                }
                char n = s.charAt(++i);
                switch (n) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (i + 4 < s.length() && s.substring(i + 1, i + 5).matches("[0-9A-Fa-f]{4}")) {
                            sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                            i += 4;
                        } else {
                            sb.append(n);
                        }
                        break;
                    default: sb.append(n);
                }
            }
            s = sb.toString();
        }
        return unescapeXml(s);
    }

    private static String unescapeXml(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi > i + 1 && semi - i <= 10) {
                String ent = s.substring(i + 1, semi);
                String rep = null;
                if (ent.equals("amp")) rep = "&";
                else if (ent.equals("lt")) rep = "<";
                else if (ent.equals("gt")) rep = ">";
                else if (ent.equals("quot")) rep = "\"";
                else if (ent.equals("apos")) rep = "'";
                else if (ent.matches("#[0-9]+")) rep = new String(Character.toChars(Integer.parseInt(ent.substring(1))));
                else if (ent.matches("#[xX][0-9A-Fa-f]+")) rep = new String(Character.toChars(Integer.parseInt(ent.substring(2), 16)));
                if (rep != null) {
                    sb.append(rep);
                    i = semi + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /** Puts a log record on one line. */
    public static String formatForLog(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ').replace('\t', ' ');
    }

    /** Text from the first '<' on, without a byte order mark, for XML parsers. */
    public static String toParserInput(String s) {
        if (s == null) {
            return "";
        }
        int pos = s.indexOf('<');
        return pos > 0 ? s.substring(pos) : s;
    }

    // ------------------------------------------------------------- URL codec

    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** With strict set encodes per RFC 3986 (space as %20, '~' kept, '*' encoded). */
    public static String urlEncode(String s, boolean strict) {
        String e = urlEncode(s);
        if (strict) {
            e = e.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        }
        return e;
    }

    /** Decodes %XX and '+'; text that is not validly encoded is returned unchanged. */
    public static String urlDecode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Host (and port when includePort is set) of a URL; the text itself when it has no scheme. */
    public static String extractHost(String url, boolean includePort) {
        if (isEmpty(url)) {
            return url;
        }
        String rest = url;
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
        }
        int end = rest.length();
        for (char c : new char[] { '/', '?', '#' }) {
            int p = rest.indexOf(c);
            if (p >= 0 && p < end) {
                end = p;
            }
        }
        rest = rest.substring(0, end);
        int at = rest.lastIndexOf('@');
        if (at >= 0) {
            rest = rest.substring(at + 1);
        }
        if (!includePort) {
            int colon = rest.lastIndexOf(':');
            if (colon >= 0 && rest.indexOf(']') < colon) {
                rest = rest.substring(0, colon);
            }
        }
        return rest;
    }

    /** Throws when url is not an absolute URL with a host. */
    public static void checkUrl(String url) throws ProviderException {
        try {
            URI u = new URI(url);
            if (u.getScheme() == null || isEmpty(u.getHost())) {
                throw new ProviderException("InvalidURL", "The URL is not valid: " + url);
            }
        } catch (Exception e) {
            if (e instanceof ProviderException) {
                throw (ProviderException) e;
            }
            throw new ProviderException("InvalidURL", "The URL is not valid: " + url, e);
        }
    }

    /**
     * True when s (or the URI/DataSource/URL value of a connection string) is
     * a remote URL such as http://, s3:// or ftp:// (not file://).
     */
    public static boolean isUrl(String s) {
        if (isEmpty(s)) {
            return false;
        }
        String v = s.trim();
        if (v.indexOf('=') > 0 && !v.matches("(?s)^[A-Za-z][A-Za-z0-9+.-]*://.*")) {
            v = defaultIfEmpty(connectionValue(v, "uri", "datasource", "data source", "url"), "");
        }
        return v.matches("(?s)^[A-Za-z][A-Za-z0-9+.-]*://.*") && !startsWith(v, "file:", true);
    }

    // ----------------------------------------------------- connection strings

    private static String connectionValue(String conn, String... names) {
        if (conn == null) {
            return null;
        }
        for (String part : split(conn, true, ";", true, true)) {
            String[] kv = splitOnce(part, "=");
            if (kv.length == 2) {
                for (String n : names) {
                    if (equalsIgnoreCase(kv[0].trim(), n)) {
                        return kv[1].trim();
                    }
                }
            }
        }
        return null;
    }

    /** The Database property of a connection string, or "". */
    public static String extractDatabase(String conn) {
        return defaultIfEmpty(connectionValue(conn, "database", "databasename", "database name", "dbname"), "");
    }

    /**
     * With asName set, the path of a file named s in the user's home folder;
     * otherwise the local file path given by the URI/DataSource/File property
     * of the connection string s ("" when it names none or a remote URL).
     */
    public static String toFilePath(String s, boolean asName) {
        if (asName) {
            return new File(System.getProperty("user.home"), defaultIfEmpty(s, "cache")).getPath();
        }
        String v = connectionValue(s, "uri", "datasource", "data source", "file", "location");
        if (isEmpty(v) || isUrl(v)) {
            return "";
        }
        return toLocalPath(v);
    }

    // ----------------------------------------------------------------- paths

    /** A file: URI as a local path; other text with platform separators. */
    public static String toLocalPath(String path) {
        if (path == null) {
            return null;
        }
        if (startsWith(path, "file:", true)) {
            try {
                return new File(new URI(path.replace(" ", "%20"))).getPath();
            } catch (Exception e) {
                path = path.substring(5);
                while (path.startsWith("//")) {
                    path = path.substring(1);
                }
                if (path.matches("^/[A-Za-z]:.*")) {
                    path = path.substring(1);
                }
            }
        }
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /** Path with forward slashes. */
    public static String toUriPath(String path) {
        return path == null ? null : path.replace('\\', '/');
    }

    public static String canonicalPath(String path) {
        if (path == null) {
            return null;
        }
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return new File(path).getAbsolutePath();
        }
    }

    /** path when absolute, else resolved against the base folder. */
    public static String absolutePath(String path, String base) {
        File f = new File(path);
        if (f.isAbsolute() || isEmpty(base)) {
            return f.getAbsolutePath();
        }
        return new File(base, path).getAbsolutePath();
    }

    /** Folder part of a wildcard path ("c:/sp/*.*" gives "c:/sp"), else the path. */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        String last = path.substring(pos + 1);
        if (pos >= 0 && (last.indexOf('*') >= 0 || last.indexOf('?') >= 0)) {
            return path.substring(0, pos);
        }
        if (path.length() > 1 && pos == path.length() - 1) {
            return path.substring(0, pos);
        }
        return path;
    }

    /** Last segment of a path or URL. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(pos + 1);
    }

    /** Extension with its dot (".xlsx"), or "". */
    public static String getExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    public static boolean isDirectory(String path) {
        return !isEmpty(path) && new File(path).isDirectory();
    }

    public static boolean fileExists(String path) {
        return !isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return !isEmpty(path) && new File(path).delete();
    }

    /** Files in dir (or in the folder of the file dir) whose names match the wildcard. */
    public static String[] listFilesMatching(String dir, String pattern) throws IOException {
        return list(dir, pattern, false);
    }

    /** Subfolders of dir whose names match the wildcard. */
    public static String[] listSubdirectories(String dir, String pattern) throws IOException {
        return list(dir, pattern, true);
    }

    private static String[] list(String dir, String pattern, boolean folders) throws IOException {
        File d = new File(dir);
        if (!d.isDirectory() && d.isFile()) {
            d = d.getParentFile();
        }
        File[] files = d == null ? null : d.listFiles();
        if (files == null) {
            throw new FileNotFoundException("The folder does not exist: " + dir);
        }
        List<String> out = new ArrayList<String>();
        for (File f : files) {
            if (f.isDirectory() == folders && (isEmpty(pattern) || matchesPattern(f.getName(), pattern))) {
                out.add(f.getPath());
            }
        }
        Collections.sort(out);
        return out.toArray(new String[0]);
    }

    public static String readFile(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** Text of a class-path resource ("/resources/x.json"). */
    public static String readResource(String name) throws IOException {
        InputStream in = getResourceStream(name);
        if (in == null) {
            throw new FileNotFoundException("Resource not found: " + name);
        }
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static InputStream getResourceStream(String name) {
        InputStream in = StringUtil.class.getResourceAsStream(name);
        if (in == null && !name.startsWith("/")) {
            in = StringUtil.class.getResourceAsStream("/" + name);
        }
        return in;
    }

    public static URL getResource(String name) {
        URL u = StringUtil.class.getResource(name);
        if (u == null && !name.startsWith("/")) {
            u = StringUtil.class.getResource("/" + name);
        }
        return u;
    }

    // --------------------------------------------------------------- system

    public static String getOsName() {
        return System.getProperty("os.name", "");
    }

    public static String getSystemProperty(String name, String defaultValue) {
        try {
            return System.getProperty(name, defaultValue);
        } catch (SecurityException e) {
            return defaultValue;
        }
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    public static int randomInt(int bound) {
        return ThreadLocalRandom.current().nextInt(bound);
    }

    /** Waits on lock for the given milliseconds. */
    public static void waitFor(Object lock, int millis) {
        synchronized (lock) {
            try {
                lock.wait(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** SHA-256 of the text as lower-case hex. */
    public static String hash(String s) {
        try {
            return StringUtil2.toHex(MessageDigest.getInstance("SHA-256").digest(toBytes(s == null ? "" : s)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- bytes

    public static byte[] toBytes(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBytes(String s, String charset) {
        return s.getBytes(isEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset));
    }

    public static String decode(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static String decode(byte[] data, int offset, int length, String charset) {
        return new String(data, offset, length, isEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset));
    }

    public static String bytesToString(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }

    /** Base64 of the bytes (as ASCII bytes). */
    public static byte[] encodeBytes(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    /** Decodes Base64; throws IllegalArgumentException for invalid text. */
    public static byte[] decodeBase64(String s) {
        return Base64.getDecoder().decode(s.trim());
    }

    // ----------------------------------------------------- to/from strings

    /** Text of a value: "" for null, the message for exceptions, UTF-8 for bytes. */
    public static String asString(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof Throwable) {
            return getMessage((Throwable) o);
        }
        if (o instanceof byte[]) {
            return decode((byte[]) o);
        }
        return o.toString();
    }

    public static String valueOf(int i) {
        return Integer.toString(i);
    }

    public static String formatBoolean(boolean b) {
        return b ? "true" : "false";
    }

    /** Whole numbers without a fraction ("4"), others in plain notation ("2.5"). */
    public static String formatNumber(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return Double.toString(d);
        }
        if (d == Math.rint(d) && Math.abs(d) < 1e15) {
            return Long.toString((long) d);
        }
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    public static String formatDecimal(BigDecimal d) {
        if (d == null) {
            return "";
        }
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    public static String dayName(int day) {
        return DAY_NAMES[((day % 7) + 7) % 7];
    }

    /** true for true/yes/on/1/t/y, false for false/no/off/0/f/n (any case), else the default. */
    public static boolean toBoolean(String s, boolean defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        String v = s.trim().toLowerCase(Locale.ROOT);
        if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1") || v.equals("t") || v.equals("y")) {
            return true;
        }
        if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0") || v.equals("f") || v.equals("n")) {
            return false;
        }
        return defaultValue;
    }

    public static int toInt(String s) {
        return toInt(s, 0);
    }

    public static int toInt(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String s, long defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Hex number, with or without '#' or "0x"; 0 when not valid. */
    public static long parseHex(String s) {
        if (isBlank(s)) {
            return 0;
        }
        String v = s.trim();
        if (v.startsWith("#")) {
            v = v.substring(1);
        } else if (startsWith(v, "0x", true)) {
            v = v.substring(2);
        }
        try {
            return Long.parseLong(v, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double toDouble(String s, double defaultValue) {
        return toDouble(s, defaultValue, INVARIANT);
    }

    /** Number in the given locale's format (the whole text must be a number). */
    public static double toDouble(String s, double defaultValue, Locale locale) {
        if (isBlank(s)) {
            return defaultValue;
        }
        String v = s.trim();
        if (locale == null || locale == INVARIANT) {
            try {
                return Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        ParsePosition pos = new ParsePosition(0);
        Number n = NumberFormat.getInstance(locale).parse(v, pos);
        return n == null || pos.getIndex() != v.length() ? defaultValue : n.doubleValue();
    }

    public static BigDecimal parseDecimal(String s, BigDecimal defaultValue) {
        if (isBlank(s)) {
            return defaultValue;
        }
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Evaluates an arithmetic expression (+ - * / % and parentheses) and
     * returns the result as a number; text that is not an expression is
     * returned unchanged.
     */
    public static String convert(String expression) {
        if (isBlank(expression)) {
            return expression;
        }
        try {
            ExprParser p = new ExprParser(expression);
            double v = p.parseSum();
            p.skip();
            if (p.pos != p.s.length()) {
                return expression;
            }
            return formatNumber(v);
        } catch (RuntimeException e) {
            return expression;
        }
    }

    private static class ExprParser {
        final String s;
        int pos;

        ExprParser(String s) {
            this.s = s;
        }

        void skip() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }

        double parseSum() {
            double v = parseProduct();
            while (true) {
                skip();
                if (pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) {
                    char op = s.charAt(pos++);
                    double r = parseProduct();
                    v = op == '+' ? v + r : v - r;
                } else {
                    return v;
                }
            }
        }

        double parseProduct() {
            double v = parseUnary();
            while (true) {
                skip();
                if (pos < s.length() && "*/%".indexOf(s.charAt(pos)) >= 0) {
                    char op = s.charAt(pos++);
                    double r = parseUnary();
                    v = op == '*' ? v * r : op == '/' ? v / r : v % r;
                } else {
                    return v;
                }
            }
        }

        double parseUnary() {
            skip();
            if (pos < s.length() && s.charAt(pos) == '-') {
                pos++;
                return -parseUnary();
            }
            if (pos < s.length() && s.charAt(pos) == '(') {
                pos++;
                double v = parseSum();
                skip();
                if (pos >= s.length() || s.charAt(pos) != ')') {
                    throw new IllegalArgumentException("')' expected");
                }
                pos++;
                return v;
            }
            int start = pos;
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) pos++;
            return Double.parseDouble(s.substring(start, pos));
        }
    }

    /** Each word with an upper-case first letter and the rest lower case. */
    public static String transform(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        boolean start = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
            start = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    /** 1 for a single-valued relationship type (one, single, 0..1, 1), else 0 (many). */
    public static int toTypeCode(String relationshipType) {
        if (relationshipType == null) {
            return 0;
        }
        String t = relationshipType.trim().toLowerCase(Locale.ROOT);
        if (t.equals("one") || t.equals("single") || t.equals("1") || t.equals("0..1") || t.equals("onetoone")
                || t.equals("manytoone") || t.equals("many-to-one") || t.equals("one-to-one")) {
            return 1;
        }
        return 0;
    }

    /**
     * The date in value: read with pattern when it is given, else (or when
     * the pattern does not fit) in the built-in forms of CalendarDate.parse;
     * defaultValue for empty text. Throws IllegalArgumentException for text
     * that is not a date.
     */
    public static CalendarDate parseDate(String value, CalendarDate defaultValue, String pattern) {
        if (isBlank(value)) {
            return defaultValue;
        }
        if (isEmpty(pattern)) {
            return CalendarDate.parse(value);
        }
        return CalendarDate.parse(value, new String[] { pattern }, false, false, true, Locale.US, true);
    }

    // ----------------------------------------------------------- exceptions

    /**
     * Name of a function or formatter object for its error messages: the class
     * name without a trailing Function/Formatter and number, in lower case.
     */
    public static String nameOf(Object function) {
        if (function == null) {
            return "";
        }
        if (function instanceof String) {
            return (String) function;
        }
        String n = function.getClass().getSimpleName().replaceAll("\\d+$", "");
        for (String suffix : new String[] { "Function", "Formatter", "Aggregate" }) {
            if (n.endsWith(suffix) && n.length() > suffix.length()) {
                n = n.substring(0, n.length() - suffix.length());
                break;
            }
        }
        return n.toLowerCase(Locale.ROOT);
    }

    /** Message of t, else of its first cause that has one, else its class name. */
    public static String getMessage(Throwable t) {
        if (t == null) {
            return "";
        }
        Map<Throwable, Boolean> seen = new IdentityHashMap<Throwable, Boolean>();
        for (Throwable c = t; c != null && seen.put(c, Boolean.TRUE) == null; c = c.getCause()) {
            if (!isEmpty(c.getMessage())) {
                return c.getMessage();
            }
        }
        return t.getClass().getName();
    }

    public static String exceptionType(Throwable t) {
        return t == null ? "" : t.getClass().getSimpleName();
    }

    public static String toStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** First throwable in the cause chain of t (t included) that is a type. */
    public static <T extends Throwable> T findCause(Throwable t, Class<T> type) {
        Map<Throwable, Boolean> seen = new IdentityHashMap<Throwable, Boolean>();
        for (Throwable c = t; c != null && seen.put(c, Boolean.TRUE) == null; c = c.getCause()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
        }
        return null;
    }

    public static boolean isCausedBy(Throwable t, Class<? extends Throwable> type) {
        return findCause(t, type) != null;
    }

    /** Copies the attributes named in from[] of the reader to the names in to[] (the same index), when set. */
    public static void copyProperties(AttributeReader reader, String[] from, String[] to) {
        for (int i = 0; i < from.length && i < to.length; i++) {
            String v = reader.get(from[i]);
            if (!isEmpty(v)) {
                reader.set(to[i], v);
            }
        }
    }

    /** Adds the values under the name when the reader holds none of that name. */
    public static void addDefaults(AttributeReader reader, String name, String[] values) {
        if (reader.count(name) == 0 && values != null) {
            for (String v : values) {
                reader.add(name, v);
            }
        }
    }

    /** A whole number written plainly ("3,600" and " 3600.0 " give "3600"); other text is returned trimmed. */
    public static String normalizeNumber(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim().replace(",", "").replace("_", "");
        try {
            return new java.math.BigDecimal(t).setScale(0, java.math.RoundingMode.DOWN).toPlainString();
        } catch (NumberFormatException e) {
            return s.trim();
        }
    }

    /** The system property that holds the global settings of the driver's operations ("Name=value;..."). */
    public static final String GLOBAL_SETTINGS_PROPERTY = "RenvaLin.GlobalSettings";

    /** Whether global settings are given (the system property GLOBAL_SETTINGS_PROPERTY). */
    public static boolean hasGlobalSettings() {
        return !isEmpty(System.getProperty(GLOBAL_SETTINGS_PROPERTY));
    }

    /**
     * Adds the global settings, and the "Name=value" pairs given, to the input of an operation where
     * the input does not set them itself.
     */
    public static void applyGlobalSettings(Connection2 context, String[] extra) {
        java.util.ArrayList<String> pairs = new java.util.ArrayList<String>();
        String global = System.getProperty(GLOBAL_SETTINGS_PROPERTY);
        if (!isEmpty(global)) {
            pairs.addAll(java.util.Arrays.asList(split(global, true, ";", true)));
        }
        if (extra != null) {
            pairs.addAll(java.util.Arrays.asList(extra));
        }
        for (String pair : pairs) {
            String[] kv = splitOnce(pair, "=");
            if (kv.length == 2 && isEmpty(context.getProperty(kv[0].trim()))) {
                context.getProperties().set(kv[0].trim(), kv[1].trim());
            }
        }
    }
}
