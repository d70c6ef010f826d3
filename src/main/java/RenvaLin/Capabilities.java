package RenvaLin;

/** What the engine asks of a connection: its capabilities and default catalog and schema. */
public interface Capabilities {
  boolean getBoolean(String name, boolean defaultValue);

  String getString(String name);

  /** The columns of a table of the source. */
  ColumnInfo[] listColumns(String catalog, String schema, String table) throws Exception;

  /** The names the connection knows tables by (the tables DefineTables defines): name to table or range. */
  default java.util.Map<String, String> getAliases() {
    java.util.Map<String, String> aliases = new java.util.LinkedHashMap<String, String>();
    Object defined = get("DefineTables");
    if (defined != null) {
      for (String item : StringUtil.split(defined.toString(), ',')) {
        int eq = item.indexOf('=');
        if (eq > 0) {
          aliases.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim().replace('!', '#'));
        }
      }
    }
    return aliases;
  }

  /**
   * The kind the connection reads columns as when their values decide nothing: text when types are
   * not detected (TypeDetectionScheme None), else unknown (the values decide).
   */
  default ColumnType getPrimaryType() {
    Object scheme = get("TypeDetectionScheme");
    return scheme != null && "none".equalsIgnoreCase(scheme.toString()) ? ColumnType.TEXT : ColumnType.UNKNOWN;
  }

  /** The kind the connection falls back to for values that are not of a column's kind: text. */
  default ColumnType getSecondaryType() {
    return ColumnType.TEXT;
  }

  /** A setting or capability of the connection by name, or null. */
  Object get(String name);

  String getDefaultCatalog();

  String getDefaultSchema();

  /** The options values written in statements are resolved with (text kept as written). */
  default Settings getResolverOptions() {
    Settings s = new Settings();
    s.trimValues = false;
    return s;
  }

  /** The options values read from the source are resolved with (text trimmed, case kept). */
  default Settings getSourceResolverOptions() {
    return new Settings();
  }

  /** What compiles the function calls of a statement of the connection. */
  default SourceFunctionCompiler getCompiler(Node statement) {
    return new SourceFunctionCompiler(this, statement);
  }

  /** Converts dates to the connection's date values. */
  default Converter getDateConverter() {
    return new Converter();
  }
}
