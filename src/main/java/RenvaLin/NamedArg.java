package RenvaLin;

/** An argument of a call given by name (NAME => value), as the engine passes settings to its own functions. */
class NamedArg extends Expression2 {
  private final String name;
  private Expression2 value;

  public NamedArg(String name, Expression2 value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public Expression2 getArgument() {
    return value;
  }

  @Override
  public boolean isConstant() {
    return value != null && value.isConstant();
  }

  @Override
  public TypedValue getValue() {
    return value.getValue();
  }

  @Override
  public java.util.List<Expression2> getChildren() {
    return java.util.Arrays.asList(value);
  }

  @Override
  public Object clone() {
    NamedArg copy = (NamedArg) super.clone();
    copy.value = value == null ? null : (Expression2) value.clone();
    return copy;
  }

  @Override
  public String toString() {
    return name + " => " + value;
  }
}
