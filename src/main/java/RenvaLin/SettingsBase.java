package RenvaLin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Named settings (names are case-insensitive). A settings object starts as a copy of another;
 * DEFAULTS holds the process-wide defaults that new DefaultSettings start from.
 */
public class SettingsBase {
    /** The defaults that DefaultSettings copy when they are made. */
    public static final SettingsBase DEFAULTS = new SettingsBase(null);

    private final Hashtable<String, String> values = new Hashtable<String, String>();

    protected SettingsBase(SettingsBase from) {
        if (from != null) {
            synchronized (from.values) {
                values.putAll(from.values);
            }
        }
    }

    public String get(String name) {
        return name == null ? null : values.get(name.toLowerCase(Locale.ROOT));
    }

    public String get(String name, String defaultValue) {
        String v = get(name);
        return v == null ? defaultValue : v;
    }

    /** Sets a setting; a null value removes it. */
    public void set(String name, String value) {
        if (value == null)
            values.remove(name.toLowerCase(Locale.ROOT));
        else
            values.put(name.toLowerCase(Locale.ROOT), value);
    }

    public Enumeration<String> names() {
        return values.keys();
    }
}
