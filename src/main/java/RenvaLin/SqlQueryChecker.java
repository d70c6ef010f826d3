/*
 * Checks that column qualifiers in a query refer to tables that are in scope. visitQuery walks a
 * table and its chain of joins, checking each join condition against the tables gathered so far
 * plus the joined table. visitColumn descends into subqueries with a widened scope, into function
 * arguments and into binary expressions. For plain columns it calls checkColumnQualifier, which
 * finds the qualifier by table name or alias and rejects qualifiers that bypass a declared alias
 * or put catalog or schema before one.
 */
package RenvaLin;

final class SqlQueryChecker implements QueryVisitor {

	/**
	 * Tables in scope for column checks; a subquery works on a clone, so this list is not changed.
	 */
	private final ColumnList<QualifiedName> tables;

	public SqlQueryChecker(ColumnList<QualifiedName> tables) {
		this.tables = tables;
	}

	@Override
	public void visitQuery(QualifiedName table) throws ProviderException {
		// Tables on the left side of the current join; this list grows as each joined table is
		// folded in.
		ColumnList foundTables = new ColumnList();
		SqlTableCollector collector = new SqlTableCollector(foundTables, new SqlCollectionPolicy());
		SqlScopeLinker.checkTable(table);
		try {
			table.collectTables(collector);
		} catch (Exception error) {
			throw new ProviderException("SqlQueryChecker", StringUtil.getMessage(error));
		}
		// Each pass checks one join condition: foundTables holds everything to the left,
		// previousTables the joined table.
		while (table.hasJoin()) {
			JoinSpec join = table.getJoin();
			ColumnList previousTables = new ColumnList();
			SqlTableCollector collector2 = new SqlTableCollector(previousTables, new SqlCollectionPolicy());
			try {
				join.getTable().collectTables(collector2);
			} catch (Exception error) {
				throw new ProviderException("SqlQueryChecker", StringUtil.getMessage(error));
			}
			if (join.getCondition() != null) {
				SqlScopeLinker checker = new SqlScopeLinker(foundTables, previousTables);
				try {
					join.getCondition().accept(checker);
				} catch (Exception error) {
					throw new ProviderException("SqlQueryChecker", StringUtil.getMessage(error));
				}
			}
			// The joined table becomes current, so hasJoin follows the chain. For A JOIN B ...
			// JOIN C, the first condition sees {A} and {B}, the second {A, B} and {C}.
			table = join.getTable();
			SqlScopeLinker.checkTable(table);
			foundTables.addAll(previousTables);
		}
	}

	@Override
	public void visitNode(Node relation) throws ProviderException {
	}

	@Override
	public void visitEvent(EnterEvent expression) throws ProviderException {
	}

	@Override
	public void visitColumn(Column element) throws ProviderException {
		if (element instanceof ExpressionColumn && ((ExpressionColumn) element).getExpression() instanceof SubqueryExpression) {
			// A subquery column gets a copy of the outer scope plus its own tables and is checked
			// by a fresh checker, so it can name outer tables while its own tables stay out of
			// this scope.
			ColumnList newTables = (ColumnList) tables.clone();
			SqlTableCollector collector = new SqlTableCollector(newTables, new SqlNameCollector());
			AbstractBlockState statement = (AbstractBlockState) ((SubqueryExpression) ((ExpressionColumn) element).getExpression()).getQuery();
			try {
				statement.collectTables(collector);
				statement.accept(new SqlQueryChecker(newTables));
				return;
			} catch (Exception error) {
				throw new ProviderException("SqlQueryChecker", StringUtil.getMessage(error));
			}
		}
		if (element instanceof FunctionCall) {
			// Each function argument is checked as a column or binary expression.
			for (Expression2 source : ((FunctionCall) element).getArguments()) {
				checkSource(source);
			}
			return;
		}
		if (element instanceof ExpressionColumn && ((ExpressionColumn) element).getExpression() instanceof BinaryPart) {
			BinaryPart source = (BinaryPart) ((ExpressionColumn) element).getExpression();
			if (source.getLeft() != null) {
				checkSource(source.getLeft());
			}
			if (source.getRight() != null) {
				checkSource(source.getRight());
			}
			return;
		}
		// A plain column is checked against this checker's scope only.
		checkColumnQualifier(element, tables, null);
	}

	@Override
	public void visitExpression(ExpressionPart source) throws ProviderException {
		// Checks only the operands that are Columns; other expression kinds are ignored.
		if (source instanceof BinaryPart) {
			BinaryPart elem = (BinaryPart) source;
			if (elem.getLeft() instanceof Column) {
				visitColumn((Column) elem.getLeft());
			}
			if (elem.getRight() instanceof Column) {
				visitColumn((Column) elem.getRight());
			}
		}
	}

	/**
	 * Unqualified columns pass. The qualifier is looked up in mainTables first, then in
	 * otherTables, and either list may be null.
	 */
	public static void checkColumnQualifier(Column element, ColumnList<QualifiedName> mainTables, ColumnList<QualifiedName> otherTables) throws ProviderException {
		if (element.getTable() == null) {
			return;
		}
		String target = element.getTable().getTable();
		QualifiedName table = null;
		if (mainTables != null) {
			table = findTable(target, mainTables);
		}
		if (table == null && otherTables != null) {
			table = findTable(target, otherTables);
		}
		QualifiedName elemTable = element.getTable();
		String elemTableAlias = elemTable.getTable();
		if (table == null) {
			throw Messages.create("SqlQueryChecker", "No table found with the alias '{0}'.", new Object[] { elemTableAlias });
		}
		// Once a table has an alias, the qualifier must be that alias (case-insensitive) with no
		// catalog or schema. For "FROM orders o", "o.id" passes, "orders.id" fails the alias check
		// and "dbo.o.id" fails the extra-identifier check.
		if (table.hasAlias()) {
			if (!StringUtil.equalsIgnoreCase(table.getAlias(), elemTableAlias)) {
				throw Messages.create("SqlQueryChecker", "The {0} qualifier is invalid because an alias is specified for the {1} table.",
						new Object[] { element.toString(), table.toString() });
			}
			if (!StringUtil.isEmpty(elemTable.getCatalog()) || !StringUtil.isEmpty(elemTable.getSchema())) {
				throw Messages.create("SqlQueryChecker",
						"The {0} qualifier is invalid because it has extra identifiers before the table alias identifier.", new Object[] { element.toString() });
			}
		}
	}

	/**
	 * Looks for name matches among unaliased and aliased tables separately. If both hit, the
	 * unaliased table wins: for "FROM t x, t", "t.c" resolves to the plain t instead of the
	 * aliased entry listed first, which would fail the alias check. Otherwise it returns the first
	 * table whose name or alias matches, or null.
	 */
	private static QualifiedName findTable(String alias, ColumnList<QualifiedName> tables) {
		QualifiedName unaliasedTable = null;
		for (QualifiedName table : tables) {
			if (!table.hasAlias() && StringUtil.equalsIgnoreCase(alias, table.getTable())) {
				unaliasedTable = table;
			}
		}
		QualifiedName aliasedTable = null;
		for (QualifiedName table : tables) {
			if (table.hasAlias() && StringUtil.equalsIgnoreCase(alias, table.getTable())) {
				aliasedTable = table;
			}
		}
		if (unaliasedTable != null && aliasedTable != null) {
			return unaliasedTable;
		}
		for (QualifiedName table : tables) {
			if (StringUtil.equalsIgnoreCase(alias, table.getTable())) {
				return table;
			}
			if (StringUtil.equalsIgnoreCase(alias, table.getAlias())) {
				return table;
			}
		}
		return null;
	}

	/**
	 * Routes Column and binary expressions to the matching visitor; any other expression is
	 * skipped.
	 */
	private void checkSource(Expression2 expression) throws ProviderException {
		if (expression instanceof Column) {
			visitColumn((Column) expression);
		} else if (expression instanceof BinaryPart) {
			visitExpression((ExpressionPart) expression);
		}
	}

}
