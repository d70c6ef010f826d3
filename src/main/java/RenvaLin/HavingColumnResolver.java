package RenvaLin;

/**
 * Resolves unqualified column references in a HAVING clause to the matching
 * columns of the select list for which k() holds.
 */
final class HavingColumnResolver extends BaseEvaluator {
	// Subset of "columns" for which k() holds; null if there are none.
	private ColumnList<Column> aggregateColumns = null;

	// All of the columns from the select that we need to resolve.
	private final ColumnList<Column> columns;

	/**
	 * Construct a HavingColumnResolver for the given select columns.
	 * 
	 * @param columns
	 *            The columns of the select list.
	 */
	public HavingColumnResolver(ColumnList<Column> columns) {
		this.columns = columns;

		for (Column column : this.columns) {
			if (hasAggregate(column)) {
				if (aggregateColumns == null) {
					aggregateColumns = new ColumnList<Column>();
				}

				aggregateColumns.add(column);
			}
		}
	}
	@Override
	protected Column transform(Column column) throws Exception {
		// No select column satisfies hasAggregate, so nothing can be substituted.
		if (aggregateColumns == null) {
			return column;
		}

		// Do not substitute a column that is nested inside another clause entry.
		if ((!nested.empty()) && (nested.peek().clause != SqlClause.NONE)) {
			return column;
		}

		// Only columns of the HAVING clause are resolved.
		if ((clause != SqlClause.HAVING)) {
			return column;
		}
		if (column instanceof ColumnDef) {
			// Table-qualified references are kept as written; only bare names are resolved.
			if (column.getTable() != null) {
				return column;
			}

			Column foundcol = null;

			for (Column aggcol : aggregateColumns) {
				// The name is matched case-insensitively against the alias, and the first matching
				// aggregate column wins.
				if (StringUtil.equalsIgnoreCase(aggcol.getAlias(), column.getName())) {
					foundcol = aggcol;

					break;
				}
			}

			if (null != foundcol) {
				// A new column built from the match is returned instead of the select-list
				// instance itself.
				Column gc = new ColumnBuilder2().from(foundcol).build();

				return gc;
			}
		} else {
			// Anything other than a column definition goes to the base transform.
			return super.transform(column);
		}
		return column;
	}
}
