/*
 * A NOT operator over one query expression. A null operand stays null, an operand that compares
 * equal to TRUE becomes FALSE, and every other value becomes TRUE. The optional join condition
 * supplies the join spec and join column name and enables pushdown. setContext must run before
 * evaluation because it stores the context used for that comparison.
 */
package RenvaLin;

/**
 * The expression returned by a negation expression.
 */
public class NotExpression extends UnaryExpression implements BooleanExpression, QueryExpression
{
	private boolean allowNull;
	private DataSourceBase dataSource;
	private JoinSpec condition;
	private Context context;

	/**
	 * Constructor.
	 */
	public NotExpression(DataSourceBase dataSource, QueryExpression expr, JoinSpec condition2, boolean allowNull)
	{
		super("NOT", expr);
		this.allowNull = allowNull;
		setDataSource(dataSource);
		this.dataSource = dataSource;
		this.condition = condition2;
	}

	/* (non-Javadoc)
	 * @see RenvaLin.QueryExpression#getJoinSpec()
	 */
	@Override
	public JoinSpec getJoinSpec()
	{
		return condition;
	}

	@Override
	public void setContext(Context cx) throws Exception
	{
		super.setContext(cx);
		context = cx;
		// The result takes the operand's data type whenever an operand is present.
		QueryExpression expr = getOperand();
		if (expr != null)
			setDataType(expr.getDataType());
	}

	@Override
	protected Evaluator evaluateOperand(Evaluator lhs)
	{
		if (lhs.isNull())
			return BooleanValues.NULL;
		else
		{
			int compValue = lhs.compare(BooleanValues.TRUE, context);
			if (compValue == 0)
				return BooleanValues.FALSE;
			else
				return BooleanValues.TRUE;
		}
	}

	@Override
	protected Evaluator evaluateValue(Evaluator lhs)
	{
		return evaluateOperand(lhs);
	}

	/* (non-Javadoc)
	 * @see RenvaLin.QueryExpression#comparesAsLeftDeep()
	 */
	@Override
	public boolean comparesAsLeftDeep()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see RenvaLin.QueryExpression#allowNull()
	 */
	@Override
	public boolean allowNull()
	{
		// Null is allowed if either the base expression or the constructor flag allows it.
		return super.allowNull() || allowNull;
	}

	/* (non-Javadoc)
	 * @see RenvaLin.QueryExpression#opsAllowPushdown()
	 */
	@Override
	public boolean opsAllowPushdown()
	{
		// Having a join condition is enough to allow pushdown, whatever the base class decides.
		return condition != null || super.opsAllowPushdown();
	}

	/* (non-Javadoc)
	 * @see RenvaLin.QueryExpression#getJoinColumnName()
	 */
	@Override
	public String getJoinColumnName()
	{
		// Gives null when there is no condition, or when the condition has no column.
		return condition == null ? null : (condition.getColumn() == null ? null : condition.getColumn().getName());
	}
}
