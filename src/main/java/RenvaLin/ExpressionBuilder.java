package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Builds the expressions the engine evaluates from the parse nodes of a statement: values and
 * parameters, column references, operators, conditions, subqueries, and function calls (CASE, CAST,
 * IIF, unary minus, POWER, SUM and the other aggregates, ROW_NUMBER, and the SQL functions of the
 * connection). Aggregates are allowed only where the builder collects them (the select list, HAVING
 * and ORDER BY of a query); a name the builder knows as an alias of the select list stands for that
 * item (ORDER BY, and HAVING for aggregated items).
 */
class ExpressionBuilder {
  private final List<AccumulatedValue> aggregates;
  private final List<FunctionCall> windows = new ArrayList<FunctionCall>();
  private Hashtable<String, Expression> aliases;
  private boolean inAggregate;

  /** A builder that allows no aggregates. */
  public ExpressionBuilder() {
    this(null);
  }

  /** A builder that adds the aggregates it meets to the list (null: aggregates are not allowed). */
  public ExpressionBuilder(List<AccumulatedValue> aggregates) {
    this.aggregates = aggregates;
  }

  /** The items of the select list by alias, which unqualified names resolve to first. */
  public void setAliases(Hashtable<String, Expression> aliases) {
    this.aliases = aliases;
  }

  /** The window functions met (ROW_NUMBER() OVER ...). */
  public List<FunctionCall> getWindows() {
    return windows;
  }

  /** The expression of a parse node (an Expression2) or of an item of a select list (a Column). */
  public Expression build(Object node) throws Exception {
    if (node == null) {
      return new ValueExpression(new FormulaValue2(ValueType.NULL, null));
    }
    if (node instanceof FormulaValue2) {
      return new ValueExpression((FormulaValue2) node);
    }
    if (node instanceof ExpressionColumn) {
      return build(((ExpressionColumn) node).getExpression());
    }
    if (node instanceof ColumnDef) {
      ColumnDef c = (ColumnDef) node;
      if (aliases != null && c.getTable() == null && aliases.containsKey(c.getName().toLowerCase())) {
        return aliases.get(c.getName().toLowerCase());
      }
      return new ColumnExpression(c);
    }
    if (node instanceof TableReference) {
      throw Messages.create("Formula", "{0} is allowed only in the select list and in COUNT(*).", new Object[] { node });
    }
    if (node instanceof ArithmeticExpression) {
      ArithmeticExpression a = (ArithmeticExpression) node;
      return new OperatorExpression(a, build(a.getLeft()), build(a.getRight()));
    }
    if (node instanceof ComparisonExpr) {
      ComparisonExpr c = (ComparisonExpr) node;
      Expression left = build(c.getLeft());
      if (c.getRight() instanceof ListExpression) {
        Expression2[] values = ((ListExpression) c.getRight()).getValues();
        Expression[] list = new Expression[values.length];
        for (int i = 0; i < values.length; i++) {
          list[i] = build(values[i]);
        }
        return new PredicateExpression(c, left, c.getOperator(), null, list);
      }
      return new PredicateExpression(c, left, c.getOperator(), build(c.getRight()), null);
    }
    if (node instanceof BetweenExpr) {
      BetweenExpr b = (BetweenExpr) node;
      return new PredicateExpression(b, build(b.getValueExpression()), build(b.getLow()), build(b.getHigh()));
    }
    if (node instanceof LogicalExpr) {
      LogicalExpr l = (LogicalExpr) node;
      return new ConditionExpression(l, build(l.getLeft()), build(l.getRight()));
    }
    if (node instanceof NotExpr) {
      return new NotExpression(null, asQuery(build(((NotExpr) node).getOperand())), null, false);
    }
    if (node instanceof SubqueryExpression) {
      return new SubqueryValue((SubqueryExpression) node);
    }
    if (node instanceof ListExpression) {
      throw Messages.create("Formula", "A list of values {0} is allowed only after IN.", new Object[] { node });
    }
    if (node instanceof FunctionCall) {
      return call((FunctionCall) node);
    }
    throw Messages.create("Formula", "The expression {0} is not supported.", new Object[] { node });
  }

  /** The expression as a query expression (a function call is wrapped). */
  static QueryExpression asQuery(final Expression e) {
    if (e instanceof QueryExpression) {
      return (QueryExpression) e;
    }
    return new ScalarExpression(null) {
      @Override
      public Object evaluate(EvalContext context, EvalRow row) throws Exception {
        return e.evaluate(context, row);
      }

      @Override
      public TypeInfo resolveType(EvalContext context) throws Exception {
        return e.resolveType(context);
      }

      @Override
      public String toString() {
        return String.valueOf(e);
      }
    };
  }

  private List<Expression> arguments(FunctionCall call) throws Exception {
    List<Expression> args = new ArrayList<Expression>();
    for (Expression2 a : call.getArguments()) {
      args.add(build(a));
    }
    return args;
  }

  private Expression call(FunctionCall call) throws Exception {
    String name = call.getName().toUpperCase();
    ColumnList<Expression2> a = call.getArguments();
    if (name.equals("NEGATE") && a.size() == 1) {
      return new NegateExpression(call, arguments(call));
    }
    if (name.equals("CAST") && a.size() == 2 && a.get(1) instanceof FormulaValue2) {
      List<Expression> args = new ArrayList<Expression>();
      args.add(build(a.get(0)));
      return new CastFunction(call, args, ((FormulaValue2) a.get(1)).getValue().asString("VARCHAR"));
    }
    if (name.equals("CASE") && a.size() >= 3) {
      Expression operand = a.get(0) == null ? null : build(a.get(0));
      List<WhenClause> whens = new ArrayList<WhenClause>();
      int i = 1;
      for (; i + 1 < a.size(); i += 2) {
        whens.add(new WhenClause(build(a.get(i)), build(a.get(i + 1))));
      }
      Expression elseValue = i < a.size() ? build(a.get(i)) : null;
      return new CaseExpression(call, operand, whens, elseValue);
    }
    if (name.equals("IIF") && a.size() == 3) {
      List<WhenClause> whens = new ArrayList<WhenClause>();
      whens.add(new WhenClause(build(a.get(0)), build(a.get(1))));
      return new CaseExpression(call, null, whens, build(a.get(2)));
    }
    if (AggregateFunction.isAggregate(name) && !call.isWindow()) {
      return aggregate(call, name);
    }
    if (name.equals("ROW_NUMBER")) {
      if (a.size() > 0) {
        throw Messages.create("Formula", "The function {0} takes no arguments.", new Object[] { call.getName() });
      }
      windows.add(call);
      return new RowNumberColumn2(call, new ArrayList<Expression>());
    }
    if (call.isWindow()) {
      throw Messages.create("Formula", "The window function {0} is not supported.", new Object[] { call.getName() });
    }
    if (call.isDistinct()) {
      throw Messages.create("Formula", "DISTINCT is allowed only in the arguments of aggregates ({0}).", new Object[] { call });
    }
    if (name.equals("POWER")) {
      return new PowerFunction(call, arguments(call));
    }
    if (name.equals("GREATEST")) {
      return new GreatestFunction2(call, arguments(call));
    }
    return new FunctionCallExpression(call, name, arguments(call));
  }

  private Expression aggregate(FunctionCall call, String name) throws Exception {
    if (aggregates == null) {
      throw Messages.create("Formula", "The aggregate {0} is not allowed in this clause.", new Object[] { call });
    }
    if (inAggregate) {
      throw Messages.create("Formula", "An aggregate may not contain another aggregate: {0}.", new Object[] { call });
    }
    ColumnList<Expression2> a = call.getArguments();
    boolean concat = name.equals("GROUP_CONCAT") || name.equals("STRING_AGG");
    if (a.size() < 1 || a.size() > (concat ? 2 : 1)) {
      throw Messages.create("Formula", "Wrong number of arguments for {0}.", new Object[] { call.getName() });
    }
    Expression argument = null;
    boolean star = a.get(0) instanceof TableReference;
    if (star && !(name.startsWith("COUNT") && !call.isDistinct())) {
      throw Messages.create("Formula", "{0} is allowed only in COUNT(*).", new Object[] { a.get(0) });
    }
    inAggregate = true;
    try {
      if (!star) {
        argument = build(a.get(0));
      }
      Expression separator = a.size() > 1 ? build(a.get(1)) : null;
      AccumulatedValue slot = new AccumulatedValue(call, AggregateFunction.create(name), argument, separator,
          aggregates.size());
      aggregates.add(slot);
      List<Expression> args = new ArrayList<Expression>();
      args.add(slot);
      if (name.equals("SUM")) {
        return new SumFunction(call, args);
      }
      return new FunctionCallExpression(call, name, args);
    } finally {
      inAggregate = false;
    }
  }
}
