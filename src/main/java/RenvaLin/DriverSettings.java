package RenvaLin;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The settings of a connection to an outside database (a cache or replication target):
 * providername (the JDBC driver class), connectionstring (a jdbc: URL, or Name=value; pairs),
 * user, password, userconnectionid ..., names case-insensitive, and the connection of the
 * driver they were made for (its Logfile and Verbosity).
 */
public class DriverSettings {
  private final Hashtable<String, String> values = new Hashtable<String, String>();
  private final ConnectionBase context;
  /** Oracle: switch the session to the root container (CDB$ROOT) to run LogMiner (UseRootContainer). */
  public boolean useRootContainer;

  public DriverSettings(Hashtable properties, ConnectionBase context) {
    this.context = context;
    if (properties != null) {
      for (Enumeration e = properties.keys(); e.hasMoreElements();) {
        Object key = e.nextElement();
        Object value = properties.get(key);
        if (key != null && value != null) {
          values.put(String.valueOf(key).toLowerCase(), String.valueOf(value));
        }
      }
    }
    useRootContainer = StringUtil.toBoolean(values.get("userootcontainer"), false);
  }

  /** The setting, or the property of the driver's connection of that name, or null. */
  public String get(String name) {
    String v = values.get(name.toLowerCase());
    if (v == null && context != null && !"connectionstring".equalsIgnoreCase(name)
        && !"providername".equalsIgnoreCase(name)) {
      v = context.get(name);
    }
    return v;
  }

  public void set(String name, String value) {
    if (value == null) {
      values.remove(name.toLowerCase());
    } else {
      values.put(name.toLowerCase(), value);
    }
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    return StringUtil.toBoolean(get(name), defaultValue);
  }

  public String getProviderName() {
    return get("providername");
  }

  public String getConnectionString() {
    return get("connectionstring");
  }

  /** Where the log goes: the Logfile of the driver's connection, or null. */
  public String getLogTarget() {
    return get("logfile");
  }

  public ConnectionBase getContext() {
    return context;
  }

  /** The settings themselves (lower-case names). */
  public Hashtable<String, String> toHashtable() {
    return new Hashtable<String, String>(values);
  }
}
