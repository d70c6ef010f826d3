package RenvaLin;

/**
 * A parameter of a statement: its name (@name, or the position for ?), SQL type and value.
 */
public class Parameter {
  private final String name;
  private final int sqlType;
  private final Object value;

  public Parameter(String name, int sqlType, Object value) {
    this.name = name;
    this.sqlType = sqlType;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public int getSqlType() {
    return sqlType;
  }

  /** The value as text, or null. */
  public String getValue() {
    return value == null ? null : value.toString();
  }
}
