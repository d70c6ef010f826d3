package RenvaLin;

/** Names of features that can be switched off. */
public class FeatureKeys {
  public static final String DIGEST = "digest";
  /** Script classes that ClassFinder loads: operations, formatters (item and feed formatters too), compiled scripts. */
  public static final String OPERATIONS = "operations";
  public static final String FORMATTERS = "formatters";
  public static final String COMPILED_SCRIPTS = "compiledscripts";
}
