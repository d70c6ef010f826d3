package RenvaLin;

/**
 * One configuration setting handed to a component's config handler.
 * <p>
 * Built from a setting string: "Name" asks for the current value (a query),
 * "Name=Value" sets it. A name may carry a target in brackets, as in
 * "AltSSHCertStore[1]=..." or "UserAuthBanner[connId]=...".
 */
public class OptionSet {
    private String name;
    private String target;
    private String rawValue;
    private boolean query;

    public OptionSet(String setting) {
        if (setting == null)
            setting = "";
        int eq = setting.indexOf('=');
        if (eq < 0) {
            parseName(setting);
            this.rawValue = "";
            this.query = true;
        } else {
            parseName(setting.substring(0, eq));
            this.rawValue = setting.substring(eq + 1);
            this.query = false;
        }
    }

    /**
     * A setting with the given name; a null value makes it a query.
     */
    public OptionSet(String name, String value) {
        parseName(name == null ? "" : name);
        this.query = (value == null);
        this.rawValue = (value == null) ? "" : value;
    }

    private void parseName(String text) {
        text = text.trim();
        this.target = "";
        int open = text.indexOf('[');
        if (open >= 0) {
            int close = text.indexOf(']', open + 1);
            if (close < 0)
                close = text.length();
            this.target = text.substring(open + 1, close).trim();
            text = text.substring(0, open).trim();
        }
        this.name = text;
    }

    public String getName() {
        return name;
    }

    /**
     * Whether this setting has the given name (case does not matter).
     */
    public boolean is(String n) {
        return n != null && name.equalsIgnoreCase(n.trim());
    }

    /**
     * True when the caller asks for the current value rather than setting one.
     */
    public boolean isQuery() {
        return query;
    }

    /** The text in brackets after the name, or "" when there is none. */
    public String getTarget() {
        return target;
    }

    /** The bracketed target as an index; 0 when the name has no target. */
    public int getIndex() {
        if (target.length() == 0)
            return 0;
        try {
            return Integer.parseInt(target);
        } catch (NumberFormatException e) {
            throw new NumberFormatException("Invalid index \"" + target + "\" for setting " + name + ".");
        }
    }

    /** The value with surrounding white space removed. */
    public String getValue() {
        return rawValue.trim();
    }

    /** The value exactly as it was given. */
    public String getRawValue() {
        return rawValue;
    }

    public boolean getBoolean() {
        String v = getValue();
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on"))
            return true;
        if (v.length() == 0 || v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equalsIgnoreCase("off"))
            return false;
        try {
            return Long.parseLong(v) != 0;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid boolean value \"" + v + "\" for setting " + name + ".");
        }
    }

    public int getInt() {
        long l = getLong();
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE)
            throw new NumberFormatException("Value \"" + getValue() + "\" for setting " + name + " is out of range.");
        return (int) l;
    }

    public long getLong() {
        String v = getValue();
        try {
            if (v.startsWith("0x") || v.startsWith("0X"))
                return Long.parseLong(v.substring(2), 16);
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new NumberFormatException("Invalid numeric value \"" + v + "\" for setting " + name + ".");
        }
    }

    @Override
    public String toString() {
        String n = target.length() > 0 ? name + "[" + target + "]" : name;
        return query ? n : n + "=" + rawValue;
    }
}
