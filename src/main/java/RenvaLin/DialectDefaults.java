package RenvaLin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The settings a BaseDialect starts from (ANSI SQL): names are lower case. */
public final class DialectDefaults {
  public static final DialectDefaults INSTANCE = new DialectDefaults();
  private final Map<String, String> defaults = new LinkedHashMap<String, String>();

  private DialectDefaults() {
    defaults.put("quoteformat", "\"%s\"");
    defaults.put("parametermarker", "?");
    defaults.put("supportslimitclause", "true");
    defaults.put("supportsbooleantype", "true");
    defaults.put("supportsautoincrement", "true");
    defaults.put("emptystringisnull", "false");
  }

  public Map<String, String> getDefaults() {
    return Collections.unmodifiableMap(defaults);
  }
}
