package RenvaLin;

/**
 * The value of a variable of a statement's scope (an @name parameter given by name): its name and
 * its typed value.
 */
public class VariableValue {
  private final String name;
  private TypedValue value;

  public VariableValue(String name, TypedValue value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public TypedValue getValue() {
    return value;
  }

  public void setValue(TypedValue value) {
    this.value = value;
  }
}
