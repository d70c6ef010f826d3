package RenvaLin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A connection to a workbook: the connection properties (from the URL and
 * the Properties given to the driver, by the names of the property catalogue)
 * and the internal settings the operations keep on it (_userconnection,
 * _excelFileHandle, ...). Names are case-insensitive.
 */
public class ConnectionBase {
  public static final Object LOCK = new Object();
  private static int lastId = 0;

  private final Hashtable<String, Object> settings = new Hashtable<String, Object>();
  private final Hashtable<String, String> names = new Hashtable<String, String>();
  private LogWriter logWriter;

  public ConnectionBase(Properties props) {
    if (props != null) {
      Enumeration<?> e = props.propertyNames();
      while (e.hasMoreElements()) {
        String name = (String) e.nextElement();
        Object value = props.get(name);
        set(name, value == null ? props.getProperty(name) : value);
      }
    }
    synchronized (LOCK) {
      set("_userconnection", "conn" + (++lastId));
    }
  }

  /** The value of a property or setting as text, or null when it is not set. */
  public String get(String name) {
    Object value = settings.get(name.toLowerCase());
    return value == null ? null : value.toString();
  }

  /** The value as it was given, which may be an object such as an InputStream. */
  public Object getRaw(String name) {
    return settings.get(name.toLowerCase());
  }

  public void set(String name, Object value) {
    if (value == null) {
      settings.remove(name.toLowerCase());
      names.remove(name.toLowerCase());
    } else {
      settings.put(name.toLowerCase(), value);
      names.put(name.toLowerCase(), name);
    }
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    return StringUtil.toBoolean(get(name), defaultValue);
  }

  public int getInt(String name, int defaultValue) {
    return StringUtil.toInt(get(name), defaultValue);
  }

  /** The names of the properties that are set, as first given. */
  public String[] getNames() {
    return names.values().toArray(new String[0]);
  }

  public String getUserConnectionId() {
    return get("_userconnection");
  }

  public String getCatalog() {
    return "CData";
  }

  public String getSchema() {
    return "Excel";
  }

  /** The log of the connection when a Logfile is set, else null. */
  public LogWriter getLogWriter() {
    String file = get("Logfile");
    if (logWriter == null && !StringUtil.isEmpty(file)) {
      logWriter = LogWriter.getLogger(file);
    }
    return logWriter;
  }

  /** Writes a progress step of the given category to the log, when there is one. */
  public void reportProgress(String category, String message) {
    LogWriter log = getLogWriter();
    if (log != null) {
      log.log(4, category, message);
    }
  }
}
