/*
 * Walks query trees and rewrites each FULL join into a UNION of the same query run once with LEFT
 * and once with RIGHT joins. The union becomes a derived table named q0, q1 and so on, and the
 * outer query is reduced to reading all of it. Set operations are walked through both sides, and
 * queries without a table are left alone.
 */
package RenvaLin;

import java.util.List;

/**
 * Looks for all FULL joins, and replaces them with a Union of a LEFT and a 
 * RIGHT join with the other table.
 */
final class FullJoinSplitter extends Walker
{
	/**
	 * Increments with each rewrite, so derived table names stay distinct across every node this
	 * walker visits.
	 */
	private int counter;
	
	public FullJoinSplitter(Walker parent, List<Exception> errors)
	{
		super(parent, errors);
		counter = 0;
	}

	@Override
	public void visit(Node node, Context2 context) throws Exception
	{
		if (node instanceof SetOperation)
		{
			visit(((SetOperation) node).getLeft(), 
					context);
			visit(((SetOperation) node).getRight(), 
					context);
			return;
		}
		Formula formula = (Formula)node;
		if (formula.getTableName() == null)
			return;
		// Columns are visited before any rewrite, so both union branches are built from the
		// already visited query.
		formula.accept(new ColumnVisitor(this, errors, context));
		if (formula.getTableName().hasJoin() && formula.getTableName().getJoin().getType() == JoinKind.FULL)
		{
			// this is full join of a base with join list
			ColumnList joins = formula.getJoins();
			QualifiedName leftChild = copyWithJoins(formula.getTableName(), joins, JoinKind.LEFT);
			QualifiedName rightChild = copyWithJoins(formula.getTableName(), joins, JoinKind.RIGHT);

			// Each branch keeps the columns, condition, grouping, having, limit, offset and order
			// of the original query.
			SetOperation union = new SetOperation(
					copyWithSource(leftChild, formula), "UNION", false,
					copyWithSource(rightChild, formula));
			QualifiedName left = new QualifiedName(union, "q" + counter++);
			// The outer query now selects through one reference to the derived table and drops its
			// own filters, grouping, order, limit and offset, as the branches already apply them.
			TableReference marker = new TableReference(new QualifiedName(left.getTable()));
			ColumnList columns = new ColumnList();
			columns.add(marker);
			formula.setColumns(columns);
			formula.setTableName(left);
			formula.setCondition((ExpressionPart) null);
			formula.setGroupBy(null);
			formula.setHaving((ExpressionPart) null);
			formula.setOrderBy(null);
			formula.setLimit(-1);
			formula.setOffset(-1);
		}
	}
	
	/**
	 * Renaming with the same catalog, schema and table gives a new name, whose join is cleared and
	 * then rebuilt from the join list, with every join given the one kind passed in.
	 */
	private QualifiedName copyWithJoins(QualifiedName base, ColumnList<JoinSpec> joins, 
			JoinKind kind)
	{
		QualifiedName r = base.rename(base.getCatalog(), base.getSchema(), base.getTable());
		r.setJoin(null);
		for (JoinSpec join: joins)
			r = JoinBuilder.addJoin(r, join.getTable(), kind, join.getCondition());
		return r;
	}
	
	private Formula copyWithSource(QualifiedName qname, Formula t)
	{
		Formula result = new Formula(null);
		result.setColumns(t.getColumns());
		result.setTableName(qname);
		result.setCondition(t.getCondition());
		result.setGroupBy(t.getGroupBy());
		result.setHaving(t.getHaving());
		result.setLimit(t.getLimit());
		result.setOffset(t.getOffset());
		result.setOrderBy(t.getOrderBy());
		return result;
	}
}
