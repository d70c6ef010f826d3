package RenvaLin;

/**
 * Rewrites a statement part by part: the tables of FROM pass through visitTable (clause TABLE),
 * the items of the select list through visitColumn (COLUMNS), and the expressions of WHERE and of
 * the joins (CRITERIA), GROUP BY, HAVING and ORDER BY through visitExpression, which by default
 * rewrites the parts of an expression (the column references among them through visitColumn) and
 * builds it again from them. A subclass overrides what it
 * changes and returns the new part (or the same one); the statement takes the parts returned.
 * Queries nested in the statement (derived tables, subqueries, the queries of a UNION) are
 * rewritten by the same visitor. rewrite tells whether anything changed.
 */
class ExpressionVisitor {
  /** The clause of the statement being rewritten. */
  protected SqlClause clause = SqlClause.NONE;
  private boolean changed;
  private Node current;

  /** Rewrites the statement in place; whether anything changed. */
  public boolean rewrite(ArgumentList statement) throws Exception {
    boolean before = changed;
    changed = false;
    if (statement != null && statement.getNode() != null) {
      rewriteNode(statement.getNode());
    }
    boolean result = changed;
    changed = before || changed;
    return result;
  }

  /** Rewrites the expressions of the list in place; whether any changed. */
  public boolean rewrite(ColumnList<Expression2> list) throws Exception {
    boolean any = false;
    for (int i = 0; list != null && i < list.size(); i++) {
      Expression2 e = list.get(i);
      Expression2 r = e == null ? null : visitPart(e);
      if (r != e) {
        list.set(i, r);
        any = true;
      }
    }
    changed |= any;
    return any;
  }

  /** The part rewritten (an expression through visitExpression). */
  protected ExpressionPart rewrite(ExpressionPart part) throws Exception {
    if (!(part instanceof Expression2)) {
      return part;
    }
    return mark(part, visitExpression((Expression2) part));
  }

  private <T> T mark(Object before, T after) {
    if (before != after) {
      changed = true;
    }
    return after;
  }

  /** Notes a change made in place. */
  protected void setChanged() {
    changed = true;
  }

  /** The statement being rewritten (the innermost query when queries are nested). */
  protected Node getStatement() {
    return current;
  }

  /** The table columns without a table name belong to: the first table of FROM of the statement, or null. */
  protected QualifiedName getDefaultTable() {
    return current == null ? null : current.getTableName();
  }

  /** Rewrites the parts of a statement in place. */
  @SuppressWarnings("unchecked")
  protected void rewriteNode(Node node) throws Exception {
    if (node == null) {
      return;
    }
    SqlClause outerClause = clause;
    Node outer = current;
    try {
      if (node instanceof SetOperation) {
        SetOperation b = (SetOperation) node;
        rewriteNode(b.getLeft());
        rewriteNode(b.getRight());
        rewriteOrderBy(b);
        return;
      }
      current = node;
      if (node instanceof Formula) {
        Formula f = (Formula) node;
        ColumnList<QualifiedName> tables = f.getOperands();
        for (int i = 0; tables != null && i < tables.size(); i++) {
          clause = SqlClause.TABLE;
          QualifiedName t = tables.get(i);
          QualifiedName r = mark(t, visitTable(t));
          if (r != t) {
            tables.set(i, r);
            if (i == 0) {
              f.setOperands(tables);
            }
          }
        }
      }
      ColumnList<Column> columns = node.getColumns();
      for (int i = 0; columns != null && i < columns.size(); i++) {
        clause = SqlClause.COLUMNS;
        Column c = columns.get(i);
        Column r = mark(c, visitColumn(c));
        if (r != c) {
          columns.set(i, r);
        }
      }
      if (node.getCondition() != null) {
        clause = SqlClause.CRITERIA;
        node.setCondition(rewrite(node.getCondition()));
      }
      if (node instanceof Formula) {
        Formula f = (Formula) node;
        if (f.getGroupBy() != null) {
          clause = SqlClause.GROUPBY;
          rewrite(f.getGroupBy());
        }
        if (f.getHaving() != null) {
          clause = SqlClause.HAVING;
          f.setHaving(rewrite(f.getHaving()));
        }
      }
      if (node instanceof AbstractBlockState) {
        rewriteOrderBy((AbstractBlockState) node);
      }
    } finally {
      clause = outerClause;
      current = outer;
    }
  }

  private void rewriteOrderBy(AbstractBlockState node) throws Exception {
    java.util.List<?> order = node.getOrderBy();
    for (int i = 0; order != null && i < order.size(); i++) {
      if (!(order.get(i) instanceof OrderItem)) {
        continue;
      }
      clause = SqlClause.ORDERBY;
      OrderItem item = (OrderItem) order.get(i);
      Expression2 e = item.getExpression();
      Expression2 r = e == null ? null : mark(e, visitPart(e));
      if (r != e) {
        @SuppressWarnings("unchecked")
        java.util.List<Object> items = (java.util.List<Object>) order;
        items.set(i, new OrderItem(r, item.getDirection(), item.getNulls(), item.getCollation()));
      }
    }
  }

  /** A table of FROM: a derived table's query and the joins that hang on it are rewritten. */
  protected QualifiedName visitTable(QualifiedName table) throws Exception {
    if (table == null) {
      return null;
    }
    if (table.getQuery() != null) {
      SqlClause c = clause;
      clause = SqlClause.NESTED_QUERY;
      rewriteNode(table.getQuery());
      clause = c;
    }
    if (table.hasJoin()) {
      JoinSpec j = table.getJoin();
      QualifiedName joined = visitTable(j.getTable());
      SqlClause c = clause;
      clause = SqlClause.CRITERIA;
      ExpressionPart on = rewrite(j.getCondition());
      clause = c;
      if (joined != j.getTable() || on != j.getCondition()) {
        JoinSpec r = new JoinSpec(j.getType(), joined, on);
        r.setJoinId(j.getJoinId());
        table.setJoin(r);
        changed = true;
      }
    }
    return table;
  }

  /** An item of the select list; one that is an expression goes through visitExpression. */
  protected Column visitColumn(Column column) throws Exception {
    if (!(column instanceof Expression2)) {
      return column;
    }
    Expression2 r = visitExpression((Expression2) column);
    if (r == column) {
      return column;
    }
    if (r instanceof Column) {
      return (Column) r;
    }
    return new ExpressionColumn(r, column.hasAlias() || !(column instanceof ColumnDef) ? column.getAlias() : null);
  }

  /** An expression: its parts rewritten and the expression built again from them when any changed. */
  protected Expression2 visitExpression(Expression2 e) throws Exception {
    if (e == null) {
      return null;
    }
    if (e instanceof SubqueryExpression) {
      SqlClause c = clause;
      clause = SqlClause.NESTED_QUERY;
      rewriteNode(((SubqueryExpression) e).getQuery());
      clause = c;
      return e;
    }
    if (e instanceof FunctionCall) {
      ColumnList<Expression2> args = ((FunctionCall) e).getArguments();
      for (int i = 0; i < args.size(); i++) {
        Expression2 a = args.get(i);
        Expression2 r = a == null ? null : visitPart(a);
        if (r != a) {
          args.set(i, r);
          changed = true;
        }
      }
      return e;
    }
    java.util.List<Expression2> children = e.getChildren();
    Expression2[] rewritten = new Expression2[children.size()];
    boolean any = false;
    for (int i = 0; i < rewritten.length; i++) {
      Expression2 child = children.get(i);
      rewritten[i] = child == null ? null : visitPart(child);
      any |= rewritten[i] != child;
    }
    return any ? mark(e, rebuild(e, rewritten)) : e;
  }

  /** A part of an expression: a column reference through visitColumn, others through visitExpression. */
  private Expression2 visitPart(Expression2 part) throws Exception {
    if (part instanceof ColumnDef) {
      Column r = visitColumn((Column) part);
      return r == null ? null : r instanceof Expression2 ? (Expression2) r : part;
    }
    return visitExpression(part);
  }

  /**
   * The expression built again with the parts given (in the order of getChildren); a function
   * call takes them in place.
   */
  static Expression2 rebuild(Expression2 e, Expression2[] parts) {
    if (e instanceof ComparisonExpr) {
      return new ComparisonExpr(parts[0], ((ComparisonExpr) e).getOperator(), parts[1]);
    }
    if (e instanceof LogicalExpr) {
      return new LogicalExpr(parts[0], ((LogicalExpr) e).getOperator(), parts[1]);
    }
    if (e instanceof NotExpr) {
      return new NotExpr(parts[0]);
    }
    if (e instanceof BetweenExpr) {
      return new BetweenExpr(parts[0], parts[1], parts[2], ((BetweenExpr) e).isNot());
    }
    if (e instanceof ArithmeticExpression) {
      return new ArithmeticExpression(parts[0], ((ArithmeticExpression) e).getOperator(), parts[1]);
    }
    if (e instanceof ListExpression) {
      return new ListExpression(parts);
    }
    if (e instanceof ExpressionColumn) {
      ExpressionColumn c = (ExpressionColumn) e;
      return new ExpressionColumn(parts[0], c.isAliased() ? c.getAlias() : null);
    }
    if (e instanceof FunctionCall) {
      ColumnList<Expression2> args = ((FunctionCall) e).getArguments();
      for (int i = 0; i < parts.length && i < args.size(); i++) {
        args.set(i, parts[i]);
      }
      return e;
    }
    return e;
  }
}
