/*
 * Walks a query's tables, columns and expressions and replaces aggregate expressions with what
 * AggregateExtractor produces. hasAggregate and hasAggregateInPart search through function
 * arguments and through binary and logical parts. visitTable recurses into subqueries, nested
 * tables and join conditions, and rebuilds a node only when something below it changed.
 * visitColumn also turns MIN or MAX over a negated argument into the opposite aggregate, negated.
 */
package RenvaLin;

class ExpressionRewriter extends ExpressionVisitor {
	/**
	 * Returns true at the first nested argument or operand that is an aggregate; null function
	 * arguments are skipped.
	 */
	private static boolean hasAggregate(Expression2 expression) {
		boolean aggregate = false;
		if (AggregateExtractor.isAggregate(expression)) {
			aggregate = true;
		} else if (AggregateExtractor.isAggregate(expression)) {
			aggregate = true;
		} else if (expression instanceof FunctionCall) {
			for (Expression2 expression2 : ((FunctionCall) expression).getArguments()) {
				if (expression2 == null) {
					continue;
				}
				aggregate = hasAggregate(expression2);
				if (aggregate) {
					return aggregate;
				}
			}
		} else if (expression instanceof ExpressionPart) {
			aggregate = hasAggregateInPart((ExpressionPart) expression);
		}
		return aggregate;
	}
	/**
	 * Only BinaryPart and LogicalExpr are inspected. A logical side is checked only if it is a
	 * part or a function call, and checking stops at the first hit.
	 */
	private static boolean hasAggregateInPart(ExpressionPart binaryExpression) {
		boolean hasA = false;
		if (binaryExpression instanceof BinaryPart) {
			BinaryPart binary = (BinaryPart) binaryExpression;
			Expression2 left = binary.getLeft();
			Expression2 right = binary.getRight();
			if (hasAggregate(left) || hasAggregate(right)) {
				hasA = true;
			}
		} else if (binaryExpression instanceof LogicalExpr) {
			LogicalExpr wExp = (LogicalExpr) binaryExpression;
			if (wExp.getLeft() instanceof ExpressionPart) {
				hasA = hasAggregateInPart((ExpressionPart) wExp.getLeft());
			}
			if (!hasA && wExp.getLeft() instanceof FunctionCall) {
				hasA = hasAggregate(wExp.getLeft());
			}
			if (!hasA && wExp.getRight() instanceof ExpressionPart) {
				hasA = hasAggregateInPart((ExpressionPart) wExp.getRight());
			}
			if (!hasA && wExp.getRight() instanceof FunctionCall) {
				hasA = hasAggregate(wExp.getRight());
			}
		}
		return hasA;
	}

	@Override
	protected QualifiedName visitTable(QualifiedName restriction) throws Exception {
		AbstractBlockState subQ = (AbstractBlockState) restriction.getQuery();
		QualifiedName from = restriction.getQualifier();
		JoinSpec join = restriction.getJoin();
		ExpressionPart on = null;
		boolean changed = false;
		// A subquery is rewritten by a fresh rewriter, and its result alone sets changed for it.
		if (subQ != null) {
			ExpressionRewriter w = new ExpressionRewriter();
			changed = w.rewrite(new ArgumentList(subQ));
		}
		if (from != null) {
			QualifiedName s = visitTable(from);
			// Identity comparison detects a replaced node, because an unchanged child comes back
			// as the same object.
			if (s != from) {
				from = s;
				changed = true;
			}
		}
		if (join != null) {
			QualifiedName s = visitTable(join.getTable());
			on = rewrite(join.getCondition());
			// A new JoinSpec is built only when the table or the condition object was replaced.
			if (s != join.getTable() || on != join.getCondition()) {
				join = new JoinSpec(join.getType(), s, on);
				changed = true;
			}
		}

		if (changed == true) {
			// withJoin's result is kept, and the qualifier and subquery are then set on that
			// returned node.
			restriction = restriction.withJoin(join); restriction.setQualifier(from); restriction.setQuery(subQ);
		}
		return restriction;
	}

	@Override
	protected Column visitColumn(Column column) throws Exception {
		// A column that is itself an expression holding an aggregate is replaced by the
		// extractor's result, while an expression column keeps its alias around the rewritten
		// expression.
		if (column instanceof Expression2 && hasAggregate((Expression2) column)) {
			AggregateExtractor extractor = new AggregateExtractor();
			extractor.visit((Expression2) column);
			return (Column) extractor.getResult();
		} else if (column instanceof ExpressionColumn) {

			if (hasAggregate(((ExpressionColumn) column).getExpression())) {
				AggregateExtractor extractor = new AggregateExtractor();
				extractor.visit(((ExpressionColumn) column).getExpression());
				return new ExpressionColumn(extractor.getResult(), column.getAlias());
			}
		}
		if (column instanceof FunctionCall) {
			FunctionCall qfc = (FunctionCall) column;
			// Matches a function with one argument that is itself a function call, such as
			// MIN(NEGATE(x)).
			if (1 == qfc.getArguments().size() && qfc.getArguments().get(0) instanceof FunctionCall) {
				FunctionCall qf = (FunctionCall) qfc.getArguments().get(0);
				if (StringUtil.equalsIgnoreCase("NEGATE", qf.getName())) {
					Expression2 subC = (qf.getArguments().get(0));
					FunctionCall fc;
					// MIN(-x) becomes -MAX(x) and MAX(-x) becomes -MIN(x)
					if (StringUtil.equalsIgnoreCase("MIN", qfc.getName())) {
						fc = new FunctionCall("MAX", qfc.getAlias(),
								qfc.getArguments());
						fc.getArguments().set(0, subC);
					} else if (StringUtil.equalsIgnoreCase("MAX", qfc.getName())) {
						fc = new FunctionCall("MIN", qfc.getAlias(),
								qfc.getArguments());
						fc.getArguments().set(0, subC);
					} else {
						// Any other function, e.g. SUM(NEGATE(x)), gets x as its argument, giving
						// NEGATE(SUM(x)).
						qfc.getArguments().set(0, subC);
						fc = qfc;
					}
					// The NEGATE call's argument list is reused with the rebuilt function in its
					// first slot, so MIN(NEGATE(x)) comes back as NEGATE(MAX(x)) under the
					// original alias.
					qf.getArguments().set(0, fc);

					return new FunctionCall("NEGATE", fc.getAlias(),
							qf.getArguments());
				} else {
					// A single function argument other than NEGATE falls back to the base visitor.
					return super.visitColumn(column);
				}
			}
		}
		// Columns not matched above, including functions with other argument shapes, are returned
		// as they are without base visiting.
		return column;
	}

	@Override
	protected Expression2 visitExpression(Expression2 expression) throws Exception {
		// An aggregate expression is replaced whole; anything else goes to the base visitor.
		if (AggregateExtractor.isAggregate(expression)) {
			AggregateExtractor extractor = new AggregateExtractor();
			extractor.visit(expression);
			return extractor.getResult();
		}
		return super.visitExpression(expression);
	}

}
