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
  public java.util.List<Expression2> getChildren() {
    return new java.util.ArrayList<Expression2>(arguments);
  }

  @Override
  public Object clone() {
    ColumnList<Expression2> args = new ColumnList<Expression2>();
    for (Expression2 a : arguments) {
      args.add(a == null ? null : (Expression2) a.clone());
    }
    QueryContext copy = new QueryContext(name, alias, args);
    copy.setRecord(getRecord());
    return copy;
  }

  /**
   * The call as SQL. The parser gives three constructs as calls, which are written back in
   * their own syntax: unary minus NEGATE(x) as -x, CAST(x, 'type') as CAST(x AS type), and
   * CASE(operand or null, when, then, ..., [else]) as CASE [operand] WHEN ... THEN ... [ELSE ...] END.
   */
  @Override
  public String toString() {
    if ("NEGATE".equalsIgnoreCase(name) && arguments.size() == 1) {
      Expression2 x = arguments.get(0);
      String text = x instanceof ArithmeticExpression ? "(" + x + ")" : operand(x);
      return "-" + (text.startsWith("-") ? "(" + text + ")" : text);
    }
    if ("CAST".equalsIgnoreCase(name) && arguments.size() == 2 && arguments.get(1) instanceof FormulaValue2
        && !((FormulaValue2) arguments.get(1)).isParameter()) {
      return "CAST(" + arguments.get(0) + " AS " + ((FormulaValue2) arguments.get(1)).getValue().asString("") + ")";
    }
    if ("CASE".equalsIgnoreCase(name) && arguments.size() >= 3) {
      StringBuilder sb = new StringBuilder("CASE");
      if (arguments.get(0) != null) {
        sb.append(' ').append(arguments.get(0));
      }
      int i = 1;
      for (; i + 1 < arguments.size(); i += 2) {
        sb.append(" WHEN ").append(arguments.get(i)).append(" THEN ").append(arguments.get(i + 1));
      }
      if (i < arguments.size()) {
        sb.append(" ELSE ").append(arguments.get(i));
      }
      return sb.append(" END").toString();
    }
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
