package RenvaLin;

import java.util.Hashtable;

/** The capabilities a provider declares, by name (see Capability). */
public class CapabilityMap {
  private final Hashtable<String, Object> values = new Hashtable<String, Object>();

  public void put(String name, Object value) {
    values.put(name.toLowerCase(), value);
  }

  public Object get(String name) {
    return values.get(name.toLowerCase());
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    Object value = get(name);
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    return StringUtil.toBoolean(value == null ? null : value.toString(), defaultValue);
  }

  public String getString(String name) {
    Object value = get(name);
    return value == null ? null : value.toString();
  }

  /** The value as text, or defaultValue when it is not declared. */
  public String getString(String name, String defaultValue) {
    String value = getString(name);
    return value == null ? defaultValue : value;
  }

  /** The value as a list: a String[] as put, or a comma-separated text; null when not set. */
  public String[] getValues(String name) {
    Object value = get(name);
    if (value == null || value instanceof String[]) {
      return (String[]) value;
    }
    return StringUtil.split(value.toString(), true, ',', true);
  }

  public boolean isEnabled(String name, boolean defaultValue) {
    return getBoolean(name, defaultValue);
  }
}
