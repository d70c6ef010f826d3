/*
 * Plans set operations such as UNION. buildUnion first checks that both sides project the same
 * number of columns. It then builds a Marker plan from the first filter and processes each
 * collected cell context against it. createPlan returns that same marker, or a bare one when
 * buildUnion has not run yet. copyOptions takes the operator and mode from the SetOperation node.
 * Names fall back to the right side's table, and child filters pass through unchanged.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.Iterator;

public class UnionQuery extends QueryPlanner
{
  private Column currentPlan;

  UnionQuery(Context ctx, FormulaEvaluationContext formulas, Node node, ContextProvider<Context> provider)
  {
    super(ctx, formulas, node, provider);
  }

  @Override
  protected void buildUnion(ColumnList<Column> expressions, ArrayList<QualifiedName> filters) throws Exception
  {
    SetOperation parent = (SetOperation)this.getNode();
    ColumnList left = parent.getLeft().getColumns();
    ColumnList right = parent.getRight().getColumns();
    // The count check is skipped when either side has no column list.
    if (left != null && right != null && left.size() != right.size())
    {
      throw new Exception(
        "Queries combined using a UNION operator must have an equal number of expressions in their target lists");
    }
    // filters must be non-empty; only the first entry anchors the plan, though the whole list goes
    // to collectContexts and processContext.
    QualifiedName filter = filters.get(0);

    Marker plan = new Marker(filter);
    // Stored so that createPlan hands back this same marker.
    currentPlan = plan;
    QueryPlanner.Anchor anchor = new QueryPlanner.Anchor(0, plan.getInfo(), filter);
    Iterator it = collectContexts(anchor, null, null, false, filters).iterator();
    while (it.hasNext())
    {
      CellContext context = (CellContext)it.next();
      processContext(context, filters);
    }
  }

  @Override
  protected QualifiedName resolveName(Node node)
  {
    QualifiedName name = super.resolveName(node);
    // When the base planner finds no name, the table name of the right-hand side is used.
    if (name == null)
    {
      SetOperation parent = (SetOperation)node;
      name = parent.getRight().getTableName();
    }
    return name;
  }

  @Override
  protected ColumnList<Expression2> createExpressions(Node node) throws Exception
  {
    return null;
  }

  @Override
  protected ColumnList<Expression> resolveExpressions(Node node) throws Exception
  {
    SetOperation parent = (SetOperation)node;
    return parent.getExpressions();
  }

  @Override
  protected void prepareUnion(Node node, ArrayList<QualifiedName> contexts) throws Exception
  {
  }

  @Override
  protected ColumnList<Column> createPlan(Node node) throws Exception
  {
    ColumnList plans = new ColumnList();
    if (currentPlan == null)
    {
      // Without an earlier buildUnion, a plain Marker is made and kept for later calls.
      currentPlan = new Marker();
    }
    plans.add(currentPlan);
    return plans;
  }

  @Override
  protected QualifiedName passThrough(Node node, QualifiedName childFilter)
  {
    return childFilter;
  }

  @Override
  protected void finishUnion(ArrayList<QualifiedName> filters)
  {
  }

  @Override
  protected void copyOptions(Node node, Options options) throws Exception
  {
    SetOperation parent = (SetOperation)node;
    options.setOperator(parent.getOperator());
    options.setMode(parent.getMode());
  }
}
