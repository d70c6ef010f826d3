package RenvaLin;

import java.util.List;

class ExpressionRewriter2 extends ExpressionVisitor {
	private List<DataSourceAdapter> rules;

	private boolean changed = false;

	private boolean preserve_original_node = false;

	private boolean rewritten = false;

	private boolean strict = false;

	public ExpressionRewriter2(boolean preserve_original_node, boolean strict) {
		this.preserve_original_node = preserve_original_node;
		this.strict = strict;
	}

	public boolean rewrite(List<DataSourceAdapter> rules, ArgumentList expr) throws Exception {
		this.rules = rules;
		changed = false;
		visit(expr);
		return changed;
	}

	public boolean getRewritten() {
		return rewritten;
	}

	@Override
	protected QualifiedName rewriteExpression(QualifiedName node) throws Exception {
		if (!node.isSchema() && !node.isTable()) {
			QualifiedName rewritten_node = node;
			for (DataSourceAdapter rule : rules) {
				rewritten_node = rule.loadNode(rewritten_node, strict);
			}
			if (rewritten_node != node) {
				changed = true;
			}
			if (preserve_original_node) {
				this.rewritten = changed;
				return node;
			} else {
				return rewritten_node;
			}
		}
		return super.rewriteExpression(node);
	}

	@Override
	protected Column rewriteOperand(Column expr) throws Exception {
		if (expr instanceof ColumnDef) {
			QualifiedName n = null;
			// without an explicit table the default one is used
			if (expr.getTable() == null) {
				n = context.getDefaultTable();
			} else {
				n = expr.getTable();
			}
			if (n != null) {
				QualifiedName rewritten_node = n;
				for (DataSourceAdapter rule : rules) {
					rewritten_node = rule.loadNode(rewritten_node, strict);
				}
				if (n != rewritten_node) {
					if (rewritten_node.isTable()) {
						// new table
						if (expr instanceof Marker) {
							return new Marker(new QualifiedName(rewritten_node.getName()));
						} else {
							return new ColumnDef(new QualifiedName(rewritten_node.getName()),
									expr.getName(), expr.getTableAlias(), expr.getDataType(),
									expr.getPosition());
						}
					}
				}
			}
		}
		return super.rewriteOperand(expr);
	}
}
