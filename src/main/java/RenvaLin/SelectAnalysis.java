package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * What of a select its source can't run, part by part, as the checker of the source
 * (CapabilityChecker, after its analyze) judges each: the kind (the first part, in the order SQL
 * evaluates a select, that the source can't run), which chooses the rewriter (TableRewriter.create),
 * and the blockers of each kind (the joins, conditions and items the source can't run).
 */
class SelectAnalysis {
  /** Where an element stands in an expression: not in it, the expression itself, or inside it. */
  enum Nesting {
    NotNested,
    Same,
    Nested
  }

  private final AbstractBlockState select;
  private final CapabilityChecker checker;
  private final Capabilities capabilities;
  private final Hashtable<RewriteKind, List<Object>> blockers = new Hashtable<RewriteKind, List<Object>>();
  private RewriteKind kind;

  /**
   * @param select the select (or queries combined by UNION ...) to analyze
   * @param checker the checker of the source, its context set
   * @param capabilities the connection the select runs on (its function compiler)
   */
  public SelectAnalysis(AbstractBlockState select, CapabilityChecker checker, Capabilities capabilities) {
    this.select = select;
    this.checker = checker;
    this.capabilities = capabilities;
    analyze();
  }

  /** The first part of the select the source can't run, or null when it runs all of it. */
  public RewriteKind getKind() {
    return kind;
  }

  /** Whether the source runs the clause of the kind (OrderBy, Offset, Limit) as the select has it. */
  public boolean runs(RewriteKind k) {
    Formula f = select instanceof Formula ? (Formula) select : null;
    if (f == null) {
      return false;
    }
    if (k == RewriteKind.OrderBy && f.getOrderBy() != null) {
      for (Object item : f.getOrderBy()) {
        if (!checker.orderBySupported((OrderItem) item)) {
          return false;
        }
      }
    }
    if (k == RewriteKind.Offset && f.getOffset() > 0) {
      return checker.offsetSupported(f.getOffset());
    }
    if (k == RewriteKind.Limit && f.getLimit() >= 0) {
      return checker.limitSupported(f.getLimit());
    }
    return true;
  }

  /** The analysis of another select (a side of a UNION, a derived table) for the same source. */
  public SelectAnalysis analyze(AbstractBlockState other) {
    return new SelectAnalysis(other, checker, capabilities);
  }

  /** The select analyzed. */
  public Node getSelect() {
    return select;
  }

  public Capabilities getCapabilities() {
    return capabilities;
  }

  /** The parts of the kind the source can't run (JoinSpec, condition, item ...), or null when there are none. */
  public List<Object> getBlockers(RewriteKind k) {
    return blockers.get(k);
  }

  /** The expressions of a clause of the select (COLUMNS, CRITERIA conjuncts, GROUPBY, HAVING, ORDERBY); empty when it has none. */
  public List<Expression2> clauses(SqlClause clause) {
    List<Expression2> out = new ArrayList<Expression2>();
    if (!(select instanceof Formula)) {
      return out;
    }
    Formula f = (Formula) select;
    if (clause == SqlClause.COLUMNS) {
      for (Column c : f.getColumns()) {
        if (c.getExpression() != null) {
          out.add(c.getExpression());
        }
      }
    } else if (clause == SqlClause.CRITERIA) {
      out.addAll(ExpressionUtils.conjuncts(f.getCondition()));
    } else if (clause == SqlClause.GROUPBY && f.getGroupBy() != null) {
      out.addAll(f.getGroupBy());
    } else if (clause == SqlClause.HAVING && f.getHaving() instanceof Expression2) {
      out.add((Expression2) f.getHaving());
    } else if (clause == SqlClause.ORDERBY && f.getOrderBy() != null) {
      for (Object item : f.getOrderBy()) {
        out.add(((OrderItem) item).getExpression());
      }
    }
    return out;
  }

  /**
   * What a table of the select stands for when it is computed: the table-valued function it applies
   * (CROSS APPLY f(...)), compiled; null for a table the source reads.
   */
  public Object evaluate(QualifiedName table) throws Exception {
    if (table == null || table.getCrossApply() == null) {
      return null;
    }
    return capabilities.getCompiler(select).compile(table.getCrossApply().getFunction());
  }

  /** Where the element o stands in the expression e (not entering subqueries). */
  public static Nesting getNesting(ExpressionPart e, Object o) {
    if (e == null || o == null) {
      return Nesting.NotNested;
    }
    if (e == o) {
      return Nesting.Same;
    }
    if (!(e instanceof SubqueryExpression)) {
      for (Expression2 child : e.getChildren()) {
        if (getNesting(child, o) != Nesting.NotNested) {
          return Nesting.Nested;
        }
      }
    }
    return Nesting.NotNested;
  }

  private void block(RewriteKind k, Object part) {
    List<Object> list = blockers.get(k);
    if (list == null) {
      list = new ArrayList<Object>();
      blockers.put(k, list);
    }
    list.add(part);
  }

  private void analyze() {
    if (select instanceof SetOperation) {
      kind = RewriteKind.Union;
      return;
    }
    if (!(select instanceof Formula)) {
      kind = RewriteKind.Full;
      return;
    }
    Formula f = (Formula) select;
    if (f.getOperands().isEmpty()) {
      kind = RewriteKind.NoTableSelectListItem;
      return;
    }
    QualifiedName head = f.getOperands().get(0);
    if (!checker.columnSupported(head)) {
      kind = head.isDerived() ? RewriteKind.SubSelect : RewriteKind.Full;
      return;
    }
    for (int i = 1; i < f.getOperands().size(); i++) {
      QualifiedName t = f.getOperands().get(i);
      if (!checker.commaJoinAllowed || t.hasJoin() || !checker.columnSupported(t)) {
        // tables listed with commas that the source does not join: each is read whole and the engine joins them
        kind = RewriteKind.Full;
        return;
      }
    }
    for (QualifiedName n = head; n.hasJoin(); n = n.getJoin().getTable()) {
      JoinSpec j = n.getJoin();
      if (!checker.joinSupported(j) || !checker.columnSupported(j.getTable())) {
        block(RewriteKind.Join, j);
      } else {
        for (Expression2 c : ExpressionUtils.conjuncts(j.getCondition())) {
          if (!checker.expressionSupported(c)) {
            block(RewriteKind.Join, c);
          }
        }
      }
    }
    if (blockers.get(RewriteKind.Join) != null) {
      kind = RewriteKind.Join;
      return;
    }
    if (f.getCondition() != null) {
      for (Expression2 c : ExpressionUtils.conjuncts(f.getCondition())) {
        if (!checker.expressionSupported(c)) {
          block(RewriteKind.Where, c);
        }
      }
      if (blockers.get(RewriteKind.Where) != null
          || StringUtil.equalsIgnoreCase(CapabilityChecker.PARTIAL_LABEL, checker.criteria)) {
        // the source filters what it can; the engine checks the whole condition again
        kind = RewriteKind.Where;
        return;
      }
    }
    boolean grouped = f.getGroupBy() != null && !f.getGroupBy().isEmpty();
    for (Column c : f.getColumns()) {
      if (!checker.aggregateSupported(c)) {
        block(RewriteKind.SelectListItem, c);
      }
      grouped |= c instanceof FunctionCall && AggregateFunction.isAggregate(c.getName());
    }
    if (f.getGroupBy() != null) {
      for (Expression2 g : f.getGroupBy()) {
        if (!checker.groupBySupported(g)) {
          block(RewriteKind.Grouping, g);
        }
      }
    }
    if (blockers.get(RewriteKind.Grouping) != null || (grouped && blockers.get(RewriteKind.SelectListItem) != null)) {
      kind = RewriteKind.Grouping;
      return;
    }
    if (!checker.havingSupported(f.getHaving())) {
      block(RewriteKind.Having, f.getHaving());
      kind = RewriteKind.Having;
      return;
    }
    if (blockers.get(RewriteKind.SelectListItem) != null) {
      kind = RewriteKind.SelectListItem;
      return;
    }
    if (f.getOrderBy() != null) {
      for (Object item : f.getOrderBy()) {
        if (!checker.orderBySupported((OrderItem) item)) {
          block(RewriteKind.OrderBy, item);
        }
      }
      if (blockers.get(RewriteKind.OrderBy) != null) {
        kind = RewriteKind.OrderBy;
        return;
      }
    }
    if (f.getOffset() > 0 && !checker.offsetSupported(f.getOffset())) {
      kind = RewriteKind.Offset;
      return;
    }
    if (f.getLimit() >= 0 && !checker.limitSupported(f.getLimit())) {
      kind = RewriteKind.Limit;
    }
  }
}
