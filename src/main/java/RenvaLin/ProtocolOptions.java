package RenvaLin;

import java.util.Hashtable;

/** The settings a protocol server opens with, by name (ServerSettings), names compared ignoring case. */
class ProtocolOptions implements ServerSettings {
  private final Hashtable<String, String> values = new Hashtable<String, String>();

  public String get(String name) {
    return values.get(name.toLowerCase());
  }

  public ProtocolOptions set(String name, String value) {
    if (value == null) {
      values.remove(name.toLowerCase());
    } else {
      values.put(name.toLowerCase(), value);
    }
    return this;
  }

  public String get(String name, String defaultValue) {
    String v = get(name);
    return StringUtil.isEmpty(v) ? defaultValue : v;
  }

  public int getInt(String name, int defaultValue) {
    String v = get(name);
    try {
      return StringUtil.isEmpty(v) ? defaultValue : Integer.parseInt(v.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** Takes the settings of the other options that are set there. */
  public void putAll(ProtocolOptions other) {
    if (other != null) {
      values.putAll(other.values);
    }
  }
}
