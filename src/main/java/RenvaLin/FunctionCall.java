package RenvaLin;

/**
 * A function call in a statement, such as RTF(Notes) or CONCAT(a, b): the function name, its
 * arguments as the statement gives them, and the alias it is selected under.
 */
class FunctionCall extends Expression2 implements Column, CallNode {
  private final String name;
  private final String alias;
  private final ColumnList<Expression2> arguments;

  public FunctionCall(String name, ColumnList<Expression2> arguments) {
    this(name, null, arguments);
  }

  public FunctionCall(String name, String alias, ColumnList<Expression2> arguments) {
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

  private boolean distinct;
  private ColumnList<Expression2> partitionBy;
  private ColumnList<OrderItem> windowOrder;

  /** Whether the call is an aggregate of the distinct values only: COUNT(DISTINCT x). */
  public boolean isDistinct() {
    return distinct;
  }

  public void setDistinct(boolean distinct) {
    this.distinct = distinct;
  }

  /** Whether the call is a window function: name(...) OVER (...). */
  public boolean isWindow() {
    return partitionBy != null;
  }

  /** The PARTITION BY and ORDER BY of OVER (...). */
  public void setWindow(ColumnList<Expression2> partitionBy, ColumnList<OrderItem> order) {
    this.partitionBy = partitionBy;
    this.windowOrder = order;
  }

  public ColumnList<Expression2> getPartitionBy() {
    return partitionBy;
  }

  public ColumnList<OrderItem> getWindowOrder() {
    return windowOrder;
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
    FunctionCall copy = new FunctionCall(name, alias, args);
    copy.setRecord(getRecord());
    copy.distinct = distinct;
    copy.partitionBy = partitionBy;
    copy.windowOrder = windowOrder;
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
    if (distinct) {
      sb.append("DISTINCT ");
    }
    for (int i = 0; i < arguments.size(); i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(arguments.get(i));
    }
    sb.append(')');
    if (partitionBy != null) {
      sb.append(" OVER (");
      if (partitionBy.size() > 0) {
        sb.append("PARTITION BY ").append(StatementNode.join(partitionBy));
      }
      if (windowOrder != null && windowOrder.size() > 0) {
        sb.append(partitionBy.size() > 0 ? " " : "").append("ORDER BY ").append(StatementNode.join(windowOrder));
      }
      sb.append(')');
    }
    return sb.toString();
  }
}
