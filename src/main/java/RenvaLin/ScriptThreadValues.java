package RenvaLin;

import java.util.Hashtable;

/**
 * The named values of the script run on the current thread, which formatters read without a context
 * of their own ("file": the file of the script). The script engine sets them for the script it runs.
 */
public class ScriptThreadValues {
  private static final ThreadLocal<ScriptThreadValues> current = new ThreadLocal<ScriptThreadValues>() {
    @Override
    protected ScriptThreadValues initialValue() {
      return new ScriptThreadValues();
    }
  };

  private final Hashtable<String, String> values = new Hashtable<String, String>();

  /** The values of the current thread's script. */
  public static ScriptThreadValues getInstance() {
    return current.get();
  }

  /** The value of the name (any case), empty text when it is not set. */
  public String getString(String name) {
    String value = name == null ? null : values.get(name.toLowerCase());
    return value == null ? "" : value;
  }

  /** Sets the value of the name; null removes it. */
  public void set(String name, String value) {
    if (value == null) {
      values.remove(name.toLowerCase());
    } else {
      values.put(name.toLowerCase(), value);
    }
  }

  /** Forgets the values of the current thread's script (when it ends). */
  public static void clear() {
    current.remove();
  }
}
