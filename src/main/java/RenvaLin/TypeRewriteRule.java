package RenvaLin;

/**
 * Rebinds column references to the matching column of the query behind name.
 */
final class TypeRewriteRule implements RewriteRule {
	private final QualifiedName name;
	
	public TypeRewriteRule(QualifiedName name) {
		this.name = name;
	}

	@Override
	public boolean matches(Expression2 expr, Expression2 context) {
		if (!(expr instanceof ColumnDef)) {
			return false;
		}

		ColumnDef column = (ColumnDef)expr;
		// If the target is already known then check it
		if (column.getTable() != null && !StringUtil.equalsIgnoreCase(column.getTable().getTable(), this.name.getTable())) {
			return false;
		}

		// Verify the column is part of the table schema
		for (Column part : ((AbstractBlockState) name.getQuery()).getColumns()) {
			if (StringUtil.equalsIgnoreCase(column.getColumnName(), part.getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Expression2 rewrite(Expression2 expr, Expression2 context) {
		if (!(expr instanceof ColumnDef)) {
			return expr;
		}

		ColumnDef column = (ColumnDef)expr;
		Column table = null;
		// Try matching on name only
		AbstractBlockState state = (AbstractBlockState) this.name.getQuery();
		// The first case-insensitive name match wins, and later duplicates are ignored.
		for (Column part : state.getColumns()) {
			if (StringUtil.equalsIgnoreCase(column.getColumnName(), part.getName())) {
				table = part;
				break;
			}
		}
		// Couldn't find a match with the column and name
		if (null == table) {
			return expr;
		}

		Column rewritten = (Column)JoinBuilder.transform((Expression2) table, null, new TableQualifier(this.name));
		QualifiedName rewrittenName;
		// Rewrite the actual name
		if (state.getTableName() == null) {
			// Point to the underlying table
			rewrittenName = table.getTable();
		}
		else {
			rewrittenName = ((ColumnDef)expr).getTable();
			if (rewrittenName != null) {
				// Point to the new table
				QualifiedName actualName = state.getTableName();
				rewrittenName = new QualifiedName(actualName.getCatalog(), actualName.getSchema(), rewrittenName.getTable());
			}
		}

		// Keep the column's name only when there is no context
		String alias = (null != context ? null : column.getName());
		return new ColumnDefBuilder().column(rewritten).table(rewrittenName).alias(alias).build();
	}
}
