package RenvaLin;

import java.util.List;

final class FormulaWalker extends Walker {
	private static final FormulaValue2 CONSTANT_ONE = new FormulaValue2(ValueType.NUMBER, Integer.valueOf(1));

	public FormulaWalker(Walker parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void visit(Node n, Context2 context) throws Exception {
		// A set operation has no columns of its own, so only the formulas on each side are
		// rewritten.
		if (n instanceof SetOperation) {
			// Visit both sides of the binary expression.
			visit(((SetOperation)n).getLeft(), context);
			visit(((SetOperation)n).getRight(), context);
			return;
		}

		// Visit all columns contained in this node.
		n.accept(new ColumnVisitor(this, errors, context));

		Formula f = (Formula)n;
		// Formulas without a table are left unchanged.
		if (f.getTableName() == null) {
			return;
		}

		// If the formula has only one placeholder term, replace its term with the constant 1.
		if (f.isSelectAll() && f.getColumns().size() == 1 && (f.getColumns().get(0) instanceof TableReference)) {
			// DISTINCT is dropped because every row now yields the same constant 1, and DISTINCT
			// would collapse them to a single row.
			f.setDistinct(false);
			f.getColumns().set(0, new ExpressionColumn(CONSTANT_ONE));
		}
	}
}
