package RenvaLin;

/**
 * An option of a statement's WITH clause: its name and the expression of its value.
 */
public class StatementOption implements Cloneable {
  private final String name;
  private final Expression2 value;

  public StatementOption(String name, Expression2 value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public Expression2 getValue() {
    return value;
  }

  @Override
  public String toString() {
    return NameResolver2.quote(name) + " = " + value;
  }
}
