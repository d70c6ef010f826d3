package RenvaLin;

import java.util.Hashtable;

/**
 * The variables a statement is bound with (@name values), by name without the @, any case. The
 * DEFAULT map starts empty; create gives a new map of a kind.
 */
class VariableMap {
  public static final int DEFAULT = 0;

  private final int kind;
  private final Hashtable<String, VariableValue> variables = new Hashtable<String, VariableValue>();

  private VariableMap(int kind) {
    this.kind = kind;
  }

  public static VariableMap create(int kind) {
    return new VariableMap(kind);
  }

  public int getKind() {
    return kind;
  }

  private static String key(String name) {
    String n = name == null ? "" : name.trim();
    return (n.startsWith("@") ? n.substring(1) : n).toLowerCase();
  }

  public void put(String name, Object value) {
    variables.put(key(name), new VariableValue(name, TypedValueConverter.toValue(value)));
  }

  public VariableValue get(String name) {
    return variables.get(key(name));
  }
}
