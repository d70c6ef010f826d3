package RenvaLin;

import java.util.Hashtable;
import java.util.Map;

/**
 * A dialect whose behaviour is a table of settings (quoteformat, parametermarker,
 * supportslimitclause, supportsbooleantype, supportsautoincrement, emptystringisnull), taken
 * from the dialect it is made from and the defaults applied (DialectDefaults).
 */
public class BaseDialect extends SqlDialect {
  protected final Hashtable<String, String> settings = new Hashtable<String, String>();

  /** A dialect with the settings of the parent (null: none yet). */
  public BaseDialect(BaseDialect parent) {
    if (parent != null) {
      settings.putAll(parent.settings);
    }
  }

  /** Sets the settings that are not set yet. */
  public void applyDefaults(Map<String, String> defaults) {
    for (Map.Entry<String, String> e : defaults.entrySet()) {
      if (!settings.containsKey(e.getKey().toLowerCase())) {
        settings.put(e.getKey().toLowerCase(), e.getValue());
      }
    }
  }

  public String getSetting(String name) {
    return settings.get(name.toLowerCase());
  }

  public void setSetting(String name, String value) {
    settings.put(name.toLowerCase(), value);
  }

  private boolean flag(String name) {
    return StringUtil.toBoolean(getSetting(name), false);
  }

  @Override
  public String getName() {
    return "Base";
  }

  @Override
  public String getQuoteFormat() {
    String f = getSetting("quoteformat");
    return f == null ? super.getQuoteFormat() : f;
  }

  @Override
  public String getParameterMarker() {
    String m = getSetting("parametermarker");
    return m == null ? super.getParameterMarker() : m;
  }

  @Override
  public void setParameterMarker(String marker) {
    setSetting("parametermarker", marker);
  }

  @Override
  public boolean supportsLimitClause() {
    return flag("supportslimitclause");
  }

  @Override
  public boolean supportsBooleanType() {
    return flag("supportsbooleantype");
  }

  @Override
  public boolean supportsAutoIncrement() {
    return flag("supportsautoincrement");
  }

  @Override
  public boolean treatsEmptyStringAsNull() {
    return flag("emptystringisnull");
  }

  @Override
  public BaseDialect copy() {
    return new BaseDialect(this);
  }
}
