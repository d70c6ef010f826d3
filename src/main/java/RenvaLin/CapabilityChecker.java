/*
 * Grades how much of a parsed query its data source can run itself, as Complete, Partial or None,
 * from boolean capability flags read off the connection. setContext stores the connection and
 * fills the flags through readCapabilities; until it runs, every flag stays false. analyze may
 * first normalize the query with the connection's parse options, then analyzeQuery resets the
 * shared result and reason list and hands the inner statement to analyzeStatement. That method
 * walks columns, tables, joins, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT and OFFSET, setting the
 * support level through overridable predicates. The query, result and reasons are instance state
 * used across one call, which is why analyze is synchronized.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/** 
 * Decides how much of a query its source can handle, based on the
 * SQL capabilities configured for that source.
 */

public class CapabilityChecker implements QueryAnalyzer 
{
	/**
	 * Compared case-insensitively with criteria, which defaults to PARTIAL_LABEL when the
	 * connection does not set it.
	 */
	public static String FULL_LABEL = "Full";
	public static String PARTIAL_LABEL = "Partial";
	public static String NO_FORMULA_LABEL = "NoFormula";

   	/**
   	 * Every aggregate flag except countDistinctAllowed is also switched on by the "aggs"
   	 * capability.
   	 */
   	protected boolean countAllowed,
					avgAllowed,
					maxAllowed,
					minAllowed,
					sumAllowed,
					countDistinctAllowed,
					stdevAllowed,
					stdevpAllowed,
					varAllowed,
					varpAllowed;

   	/**
   	 * The "joins" capability enables every join kind, while "outerjoins" enables only left and
   	 * right joins.
   	 */
   	protected boolean leftJoinAllowed,
					   rightJoinAllowed,
					   fullJoinAllowed,
					   innerJoinAllowed,
					   crossJoinAllowed,
					   naturalJoinAllowed,
					   commaJoinAllowed;

	protected boolean subqueriesAllowed,
					orderByAllowed,
					groupByAllowed,
					havingAllowed,
					limitAllowed,
					offsetAllowed;

	// Full, Partial or NoFormula
	protected String criteria;

	/**
	 * Source of capabilities, function registries and parse options; it is null until setContext
	 * is called.
	 */
	protected ConnectionBase metadataContext;
	/**
	 * Set per analysis so that aggregateSupported and criteriaSupported can read the statement's
	 * dialect.
	 */
	protected Selector query;
	/**
	 * Created fresh as Complete in analyzeQuery and returned by analyzeStatement.
	 */
	private QueryCapabilities result;
	/**
	 * Reset to null for each analysis and created lazily; only criteriaSupported adds to it, for
	 * disallowed subqueries.
	 */
	private List<Object> partialReasons;
	private Hashtable<Object, Object> options;

	public CapabilityChecker() {}


	// QueryAnalyzer implementation
	@Override
	public synchronized AnalysisResult analyze(Selector x) throws Exception
	{
		// The field is already typed ConnectionBase, so this test only checks that a connection is
		// set; without one the query is analyzed as given.
		if (metadataContext instanceof ConnectionBase) {
			return analyzeQuery(metadataContext.getParseOptions().normalize(x, metadataContext));
		} else {
			return analyzeQuery(x);
		}
	}

	@Override
	public AnalysisResult analyzeNone(Selector x) throws Exception
	{
		// Reports no support for any query without inspecting it.
		return new QueryCapabilities(SupportLevel.None);
	}

	@Override
	public void setContext(ConnectionBase mdc) {
		metadataContext = mdc;
		// The flags are computed once here, so a connection whose capabilities change needs
		// another setContext call.
		readCapabilities();
	}



	// subclass / extension implementation
	// All statements finally go through here 
	protected AnalysisResult analyzeStatement(AbstractBlockState ss) {

		// Set operations and statements of type OTHER are given None; for a set operation the
		// table and operator checks still run.
		if (ss instanceof SetOperation) {
			result.setSupport(SupportLevel.None);

			SetOperation se = (SetOperation)ss;
			columnSupported(se.getTableName());

			capabilityEnabled(se.getOperator());

		} else if (StatementType.of(ss) == StatementType.OTHER) {
			result.setSupport(SupportLevel.None);
		}
	
		Column col;

		// columns
		ColumnList columns = ss.getColumns();
		// Each select column must pass aggregateSupported; for example, a constant column needs
		// SourceResolvesConstantColumns on the connection.
		for (Iterator cl = columns.iterator(); cl.hasNext();) {

			col = (Column)cl.next();
			if (!aggregateSupported(col))
				result.setSupport(SupportLevel.Partial);

		}
	
		// tables
		if (ss instanceof Formula) {

			// A Formula statement has every operand table checked; other statements check their
			// single table name.
			Formula stmt = (Formula)ss;
			ColumnList tables = stmt.getOperands();
			for (Iterator tn = tables.iterator(); tn.hasNext();) {
				if (!columnSupported((QualifiedName)tn.next()))
					result.setSupport(SupportLevel.Partial);
			}

		} else if (!columnSupported(ss.getTableName())) {
			result.setSupport(SupportLevel.Partial);
		}
        
		// joins
		ColumnList joins = ss.getJoins();
		if (joins != null) {

			// Checking stops at the first unsupported join, since one is enough to make the result
			// Partial.
			for (Iterator i = joins.iterator(); i.hasNext();) {
				if (!joinSupported((JoinSpec)i.next())) {
					result.setSupport(SupportLevel.Partial);
					break;
				}
			}
		} 

		// several tables in one statement
		if (ss instanceof Formula) {
	
			ColumnList formulas = ((Formula)ss).getOperands();
			if (formulas != null) {
				// Several tables listed without explicit joins form an implicit join, so they need
				// comma joins allowed.
				if (formulas.size() > 1 && !commaJoinAllowed) {
					// implicit join
					result.setSupport(SupportLevel.Partial);
				}
			}
		}

		// where
		if (ss.getCondition() != null) {
			// Under Partial criteria any WHERE clause makes the result Partial, but
			// expressionSupported still runs so that subquery reasons are recorded.
			if (StringUtil.equalsIgnoreCase(PARTIAL_LABEL, criteria)) {
				result.setSupport(SupportLevel.Partial);

				expressionSupported((Expression2)ss.getCondition());	
			} else {
				// Under other criteria, only a WHERE clause that fails the check lowers support.
				if (!expressionSupported((Expression2)ss.getCondition()))
					result.setSupport(SupportLevel.Partial);
			}
		}

		// group by 
		if (ss instanceof Formula && ((Formula)ss).getGroupBy()!= null) {
			for (Iterator i = ((Formula)ss).getGroupBy().iterator(); i.hasNext();) {
				if (!groupBySupported((Expression2)i.next())) {
					result.setSupport(SupportLevel.Partial);
				}
			}
		}

		// having
		if (ss instanceof Formula) {
			// havingSupported returns true for a missing HAVING clause, so only a present one can
			// lower support.
			if (!havingSupported(((Formula)ss).getHaving())) {
				result.setSupport(SupportLevel.Partial);
			}
		}

		// order by
		if (ss.getOrderBy() != null) {
			for (Iterator i = ss.getOrderBy().iterator(); i.hasNext();) {
				if (!orderBySupported((OrderItem)i.next())) {
					result.setSupport(SupportLevel.Partial);
				}
			}
		}


		// limit
		if (ss.getLimit() >= 0) {
			if (!limitSupported(ss.getLimit())) {
				result.setSupport(SupportLevel.Partial);
			}
		}

		// offset 
		if (ss.getOffset() >= 0) {
			// Only an offset above zero is checked, so OFFSET 0 never lowers support; LIMIT is
			// checked from 0 upward, so LIMIT 0 is checked.
			int ofvl = 0;
			int pex = ss.getOffset();
			if (pex >= 0) {
				int vs = pex;
				try {
					ofvl = vs;
				} catch (Exception e) {
				}
			}

			if (ofvl > 0) {
				if (!offsetSupported(pex)) {
					result.setSupport(SupportLevel.Partial);
				}
			}
		}

		// Reasons are attached only when the final level is Partial.
		if (result.getSupport() == SupportLevel.Partial)
			result.setReasons(partialReasons);

		result.setOptions(options);

		return result;
	}


	// helper methods
	protected boolean joinSupported(JoinSpec join) {
		// The join type is cast to JoinKind, and any kind not listed falls through to false.
		switch ((JoinKind) join.getType()) {
			case LEFT:
				return leftJoinAllowed;
			case RIGHT:
				return rightJoinAllowed;
			case FULL:
				return fullJoinAllowed;
			case INNER:
				return innerJoinAllowed;
			case CROSS:
				return crossJoinAllowed;
			case NATURAL:
				return naturalJoinAllowed;
			case COMMA:
				return commaJoinAllowed;
		}

		return false;
	}

	/** checks whether an aggregate function, and every aggregate among its
	  * parameters, is enabled and known to the source
	  */
	protected boolean aggregateSupported(Column col) {

		if (col instanceof FunctionCall) {
			String funcName = col.getName();
			// DISTINCT depends on the countdistinct flag whatever the function is, so SUM(DISTINCT
			// x) fails when only sum is allowed.
			if (((FunctionCall)col).isDistinct() && !countDistinctAllowed) return false;

			// COUNT and COUNT_BIG are both governed by the count flag.
			if (!countAllowed && (StringUtil.equalsIgnoreCase("COUNT", funcName)
				|| StringUtil.equalsIgnoreCase("COUNT_BIG", funcName))) {
				return false;
			}

			if (!avgAllowed && StringUtil.equalsIgnoreCase("AVG", funcName))
				return false;
			if (!maxAllowed && StringUtil.equalsIgnoreCase("MAX", funcName))
				return false;
			if (!minAllowed && StringUtil.equalsIgnoreCase("MIN", funcName))
				return false;
			if (!sumAllowed && StringUtil.equalsIgnoreCase("SUM", funcName))
				return false;
			if (!countDistinctAllowed && StringUtil.equalsIgnoreCase("COUNT_DISTINCT", funcName))
				return false;
			if (!stdevAllowed && StringUtil.equalsIgnoreCase("STDEV", funcName))
				return false;
			if (!stdevpAllowed && StringUtil.equalsIgnoreCase("STDEVP", funcName))
				return false;
			if (!varAllowed && StringUtil.equalsIgnoreCase("VAR", funcName))
				return false;
			if (!varpAllowed && StringUtil.equalsIgnoreCase("VARP", funcName))
				return false;

			// After the flag checks, the function must resolve in the dialect's registry or be a
			// known aggregate; a lookup that throws counts as not found.
			if (metadataContext != null) {
				FunctionRegistry4 mctx = metadataContext.getFunctions(((ArgumentList)query.getStatement()).getDialect());
				if (mctx != null) {
					FunctionDefinition fdef = null;
					try {
						fdef = mctx.find(col.getName(), 
										2,
										null);
					} catch (Exception e) {}

					if ((fdef == null || fdef instanceof UnresolvedFunction) && !AggregateFunction.isAggregate(col.getName())) {
						return false;
					}
				}
			}

			// ok, check it's params
			for (Iterator i = ((FunctionCall)col).getArguments().iterator(); i.hasNext();) {

				// Only arguments that are themselves function calls are checked, recursively;
				// plain arguments are accepted.
				Expression2 expr = (Expression2)i.next();
				if (expr instanceof FunctionCall) {
					if (!aggregateSupported((Column)expr)) {
						return false;
					}
				}
			}

			return true;

		} else if (col instanceof ExpressionColumn && ((ExpressionColumn)col).getExpression() instanceof SubqueryExpression) {
			// A subquery used as a column depends only on the subqueries flag.
			return subqueriesAllowed;
	
		} else if (col instanceof ColumnDef) {
			return true;

		} else if (col instanceof ExpressionColumn && ((ExpressionColumn)col).isConstant()) {
			// A constant column is supported only when a connection is set and it reports that the
			// source resolves constant columns.
			return metadataContext instanceof ConnectionBase && metadataContext.getBoolean(Capability.SourceResolvesConstantColumns, false);

		} else if (col instanceof TableReference){
			// Table references, and any column kind not matched above, are unsupported.
			return false;
		}

		return false;
	}

	protected boolean columnSupported(QualifiedName col) {
		// A null table name, as in a statement without a table, counts as supported.
		if (col == null)
			return true;

		// Derived, local, virtual and specially named tables are all rejected.
		if (col.isDerived())
			return false;
		if (col.isLocal())
			return false;
		if (col.isVirtual())
			return false;
		if (SqlNameRules.isSpecialName(col.getTable()))
			return false;

		return true;
	}

	protected boolean expressionSupported(Expression2 exp) {

		if (exp instanceof ArithmeticExpression) {
			ArithmeticExpression ppe = (ArithmeticExpression)exp;
			// Both sides are evaluated before combining, so reasons from the right side are
			// recorded even when the left side fails.
			boolean lsup = expressionSupported(ppe.getLeft());
			boolean rsup = expressionSupported(ppe.getRight());

			return (lsup && rsup);

		} else if (exp instanceof NotExpr) {
			return expressionSupported(((NotExpr)exp).getOperand());

		} else if (exp instanceof SubqueryExpression) {
			return subqueriesAllowed;
		
		} else if (exp instanceof ComparisonExpr && ((ComparisonExpr)exp).getRight() instanceof SubqueryExpression) {
			// A comparison against a subquery over a derived table is rejected outright; otherwise
			// the subqueries flag decides.
			QualifiedName cn = ((SubqueryExpression)((ComparisonExpr)exp).getRight()).getQuery()
										.getTableName();
			if (cn != null && cn.isDerived()) {
				return false;
			}

			return subqueriesAllowed;

		} else if (exp instanceof LogicalExpr) {
			// Logical expressions are only inspected under NoFormula criteria or when subqueries
			// are off; in every other case, and for any unmatched expression kind, the result is
			// true.
			if (StringUtil.equalsIgnoreCase(NO_FORMULA_LABEL, criteria)
						|| !subqueriesAllowed) {
				LogicalExpr exists = (LogicalExpr)exp;

				boolean lsup = criteriaSupported(exists.getLeft());
				boolean rsup = criteriaSupported(exists.getRight());

				return (lsup && rsup);
			}
		}

		return true;
	}

	protected boolean criteriaSupported(Expression2 exp) {

		// Functions inside criteria are checked only under NoFormula criteria: the function must
		// resolve in the registry, and then every argument must pass expressionSupported.
		if (exp instanceof FunctionCall &&
			StringUtil.equalsIgnoreCase(NO_FORMULA_LABEL, criteria)) {

			// check if formula is available, if not, it won't work
			if (metadataContext != null) {
				FunctionRegistry4 mctx = metadataContext.getFunctions(((ArgumentList)query.getStatement()).getDialect());
				if (mctx != null) {
					FunctionDefinition fdef = null;
					try {
						fdef = mctx.find(((FunctionCall)exp).getName(), 
										2,
										null);
					} catch (Exception e) {}

					if (fdef == null || fdef instanceof UnresolvedFunction) {
						return false;
					}
				}
			}

			for (Iterator i = ((FunctionCall)exp).getArguments().iterator(); i.hasNext();) {
				if (!expressionSupported((Expression2)i.next()))
					return false;
			}
	
		} else if (exp instanceof SubqueryExpression) {
			// A disallowed subquery is recorded as a reason before false is returned.
			if (!subqueriesAllowed) 
				addPartialReason(exp);

			return subqueriesAllowed;
		}

		return true;
	}

	protected boolean havingSupported(ExpressionPart exp) {
		if (exp != null) {
			// A present HAVING clause needs the having flag and a supported expression.
			if (!havingAllowed)
				return false;
		
			return expressionSupported((Expression2)exp);
		}

		return true;
	}

	protected boolean orderBySupported(OrderItem oi) {
		// Depends only on the flag; the order item itself is not inspected, and the same holds for
		// the group, limit and offset checks below.
		return orderByAllowed;
	}

	protected boolean groupBySupported(Expression2 gi) {
		return groupByAllowed;
	}

	protected boolean limitSupported(int li) {
		return limitAllowed;
	}

	protected boolean offsetSupported(int li) {
		return offsetAllowed;
	}


	protected boolean capabilityEnabled(String scName) {
		// Without a connection, every capability reads as disabled.
		if (metadataContext instanceof ConnectionBase) {
			return metadataContext.hasCapability(scName);
		}

		return false;
	}


	protected void addPartialReason(Object pReason) {
		if (partialReasons == null) {
			partialReasons = new ArrayList<Object>();
		}

		partialReasons.add(pReason);
	}

	private AnalysisResult analyzeQuery(Selector x) throws Exception {
		query = x;

		result = new QueryCapabilities(SupportLevel.Complete);
		partialReasons = null;
		
		// Only queries of type 1 are inspected: one without an ArgumentList statement or a dialect
		// gets None, while any other type, or an empty inner statement, is Complete.
		if (x.getQueryType() == 1) {
			ArgumentList se = x.getStatement() instanceof ArgumentList ? (ArgumentList)x.getStatement() : null;
			if (se == null || se.getDialect() == null) {
				return new QueryCapabilities(SupportLevel.None);
			}

			AbstractBlockState ss = se.getStatement();
			if (ss != null) {
				return analyzeStatement(ss);
			} 
		} 

		return new QueryCapabilities(SupportLevel.Complete);
	}


	private void readCapabilities() {

		// "aggs" works as a master switch for every aggregate except countdistinct, which always
		// needs its own capability.
		boolean aggs = capabilityEnabled("aggs");
		countAllowed = aggs || capabilityEnabled("count");
		avgAllowed = aggs || capabilityEnabled("avg"); 
		maxAllowed = aggs || capabilityEnabled("max");
		minAllowed = aggs || capabilityEnabled("min");
		sumAllowed = aggs || capabilityEnabled("sum");
		countDistinctAllowed = capabilityEnabled("countdistinct");
		stdevAllowed = aggs || capabilityEnabled("stdev");
		stdevpAllowed = aggs || capabilityEnabled("stdevp");
		varAllowed = aggs || capabilityEnabled("var");
		varpAllowed = aggs || capabilityEnabled("varp");

		boolean joins = capabilityEnabled("joins");

		// Outer joins cover only left and right joins; full joins need "joins" or "fulljoins".
		boolean ouJoins = capabilityEnabled("outerjoins"); 
		leftJoinAllowed = joins || ouJoins || capabilityEnabled("leftjoins");
		rightJoinAllowed = joins || ouJoins || capabilityEnabled("rightjoins");

		fullJoinAllowed = joins || capabilityEnabled("fulljoins");
		innerJoinAllowed = joins || capabilityEnabled("innerjoins");
		crossJoinAllowed = joins || capabilityEnabled("crossjoins");
		naturalJoinAllowed = joins || capabilityEnabled("naturaljoins");
		commaJoinAllowed = joins || capabilityEnabled("commajoins");

		subqueriesAllowed = capabilityEnabled("subqueries");

		havingAllowed = capabilityEnabled("having");
		orderByAllowed = capabilityEnabled("orderby");
		groupByAllowed = capabilityEnabled("groupby");
		limitAllowed = capabilityEnabled("limit");
		offsetAllowed = capabilityEnabled("offset");
		
		 // find out, default is partial
		if (metadataContext instanceof ConnectionBase) {
			// Without a connection, criteria comes from the provider-wide capabilities, again
			// defaulting to Partial.
			criteria = metadataContext.getString(Capability.SQLCapabilityCriteria, PARTIAL_LABEL);
		} else {
			criteria = ExcelProvider.capabilities.getString(Capability.SQLCapabilityCriteria, PARTIAL_LABEL);
		}
	}
}
