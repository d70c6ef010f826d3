/*
 * Static tests on parsed query expressions and qualified names. The contains checks walk a
 * function call's argument tree recursively and stop at the first aggregate or reference function,
 * and the any variants apply them to each column of a list. isScalarAggregateQuery sorts a block
 * state's columns into scalar and non-scalar. The join checks follow a name's qualifier chain and
 * join chain, using deepestAlias and deepestProjection to pick the names whose keys must match a
 * join's condition.
 */
package RenvaLin;

class ExpressionChecks
{
	public static boolean anyContainsAggregate(ColumnList<Column> cols)
	{
		boolean rtn = false;
		for(Column col : cols)
		{
			if(ExpressionChecks.containsAggregate((Expression2) col))
			{
				rtn = true;
				break;
			}
		}
		return rtn;
	}

	/**
	 * Only FunctionCall nodes are inspected, so any other expression yields false. A call whose
	 * own name is an aggregate returns true without scanning its arguments; otherwise the
	 * arguments are searched, so UPPER(MAX(x)) is true through recursion.
	 */
	public static boolean containsAggregate(Expression2 col)
	{
		boolean rtn = false;
		if(col instanceof FunctionCall)
		{
			FunctionCall ql = (FunctionCall) col;
			ColumnList args = ql.getArguments();
			if(SqlNameRules.isAggregateFunction(ql.getName()))
			{
				rtn = true;
			}
			else
			{
				for(Object ql1 : args)
				{
					if(ExpressionChecks.containsAggregate((Expression2) ql1))
					{
						rtn = true;
						break;
					}
				}
			}
		}
		return rtn;
	}

	public static boolean anyContainsReference(ColumnList<Column> cols)
	{
		boolean rtn = false;
		for(Column col : cols)
		{
			if(ExpressionChecks.containsReference((Expression2) col))
			{
				rtn = true;
				break;
			}
		}
		return rtn;
	}

	/**
	 * Same walk as containsAggregate, but names are tested with isReferenceFunction.
	 */
	public static boolean containsReference(Expression2 col)
	{
		boolean rtn = false;
		if(col instanceof FunctionCall)
		{
			FunctionCall ql = (FunctionCall) col;
			ColumnList args = ql.getArguments();
			if(SqlNameRules.isReferenceFunction(ql.getName()))
			{
				rtn = true;
			}
			else
			{
				for(Object ql1 : args)
				{
					if(ExpressionChecks.containsReference((Expression2) ql1))
					{
						rtn = true;
						break;
					}
				}
			}
		}
		return rtn;
	}

	protected static boolean isJoinQuery(AbstractBlockState state)
	{
		boolean rtn = false;
		// Any other state type, or a formula with zero or one operand, is not a join.
		if(state instanceof Formula)
		{
			// this is a join if there are 2 or more operands
			// in a formula
			Formula f = (Formula) state;
			if(f.getOperands().size() > 1)
			{
				rtn = true;
			}
		}
		return rtn;
	}

	protected static boolean isScalarAggregateQuery(AbstractBlockState state)
	{
		// A state with nested blocks is never treated as a scalar aggregate.
		if(state.getBlockList().size() > 0)
		{
			return false;
		}

		boolean saw_scalar = false;
		boolean saw_nonscalar = false;
		for(Column col : state.getColumns())
		{
			if(col instanceof FunctionCall)
			{
				FunctionCall qc = (FunctionCall) col;

				String fname = qc.getName();

				// SUM, COUNT and COUNT_BIG end the check at once with false, whatever the other
				// columns hold. Names are normalized before the case-insensitive compare.
				if(StringUtil.equalsIgnoreCase("SUM", StringUtil.normalize(fname)))
				{
					return false;
				}
				else if(StringUtil.equalsIgnoreCase("COUNT", StringUtil.normalize(fname)))
				{
					return false;
				}
				else if(StringUtil.equalsIgnoreCase("COUNT_BIG", StringUtil.normalize(fname)))
				{
					return false;
				}
				else if(SqlNameRules.isAggregateFunction(fname))
				{
					// Only the first argument is read, so the call must have at least one. MAX
					// over a FormulaValue2 counts as scalar, while MAX over a column counts as
					// non-scalar.
					if(qc.getArguments().get(0) instanceof FormulaValue2)
					{
						saw_scalar = true;
					}
					else
					{
						saw_nonscalar = true;
					}
				}
			}
			else if(col instanceof TableReference)
			{
				// a table reference only counts when there is no real source table
				if(null == state.getTableName() || StringUtil.equalsIgnoreCase("NO_TABLE_QUERY_TABLE", state.getSourceName()))
				{
					saw_scalar = true;
				}
			}
			else
			{
				// Any column that is neither a function call nor a table reference makes the query
				// non-scalar. Non-aggregate function calls set neither flag.
				saw_nonscalar = true;
			}
		}

		// True only if some scalar column was seen and no non-scalar one, so an empty column list
		// gives false.
		return (!saw_nonscalar && saw_scalar);
	}

	/**
	 * Returns true if the name, or the right side name of any of its joins,
	 * has a qualifier.
	 */
	protected static boolean hasDirectColumn(QualifiedName qn)
	{
		boolean rtn = false;

		if(qn.hasQualifier())
		{
			rtn = true;
		}
		else if(qn.hasJoin())
		{
			// if there is no qualifier, check the right side of the join
			rtn = ExpressionChecks.hasDirectColumn(qn.getJoin().getTable());
		}

		return rtn;
	}

	/**
	 * Checks the qualifier chain and the join chain of the given name: every join
	 * must compare the matching keys (or have no condition) and carry the same
	 * join id as the join of its right side name.
	 */
	protected static boolean isDirectlyReferenced(QualifiedName qn)
	{
		boolean rtn = false;

		// The qualifier chain is validated first, and a failure there skips the join checks
		// entirely.
		if(qn.hasQualifier())
		{
			rtn = ExpressionChecks.isDirectlyReferenced(qn.getQualifier());
		}
		else
		{
			rtn = true;
		}

		if(rtn && qn.hasJoin())
		{
			JoinSpec jin = qn.getJoin();
			// The left key name is the end of the qualifier's join chain, or this name itself when
			// it has no qualifier. The right key name is the innermost qualifier of the join's
			// table.
			QualifiedName deepestQn = qn;
			if(qn.hasQualifier())
			{
				deepestQn = ExpressionChecks.deepestAlias(qn.getQualifier());
			}

			QualifiedName rightQn = ExpressionChecks.deepestProjection(jin.getTable());

			// If join has no condition, that is allowed.
			boolean isKeyCompare = ExpressionChecks.matchesJoinKeys(jin.getCondition(), deepestQn, rightQn) || null == jin.getCondition();

			// When the right name has no join of its own, join ids are not compared.
			boolean matchingJoinId = true;
			if(rightQn.hasJoin())
			{
				matchingJoinId = (jin.getJoinId() == rightQn.getJoin().getJoinId());
			}

			if(isKeyCompare && matchingJoinId)
			{
				rtn = true;
			}
			else
			{
				rtn = false;
			}

			// if the right name seems ok, check it
			if(rtn)
			{
				// Recursion into the right name checks a chain of joins link by link, ending at a
				// name without a join.
				rtn = ExpressionChecks.isDirectlyReferenced(rightQn);
			}
		}

		return rtn;
	}

	protected static boolean matchesJoinKeys(ExpressionPart ep, QualifiedName left, QualifiedName right)
	{
		boolean rtn = false;
		// Both sides are cast to ColumnDef only after the simple-comparison check passes; any
		// other expression, including null, yields false.
		if(ep instanceof ComparisonExpr && JoinBuilder.isSimpleComparison(ep))
		{
			ColumnDef cdLeft = (ColumnDef) ((ComparisonExpr) ep).getLeft();
			ColumnDef cdRight = (ColumnDef) ((ComparisonExpr) ep).getRight();

			// the column names or the aliases may match in either order
			boolean isComparisonLeftToRight = StringUtil.equalsIgnoreCase(left.getColumnName(), cdLeft.getColumnName())
					&& StringUtil.equalsIgnoreCase(right.getColumnName(), cdRight.getColumnName());

			boolean isComparisonRightToLeft = StringUtil.equalsIgnoreCase(left.getColumnName(), cdRight.getColumnName())
					&& StringUtil.equalsIgnoreCase(right.getColumnName(), cdLeft.getColumnName());

			boolean isAliasLeftToRight = StringUtil.equalsIgnoreCase(left.getAlias(), cdLeft.getTable().getAlias())
					&& StringUtil.equalsIgnoreCase(right.getAlias(), cdRight.getTable().getAlias());

			boolean isAliasRightToLeft = StringUtil.equalsIgnoreCase(left.getAlias(), cdRight.getTable().getAlias())
					&& StringUtil.equalsIgnoreCase(right.getAlias(), cdLeft.getTable().getAlias());
			// Either the column names or the table aliases must pair up, in either order. For
			// example, left id and right cust_id match the condition cust_id = id through the
			// right-to-left column test.
			rtn = isComparisonLeftToRight || isComparisonRightToLeft || isAliasLeftToRight || isAliasRightToLeft;
		}
		return rtn;
	}

	protected static boolean isSupportedJoin(JoinSpec js)
	{
		boolean rtn = true;
		// A null join spec counts as supported, which also ends the recursion after the last join
		// in the chain.
		if(js != null)
		{
			rtn = JoinBuilder.isSimpleComparison(js.getCondition());
			if(rtn)
			{
				rtn = ExpressionChecks.isSupportedJoin(js.getTable().getJoin());
			}
		}
		return rtn;
	}

	private static QualifiedName deepestAlias(QualifiedName qn)
	{
		QualifiedName rtn = qn;
		// Follows the join chain to its last table name.
		if(qn.hasJoin())
		{
			rtn = ExpressionChecks.deepestAlias(qn.getJoin().getTable());
		}
		return rtn;
	}

	private static QualifiedName deepestProjection(QualifiedName qn)
	{
		QualifiedName rtn = qn;
		// Follows the qualifier chain to its innermost name.
		if(qn.hasQualifier())
		{
			rtn = ExpressionChecks.deepestProjection(qn.getQualifier());
		}
		return rtn;
	}
}
