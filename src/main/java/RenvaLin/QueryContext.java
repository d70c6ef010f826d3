package RenvaLin;

/**
 * A function call in a statement, such as RTF(Notes) or CONCAT(a, b): the function name, its
 * arguments as the statement gives them, and the alias it is selected under.
 */
class QueryContext extends Expression2 implements Column {
  private final String name;
  private final String alias;
  private final ColumnList<Expression2> arguments;

  public QueryContext(String name, ColumnList<Expression2> arguments) {
    this(name, null, arguments);
  }

  public QueryContext(String name, String alias, ColumnList<Expression2> arguments) {
    this.name = name;
    this.alias = alias;
    this.arguments = arguments == null ? new ColumnList<Expression2>() : arguments;
  }

  /** The function name as written. */
  public String getName() {
    return name;
  }

  /** The alias the call is selected under, or the function name when it has none. */
  public String getAlias() {
    return alias == null ? name : alias;
  }

  public ColumnList<Expression2> getArguments() {
    return arguments;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(name).append('(');
    for (int i = 0; i < arguments.size(); i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(arguments.get(i));
    }
    return sb.append(')').toString();
  }
}
