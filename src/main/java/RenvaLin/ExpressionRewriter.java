package RenvaLin;

class ExpressionRewriter extends QueryRewriter {
	private static boolean hasAggregate(Expression2 expression) {
		boolean aggregate = false;
		if (expression instanceof AggregateExpression) {
			aggregate = true;
		} else if (expression instanceof AggregateCall) {
			aggregate = true;
		} else if (expression instanceof QueryContext) {
			for (Expression2 expression2 : ((QueryContext) expression).getArguments()) {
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
	private static boolean hasAggregateInPart(ExpressionPart binaryExpression) {
		boolean hasA = false;
		if (binaryExpression instanceof BinaryPart) {
			BinaryPart binary = (BinaryPart) binaryExpression;
			Expression2 left = binary.getLeft();
			Expression2 right = binary.getRight();
			if (hasAggregate(left) || hasAggregate(right)) {
				hasA = true;
			}
		} else if (binaryExpression instanceof LogicalPart) {
			LogicalPart wExp = (LogicalPart) binaryExpression;
			if (wExp.getFirst() instanceof ExpressionPart) {
				hasA = hasAggregateInPart((ExpressionPart) wExp.getFirst());
			}
			if (!hasA && wExp.getFirst() instanceof QueryContext) {
				hasA = hasAggregate(wExp.getFirst());
			}
			if (!hasA && wExp.getSecond() instanceof ExpressionPart) {
				hasA = hasAggregateInPart((ExpressionPart) wExp.getSecond());
			}
			if (!hasA && wExp.getSecond() instanceof QueryContext) {
				hasA = hasAggregate(wExp.getSecond());
			}
		}
		return hasA;
	}

	@Override
	protected QualifiedName rewriteReference(QualifiedName restriction) throws Exception {
		AbstractBlockState subQ = restriction.getSubquery();
		QualifiedName from = restriction.getFrom();
		JoinSpec join = restriction.getJoin();
		ExpressionPart on = null;
		boolean changed = false;
		if (subQ != null) {
			ExpressionRewriter w = new ExpressionRewriter();
			changed = w.rewriteQuery(new QueryStatement(subQ));
		}
		if (from != null) {
			QualifiedName s = rewriteReference(from);
			if (s != from) {
				from = s;
				changed = true;
			}
		}
		if (join != null) {
			QualifiedName s = rewriteReference(join.getTable());
			on = rewritePart(join.getCondition());
			if (s != join.getTable() || on != join.getCondition()) {
				join = new JoinSpec(join.getType(), s, on, join.getColumns(), join.getHint());
				changed = true;
			}
		}

		if (changed == true) {
			restriction = new QualifiedName(restriction.getName(), restriction.getAlias(), restriction.getSchema(),
					restriction.getCatalog(), join, from, subQ, restriction.getHints(), restriction.getColumnList(),
					restriction.getIndex());
		}
		return restriction;
	}

	@Override
	protected Column rewriteColumn(Column column) throws Exception {
		if (hasAggregate(column)) {
			AggregateExtractor extractor = new AggregateExtractor();
			extractor.visit(column);
			return (Column) extractor.getResult();
		} else if (column.getExpression() != null) {

			if (hasAggregate(column.getExpression())) {
				AggregateExtractor extractor = new AggregateExtractor();
				extractor.visit(column.getExpression());
				return new ColumnDef(column.getAlias(), extractor.getResult());
			}
		}
		if (ExpressionChecks.isFunction(column)) {
			QueryContext qfc = (QueryContext) column;
			if (1 == qfc.getArguments().size() && qfc.getArguments().get(0) instanceof QueryContext) {
				QueryContext qf = (QueryContext) qfc.getArguments().get(0);
				if (StringUtil.equalsIgnoreCase("NEGATE", qf.getName())) {
					Expression2 subC = (qf.getArguments().get(0));
					QueryContext fc;
					// MIN(-x) becomes -MAX(x) and MAX(-x) becomes -MIN(x)
					if (StringUtil.equalsIgnoreCase("MIN", qfc.getName())) {
						fc = new QueryContext("MAX", qfc.getResultType(),
								qfc.getArguments());
						fc.getArguments().set(0, subC);
					} else if (StringUtil.equalsIgnoreCase("MAX", qfc.getName())) {
						fc = new QueryContext("MIN", qfc.getResultType(),
								qfc.getArguments());
						fc.getArguments().set(0, subC);
					} else {
						qfc.getArguments().set(0, subC);
						fc = qfc;
					}
					qf.getArguments().set(0, fc);

					return new QueryContext("NEGATE", fc.getResultType(),
							qf.getArguments());
				} else {
					return super.rewriteColumn(column);
				}
			}
		}
		return column;
	}

	@Override
	protected Expression2 rewriteExpression(Expression2 expression) throws Exception {
		if (expression instanceof AggregateCall) {
			AggregateExtractor extractor = new AggregateExtractor();
			extractor.visit(expression);
			return extractor.getResult();
		}
		return super.rewriteExpression(expression);
	}

}
