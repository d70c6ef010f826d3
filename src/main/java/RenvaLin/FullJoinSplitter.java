package RenvaLin;

import java.util.List;

/**
 * Looks for all FULL joins, and replaces them with a Union of a LEFT and a 
 * RIGHT join with the other table.
 */
final class FullJoinSplitter extends Walker
{
	private int counter;
	
	public FullJoinSplitter(Walker parent, List<Exception> errors)
	{
		super(parent, errors);
		counter = 0;
	}

	@Override
	public void visit(Node node, Context2 context) throws Exception
	{
		if (node instanceof BinaryExpression)
		{
			visit(((BinaryExpression) node).getLeft(), 
					context);
			visit(((BinaryExpression) node).getRight(), 
					context);
			return;
		}
		Formula formula = (Formula)node;
		if (formula.getSource() == null)
			return;
		formula.accept(new ColumnVisitor(this, errors, context));
		if (formula.getSource().hasJoins() && formula.getSource().getJoinInfo().getKind() == JoinKind.FULL)
		{
			// this is full join of a base with join list
			ColumnList joins = formula.getJoins();
			QualifiedName leftChild = copyWithJoins(formula.getSource(), joins, JoinKind.LEFT);
			QualifiedName rightChild = copyWithJoins(formula.getSource(), joins, JoinKind.RIGHT);

			BinaryExpression union = new BinaryExpression(
					copyWithSource(leftChild, formula), node.getParent());
			union.setOperator(SetOperator.UNION);
			union.setRight(copyWithSource(rightChild, formula));
			QualifiedName left = new QualifiedName(union, "q" + counter++);
			Marker marker = new Marker(new QualifiedName(left.getName()));
			ColumnList columns = new ColumnList();
			columns.add(marker);
			formula.setColumns(columns);
			formula.setSource(left);
			formula.setWhere((ExpressionPart) null);
			formula.setGroupBy(new ColumnList<Expression2>(), false);
			formula.setHaving((ExpressionPart) null);
			formula.setOrderBy(new ColumnList<SortSpec>());
			formula.setLimit((Expression2) null);
			formula.setOffset((Expression2) null);
		}
	}
	
	private QualifiedName copyWithJoins(QualifiedName base, ColumnList<JoinSpec> joins, 
			JoinKind kind)
	{
		QualifiedName r = new QualifiedName(base.getDatabase(), base.getSchema(), base.getName(), null, base.getAlias(), base.getColumnAliases(), 
				base.getHints(), base.getLine(), base.getColumn());
		for (JoinSpec join: joins)
			r = JoinBuilder.addJoin(r, join.getTarget(), kind, join.getCondition(),
					join.getUsing(), join.getAlias());
		return r;
	}
	
	private Formula copyWithSource(QualifiedName qname, Formula t)
	{
		Formula result = new Formula(null);
		result.setColumns(t.getColumns());
		result.setSource(qname);
		result.setWhere(t.getWhere());
		result.setGroupBy(t.getGroupBy(), t.isGroupByAll());
		result.setHaving(t.getHaving());
		result.setLimit(t.getLimit());
		result.setOffset(t.getOffset());
		result.setOrderBy(t.getOrderBy());
		return result;
	}
}
