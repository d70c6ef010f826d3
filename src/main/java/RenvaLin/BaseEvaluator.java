package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Transforms the expressions of a statement clause by clause: the select list (COLUMNS), WHERE
 * (CRITERIA), GROUP BY, HAVING and ORDER BY, each expression rebuilt from its transformed parts.
 * Subclasses replace what they transform (transform(Expression2), transform(Column)); clause says
 * which clause is being transformed and nested the clauses entered inside it (a subquery).
 */
abstract class BaseEvaluator {
  /** A clause entered inside another. */
  static final class Entry {
    final SqlClause clause;

    Entry(SqlClause clause) {
      this.clause = clause;
    }
  }

  /** The clause being transformed. */
  protected SqlClause clause = SqlClause.NONE;
  /** The clauses entered inside the current one. */
  protected final Stack<Entry> nested = new Stack<Entry>();
  /** The statement being transformed, whose parameters the expressions read. */
  protected Node parameters;

  /** Whether the column is or holds a call of an aggregate function. */
  static boolean hasAggregate(Object e) {
    if (e instanceof FunctionCall && AggregateFunction.isAggregate(((FunctionCall) e).getName())) {
      return true;
    }
    if (e instanceof ExpressionPart && !(e instanceof SubqueryExpression)) {
      for (Expression2 child : ((ExpressionPart) e).getChildren()) {
        if (hasAggregate(child)) {
          return true;
        }
      }
    }
    return false;
  }

  /** Transforms the clauses of the statement in place; gives the statement. */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public Node transform(Node statement) throws Exception {
    Node previous = parameters;
    SqlClause before = clause;
    parameters = statement;
    try {
      if (statement instanceof SetOperation) {
        transform(((SetOperation) statement).getLeft());
        transform(((SetOperation) statement).getRight());
        return statement;
      }
      ColumnList<Column> columns = statement.getColumns();
      if (columns != null) {
        clause = SqlClause.COLUMNS;
        for (int i = 0; i < columns.size(); i++) {
          columns.set(i, transform(columns.get(i)));
        }
      }
      if (statement.getCondition() instanceof Expression2) {
        clause = SqlClause.CRITERIA;
        statement.setCondition(transform((Expression2) statement.getCondition()));
      }
      if (statement instanceof Formula) {
        Formula f = (Formula) statement;
        if (f.getGroupBy() != null) {
          clause = SqlClause.GROUPBY;
          for (int i = 0; i < f.getGroupBy().size(); i++) {
            f.getGroupBy().set(i, transform(f.getGroupBy().get(i)));
          }
        }
        if (f.getHaving() instanceof Expression2) {
          clause = SqlClause.HAVING;
          f.setHaving(transform((Expression2) f.getHaving()));
        }
      }
      if (statement instanceof AbstractBlockState && ((AbstractBlockState) statement).getOrderBy() != null) {
        clause = SqlClause.ORDERBY;
        ColumnList order = ((AbstractBlockState) statement).getOrderBy();
        for (int i = 0; i < order.size(); i++) {
          if (order.get(i) instanceof OrderItem) {
            OrderItem o = (OrderItem) order.get(i);
            order.set(i, new OrderItem(transform(o.getExpression()), o.getDirection(), o.getNulls(), o.getCollation()));
          }
        }
      }
      return statement;
    } finally {
      clause = before;
      parameters = previous;
    }
  }

  /** Transforms one expression as one of the clause. */
  public Expression2 transform(SqlClause in, Expression2 e) throws Exception {
    SqlClause before = clause;
    clause = in;
    try {
      return transform(e);
    } finally {
      clause = before;
    }
  }

  /** An item of the select list transformed: its expression, the item kept where it is an expression. */
  protected Column transform(Column column) throws Exception {
    if (column instanceof ColumnDef || column instanceof TableReference || !(column instanceof Expression2)) {
      return column;
    }
    Expression2 e = transform((Expression2) column);
    if (e instanceof Column) {
      return (Column) e;
    }
    return new ExpressionColumn(e, column.getAlias());
  }

  /** An expression rebuilt from its transformed parts (a column reference transformed as a column). */
  protected Expression2 transform(Expression2 node) throws Exception {
    if (node == null) {
      return null;
    }
    if (node instanceof ColumnDef) {
      Column c = transform((Column) node);
      return c instanceof Expression2 ? (Expression2) c : node;
    }
    if (node instanceof ComparisonExpr) {
      ComparisonExpr c = (ComparisonExpr) node;
      return new ComparisonExpr(transform(c.getLeft()), c.getOperator(), transform(c.getRight()));
    }
    if (node instanceof LogicalExpr) {
      LogicalExpr l = (LogicalExpr) node;
      return new LogicalExpr(transform(l.getLeft()), l.getOperator(), transform(l.getRight()));
    }
    if (node instanceof NotExpr) {
      return new NotExpr(transform(((NotExpr) node).getOperand()));
    }
    if (node instanceof BetweenExpr) {
      BetweenExpr b = (BetweenExpr) node;
      return new BetweenExpr(transform(b.getValueExpression()), transform(b.getLow()), transform(b.getHigh()), b.isNot());
    }
    if (node instanceof ArithmeticExpression) {
      ArithmeticExpression a = (ArithmeticExpression) node;
      return new ArithmeticExpression(transform(a.getLeft()), a.getOperator(), transform(a.getRight()));
    }
    if (node instanceof ListExpression) {
      Expression2[] values = ((ListExpression) node).getValues();
      Expression2[] copy = new Expression2[values.length];
      for (int i = 0; i < values.length; i++) {
        copy[i] = transform(values[i]);
      }
      return new ListExpression(copy);
    }
    if (node instanceof ExpressionColumn) {
      ExpressionColumn e = (ExpressionColumn) node;
      return new ExpressionColumn(transform(e.getExpression()), e.isAliased() ? e.getAlias() : null);
    }
    if (node instanceof FunctionCall) {
      FunctionCall q = (FunctionCall) node;
      ColumnList<Expression2> args = new ColumnList<Expression2>();
      for (Expression2 a : q.getArguments()) {
        args.add(a instanceof TableReference ? a : transform(a));
      }
      FunctionCall copy = new FunctionCall(q.getName(), q.hasAlias() ? q.getAlias() : null, args);
      copy.setDistinct(q.isDistinct());
      if (q.isWindow()) {
        copy.setWindow(q.getPartitionBy(), q.getWindowOrder());
      }
      return copy;
    }
    if (node instanceof SubqueryExpression) {
      nested.push(new Entry(SqlClause.NESTED_QUERY));
      try {
        transform(((SubqueryExpression) node).getQuery());
      } finally {
        nested.pop();
      }
      return node;
    }
    return node;
  }

  /** The expressions of a list transformed. */
  protected List<Expression2> transformAll(List<Expression2> list) throws Exception {
    List<Expression2> out = new ArrayList<Expression2>();
    for (Expression2 e : list) {
      out.add(transform(e));
    }
    return out;
  }
}
