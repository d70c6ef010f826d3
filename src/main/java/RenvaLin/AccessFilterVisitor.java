package RenvaLin;

import java.util.ArrayList;

/**
 * Removes columns from queries when those columns should not be returned because of
 * column-level visibility.
 *
 */
final class AccessFilterVisitor implements QueryVisitor {
	/**
	 * May be null; then no columns are looked up, the invisible list stays empty and no query is
	 * changed.
	 */
	private Context2 accessChecker;
	
	public AccessFilterVisitor(Context2 context) {
		accessChecker = context;
	}
	
	/**
	 * Enter scope
	 * @param qualifiedName Query including schema/table name
	 * @exception ConfigException for config err
	 */
	@Override
	public void visitQuery( QualifiedName qualifiedName ) throws ConfigException {
        if (qualifiedName.getQuery() != null) {
			// Each nested query gets its own visitor; any exception from that visit is discarded,
			// so the outer traversal continues.
			AbstractBlockState block = (AbstractBlockState) qualifiedName.getQuery();
			try {
				QueryVisitor nestedVisitor = new AccessFilterVisitor(accessChecker);
				block.accept(nestedVisitor);
			} catch (Exception e) {
				// Visitors throw exceptions
			}
        }
		if (qualifiedName.hasJoin()) {
			// Recurses into the joined table, so a chain of joins is walked one join per call.
			visitQuery(qualifiedName.getJoin().getTable());
		}
		if (qualifiedName.hasJoin() && qualifiedName.getJoin().getCondition() != null) {
			visitExpression(qualifiedName.getJoin().getCondition());
		}
	}
	
	/**
	 * Visit element and filter out columns that are marked as not visible for the
	 * queried table.
	 * @param visitable Model node which has a reference to a query which could
	 * contain columns that should be excluded
	 * @exception ConfigException for configuration error
	 */
	@Override
	public void visitNode(Node visitable) throws ConfigException {
		// Ignore nodes that aren't formulas as those can be ignored for filtering
		if(!(visitable instanceof Formula)) return;
		Formula formula = (Formula) visitable;
		// Only formulas that are DISTINCT or have a non-empty GROUP BY can be changed below.
		if(!formula.isDistinct() && 0 == groupBy(formula).size()) return;
		
		// Ignore statements that possess aggregate elements.
		if(ExpressionChecks.anyContainsAggregate(formula.getColumns())) return;
		
		
		// Find column visibility for the columns explicitly selected from the sources
		QualifiedName query = visitable.getTableName();
		// Only a single real table can be checked: virtual sources, joins and formulas with more
		// or fewer than one operand are left as they are.
		if(query == null || query.isVirtual() || query.hasJoin() || formula.getOperands().size() != 1) return;
		ColumnInfo[] columns = new ColumnInfo[0];
		if(null != accessChecker) {
			try {
				// If the lookup throws, the array stays empty, so every later "size() > 0" test
				// fails and nothing is changed.
				columns = accessChecker.getTableColumns(query.getCatalog(), query.getSchema(), query.getTable());
			} catch(Exception err) {
			}
		}
		
		// Build a filtered list of the columns marked as invisible
		ArrayList columnInvisible = new ArrayList();
		for(ColumnInfo colInfo : columns) {
			// A column goes into the list only when isPrimaryKey() is true.
			if(colInfo.isPrimaryKey()) {
				columnInvisible.add(colInfo);
			}
		}
		
		// Check if we can prove that the balance of the columns are not visible
		Comparator2 checker = new ItemComparator(columnInvisible);
		ColumnList shownColumns = new ColumnList();
		SqlNameRules.select(visitable.getColumns(), shownColumns, checker);
		// With two listed columns, both selected gives 2 == 2 and DISTINCT is cleared. An empty
		// list never matches, because of the "> 0" test.
		if(shownColumns.size() == columnInvisible.size() && columnInvisible.size() > 0) {
			// All invisible columns were selected, so reset the select-all flag
			formula.setDistinct(false);
		}
		
		// Handle the case where the projection list only holds columns that are
		// also in the column list.
		if(formula.isDistinct() && groupBy(formula).size() > 0) {
			// Counts GROUP BY entries that are not plain columns, or whose name appears in the
			// select list, ignoring case. The loop stops at the first name that is not found, so
			// the count equals the size only when every entry passes.
			int invisCheck = 0;
			for(Expression2 el : groupBy(formula)) {
				if(!(el instanceof Column)) {
					++invisCheck;
					continue;
				}
				Column col = (Column) el;
				boolean found = false;
				for(Column col2 : formula.getColumns()) {
					if(StringUtil.equalsIgnoreCase(col.getName(), col2.getName())) {
						found = true;
						break;
					}
				}
				if(!found) {
					break;
				}
				++invisCheck;
			}
			if(invisCheck == groupBy(formula).size()) {
				formula.setDistinct(false);
			}
		}
		
		// Also handle cases where the projection list holds only invisible column projections
		ColumnList projCollection = new ColumnList();
		// Collects the ColumnDef entries of the GROUP BY. Where the select list has a ColumnDef of
		// the same name, ignoring case, that definition is used instead. Markers are skipped.
		for(int x = 0; x < groupBy(formula).size(); ++x) {
			Expression2 el = groupBy(formula).get(x);
			if (el instanceof ColumnDef) {
				ColumnDef projItem = (ColumnDef) el;

				// Find the matching column for this projection.
				for(Column col : visitable.getColumns()) {
					if(col instanceof Marker) {
						continue;
					} else if(col instanceof ColumnDef) {
						ColumnDef colDef = (ColumnDef) col;
						if(StringUtil.equalsIgnoreCase(colDef.getName(), projItem.getName())) {
							projItem = colDef;
							break;
						}
					}
				}

				// Collect the projection item for the visibility check
				projCollection.add( projItem );
			}
		}

		// Check to see if all the projected columns are in the invisible list
		shownColumns.clear();
		SqlNameRules.select(projCollection, shownColumns, checker);
		// The GROUP BY is kept while a HAVING clause exists, because HAVING is evaluated per
		// group.
		if(shownColumns.size() == columnInvisible.size() 
				&& columnInvisible.size() > 0
				&& formula.getHaving() == null) {
			formula.setGroupBy(null);
		}
	}
	
	@Override
	public void visitColumn(Column predicate) throws ConfigException {
	}
	
	@Override
	public void visitExpression(ExpressionPart expressionPart) throws ConfigException {
        // Only a SubqueryExpression carries a nested query; every other expression is ignored.
        AbstractBlockState block = null;
        if (expressionPart instanceof SubqueryExpression)
            block = ((SubqueryExpression)expressionPart).getSelectList();
		if (block == null) return;
		
        try {
			QueryVisitor nestedVisitor = new AccessFilterVisitor(accessChecker);
            block.accept(nestedVisitor);
        } catch (Exception e) {
            // Visitors throw exceptions
        }		
	}
	
	@Override
	public void visitEvent(EnterEvent event) throws ConfigException {
		// Events give no catalog, so it is left null.
		QualifiedName query = new QualifiedName(null, event.getSchema(), event.getTable());
		visitQuery(query);
	}
	
	/** The GROUP BY of the query, empty when it has none. */
	private static ColumnList<Expression2> groupBy(Formula formula) {
		// Returns a new empty list when there is none, so callers can use size() and get() without
		// a null check. Adding to that list does not change the formula.
		return formula.getGroupBy() == null ? new ColumnList<Expression2>() : formula.getGroupBy();
	}

	/**
	 * compare returns 0 for a ColumnDef whose name, ignoring case, matches a listed column with
	 * isPrimaryKey() true. It returns -1 for everything else.
	 */
	final class ItemComparator<T extends Column> implements Comparator2<T> {
		private final ArrayList<ColumnInfo> items;
		
		public ItemComparator(ArrayList<ColumnInfo> items) {
			this.items = items;
		}

		@Override
		public int compare(T element) {
			if(!(element instanceof ColumnDef)) {
				return -1;
			}
			ColumnInfo foundColumn = findItem(element.getName());
			if(null == foundColumn) {
				return -1;
			}
			
			if(foundColumn.isPrimaryKey()) {
				return 0;
			}
			return -1;
		}
		
		/**
		 * The first match, ignoring case, wins.
		 */
		private ColumnInfo findItem(String columnName) {
			for(ColumnInfo foundColumn : items) {
				if(StringUtil.equalsIgnoreCase(columnName, foundColumn.getName())) {
					return foundColumn;
				}
			}
			return null;
		}
	}
}
