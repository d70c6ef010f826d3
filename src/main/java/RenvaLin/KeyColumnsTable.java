/*
 * Virtual system table sys_keycolumns that lists primary-key columns and foreign-key links for
 * tables reached through the connection. initColumns defines twelve fixed columns. execute reads
 * the catalog, schema, table, column and key-kind filters, then asks the connection for primary
 * keys and for indexes and turns each entry into a row. Both kinds share one row layout; the
 * IsKey/IsForeignKey pair tells them apart.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class KeyColumnsTable extends AbstractSysTable {
	public KeyColumnsTable() throws Exception {
		super("sys_keycolumns");
	}

	@Override
	public void initColumns() throws Exception {
		// All twelve columns are fixed and columnDefs is empty, so the array holds exactly
		// columnOffset slots before the base class finishes setup.
		this.columnOffset = 12;
		this.columnDefs = new ColumnBuilder[0];
		this.columns = new ColumnInfo[this.columnOffset + this.columnDefs.length];
		this.columns[0] = createColumn(0, "CatalogName", 255);
		this.columns[1] = createColumn(1, "SchemaName", 255);
		this.columns[2] = createColumn(2, "TableName", 512);
		this.columns[3] = createColumn(3, "ColumnName", 512);
		this.columns[4] = createBooleanColumn(4, "IsKey");
		this.columns[5] = createBooleanColumn(5, "IsForeignKey");
		this.columns[6] = createColumn(6, "PrimaryKeyName", 255);
		this.columns[7] = createColumn(7, "ForeignKeyName", 255);
		this.columns[8] = createColumn(8, "ReferencedCatalogName", 512);
		this.columns[9] = createColumn(9, "ReferencedSchemaName", 512);
		this.columns[10] = createColumn(10, "ReferencedTableName", 512);
		this.columns[11] = createColumn(11, "ReferencedColumnName", 512);
		super.initColumns();
	}

	@Override
	public List<AttributeReader> execute(ResultSource source,
			AbstractBlockState state, FieldSpec filter) throws Exception {
		ResultSourceImpl src = (ResultSourceImpl) source;
		ConnectionBase functionContext = src.getConnection();
		String tableCat = resolveValue(state, "CatalogName", filter);
		String tableSchem = resolveValue(state, "SchemaName", filter);
		String tableName = resolveValue(state, "TableName", filter);
		List<AttributeReader> result = new ArrayList<AttributeReader>();
		// Lookups on system tables return no rows; an empty or absent table name skips this check.
		if (!StringUtil.isEmpty(tableName) && SqlNameRules.isSystemTable(tableName))
			return result;
		// ColumnName is resolved as a reference. An exact value is compared case-insensitively,
		// and otherwise its text is tested with StringUtil.matches.
		AbstractSysTable.ReferenceResult keyName = resolveReference(state,
				"ColumnName", filter);
		String isForeignKey = resolveValue(state, "IsForeignKey", filter);
		String isKey = resolveValue(state, "IsKey", filter);
		boolean real_isForeignKey = true;
		boolean real_isKey = true;
		// With neither key-kind filter given, both kinds are listed; with only one given, the
		// other kind is switched off. The second argument to toBoolean is true only when IsKey is
		// the sole filter.
		if (isForeignKey != null && isKey != null) {
			real_isForeignKey = StringUtil.toBoolean(isForeignKey, false);
			real_isKey = StringUtil.toBoolean(isKey, false);
		} else if (isForeignKey != null && isKey == null) {
			real_isForeignKey = StringUtil.toBoolean(isForeignKey, false);
			real_isKey = false;
		} else if (isForeignKey == null && isKey != null) {
			real_isForeignKey = false;
			real_isKey = StringUtil.toBoolean(isKey, true);
		} else {
			real_isForeignKey = true;
			real_isKey = true;
		}
		if (real_isKey) {
			MetadataOptions options = new MetadataOptions();
			options.includeKeys = true;
			options.excludeIndexes = false;
			options.useCatalog = true;
			options.useSchema = true;
			// A lookup failure is rethrown only if shouldReportException says so; otherwise the
			// other kind is still listed.
			try {
				PrimaryKeyInfo[] keys = functionContext.getPrimaryKeys(tableCat,
						tableSchem, tableName, options);
				if (keys != null)
					for (int i = 0; i < keys.length; i++) {
						PrimaryKeyInfo keyInfo = keys[i];
						if (keyName.value != null) {
							if (!StringUtil.equalsIgnoreCase(keyName.value,
									keyInfo.getColumnName())) {
								continue;
							}
						} else if (keyName.text != null
								&& !StringUtil.matches(keyName.text,
										keyInfo.getColumnName())) {
							continue;
						}
						Vector<Object> row = new Vector<Object>(this.columns.length);
						// setSize pads the vector with nulls, so set can address every index up to
						// columns.length - 1.
						row.setSize(this.columns.length);
						row.set(0, keyInfo.getCatalogName());
						row.set(1, keyInfo.getSchemaName());
						row.set(2, keyInfo.getTableName());
						row.set(3, keyInfo.getColumnName());
						row.set(4, "true");
						row.set(5, "false");
						row.set(6, keyInfo.getPrimaryKeyName());
						row.set(7, null);
						row.set(8, null);
						row.set(9, null);
						row.set(10, null);
						row.set(11, null);
						fillValues(row, keyInfo);
						result.add(new AttributeReader(new EntityContext("",
								new RowData(false, this.columnIndex, row, null)), true));
					}
			} catch (Exception e) {
				if (shouldReportException(source, e))
					throw e;
			}
		}
		if (real_isForeignKey)
			try {
				// Foreign-key rows come from getIndexes called with 1 as its last argument. Each
				// entry becomes a row with IsKey false and IsForeignKey true.
				IndexInfo[] indices = functionContext.getIndexes(tableCat,
						tableSchem, tableName, 1);
				int i;
				for (i = 0; indices != null && i < indices.length; i++) {
					IndexInfo indexInfo = indices[i];
					Vector<Object> row = new Vector<Object>(this.columns.length);
					row.setSize(this.columns.length);
					row.set(0, indexInfo.getCatalogName());
					row.set(1, indexInfo.getSchemaName());
					row.set(2, indexInfo.getTableName());
					row.set(3, indexInfo.getColumnName());
					row.set(4, "false");
					row.set(5, "true");
					row.set(6, indexInfo.getPrimaryKeyName());
					row.set(7, indexInfo.getForeignKeyName());
					String name = indexInfo.getReferencedCatalogName();
					// A missing referenced catalog or schema falls back to the connection's
					// default.
					row.set(8, (name != null) ? name : functionContext
							.getDefaultCatalog());
					name = indexInfo.getReferencedSchemaName();
					row.set(9, (name != null) ? name : functionContext
							.getDefaultSchema());
					row.set(10, indexInfo.getReferencedTableName());
					row.set(11, indexInfo.getReferencedColumnName());
					fillValues(row, indexInfo);
					result.add(new AttributeReader(new EntityContext("",
							new RowData(false, this.columnIndex, row, null)), true));
				}
			} catch (Exception e) {
				if (shouldReportException(source, e))
					throw e;
			}
		return result;
	}
}
