/*
 * Walks an expression tree and passes each qualifying table name through a list of adapters in
 * order, with each adapter's output feeding the next. rewrite(rules, expr) installs the rules,
 * resets the change flag and reports whether any table node came back as a different object.
 * Column definitions get a rebuilt node when their rewritten name is a table. In preserving mode,
 * table nodes are returned as they were and only the flags record that a change happened.
 */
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

	/**
	 * Rules must be supplied here before visiting, because visitTable and visitColumn both read
	 * the field.
	 */
	public boolean rewrite(List<DataSourceAdapter> rules, ArgumentList expr) throws Exception {
		this.rules = rules;
		changed = false;
		rewrite(expr);
		return changed;
	}

	public boolean getRewritten() {
		return rewritten;
	}

	@Override
	protected QualifiedName visitTable(QualifiedName node) throws Exception {
		// Only names that are neither schema nor table go through the rules; other names take the
		// default visit.
		if (!node.isSchema() && !node.isTable()) {
			QualifiedName rewritten_node = node;
			for (DataSourceAdapter rule : rules) {
				rewritten_node = rule.loadNode(rewritten_node, strict);
			}
			// Identity, not equality: a rule that returns an equal but new object still counts as
			// a change.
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
		return super.visitTable(node);
	}

	@Override
	protected Column visitColumn(Column expr) throws Exception {
		if (expr instanceof ColumnDef) {
			QualifiedName n = null;
			// without an explicit table the default one is used
			if (expr.getTable() == null) {
				n = getDefaultTable();
			} else {
				n = expr.getTable();
			}
			if (n != null) {
				QualifiedName rewritten_node = n;
				for (DataSourceAdapter rule : rules) {
					rewritten_node = rule.loadNode(rewritten_node, strict);
				}
				if (n != rewritten_node) {
					// Only a rewritten name that is a table produces a new node: a TableReference
					// becomes a fresh reference, and any other definition becomes a fresh
					// ColumnDef keeping its name and alias.
					if (rewritten_node.isTable()) {
						// new table
						if (expr instanceof TableReference) {
							return new TableReference(new QualifiedName(rewritten_node.getTable()));
						} else {
							return new ColumnDef(new QualifiedName(rewritten_node.getTable()),
									expr.getName(), expr.hasAlias() ? expr.getAlias() : null);
						}
					}
				}
			}
		}
		return super.visitColumn(expr);
	}
}
