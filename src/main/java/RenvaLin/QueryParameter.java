package RenvaLin;

/** A named parameter of a query string or a parameterized statement, with its value and SQL type. */
public class QueryParameter {
  private final String name;
  private int type;
  private boolean typed = true;
  private final Object value;

  public QueryParameter(String name, Object value) {
    this(name, 12, value);
    this.typed = false;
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

  /** Whether the SQL type was given or set (false: the value was given without one and is taken as VARCHAR). */
  public boolean hasType() {
    return typed;
  }

  /** Gives the value the SQL type the statement implies for it (ParameterDescription). */
  public void setType(int type) {
    this.type = type;
    this.typed = true;
  }
}
