package RenvaLin;

/** A named parameter of a query string or a parameterized statement, with its value and SQL type. */
public class QueryParameter {
  private final String name;
  private final int type;
  private final Object value;

  public QueryParameter(String name, Object value) {
    this(name, 12, value);
  }

  public QueryParameter(String name, int type, Object value) {
    this.name = name;
    this.type = type;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  /** The java.sql.Types code of the value (12 = VARCHAR). */
  public int getType() {
    return type;
  }

  public Object getValue() {
    return value;
  }
}
