package RenvaLin;

import java.util.List;

final class FormulaWalker extends Walker {
	private static final FormulaValue CONSTANT_ONE = new FormulaValue(new ValueToken(ValueType.NUMBER, "1"));

	public FormulaWalker(Walker notused, List<Exception> errors) {
		super(notused, errors);
	}

	@Override
	public void a(Node n, Context2 context) throws Exception {
		if (n instanceof BinaryExpression) {
			// Visit both sides of the binary expression.
			a(((BinaryExpression)n).r(), context);
			a(((BinaryExpression)n).u(), context);
			return;
		}

		// Visit all columns contained in this node.
		n.a(new ColumnVisitor(this, b, context));

		Formula f = (Formula)n;
		if (f.s() == null) {
			return;
		}

		// If the formula has only one placeholder term, replace its term with the constant 1.
		if (f.h() && f.a().size() == 1 && (f.a().get(0) instanceof PlaceholderTerm)) {
			f.b(false);
			f.b(CONSTANT_ONE);
		}
	}
}
