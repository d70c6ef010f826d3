/*
 * Streams the rows of one worksheet into the result columns. execute opens the workbook through a
 * shared cache and reads the connection and query settings. It builds a column map with rowid at
 * position 0 and each internal column after it, then walks the row reader. Along the way it drops
 * rows before the first row and within the top count, turns cells into strings, empty text or
 * nulls, and flushes after each emitted row. At the end it stores a running token so that row ids
 * can continue across aggregated files.
 */
package RenvaLin;

import java.util.HashMap;
import java.util.Vector;

public class ExcelFastGet extends ExcelFileExtensions implements LicenseTask {
	@Override
	public String getName() {
		return "";
	}

	@Override
	public void execute(Connection2 context) throws ConfigException {
		ConnectionBase connection = (ConnectionBase) context.getAttribute("connection");
		WorkbookReader reader = null;

		boolean oleDbCompatible = StringUtil.toBoolean(
				connection.get("EnableOleDbCompatibility"),
				false);
		// The file is chosen by CurrentFileIndex, which defaults to index 0.
		String filename = context.getIndexedProperty("file", StringUtil.toInt(
				context.getProperty("CurrentFileIndex"), 0));
		try {
			reader = sharedCache
					.open(connection.get("_userconnection"), oleDbCompatible,
							filename);
		} catch (Exception e) {
			throw new ConfigException("FastGet", StringUtil.getMessage(e));
		}

		ExcelValues.requireValue("sheet", context);
		String sheetName = context.getProperty("sheet");
		String nullValues[] = StringUtil.split(
				context.getProperty("nullvalues"), ',');
		boolean headerRow = StringUtil.toBoolean(
				connection.get("Header"), true);
		boolean emptyValueRanges = StringUtil.equalsIgnoreCase(
				connection.get("emptyvaluemode"), "readasnull");
		boolean nullValueRanges = StringUtil.equalsIgnoreCase(
				connection.get("nullvaluemode"), "readasempty");

		boolean readVisibleRowsOnly = StringUtil.toBoolean(
				connection.get("showemptyrows"), false);
		boolean hideCalcErrors = StringUtil.toBoolean(
				connection.get("ignorecalcerror"), false);
		boolean useCustomNames = StringUtil.toBoolean(
				context.getProperty("includecustomnames"), true);

		String connDimension = connection.get("Dimension");
		// A Dimension set on the connection wins; otherwise the sheet's own dimension from the
		// reader is used.
		String forceDimensionScan = StringUtil.defaultIfEmpty(
				connDimension, reader.getDimension(sheetName));

		String dimension = forceDimensionScan;
		int top = StringUtil
				.toInt(
						connection.get("skipTop"),
						0);
		String queryId = (String) context.getAttribute("queryid");
		ArgumentList qs = (ArgumentList) context.getAttribute("query");
		int limit = -1;
		RowReader rh = null;
		try {
			// A row limit is taken only when the statement has no condition; otherwise limit stays
			// -1, meaning no limit.
			if (qs.getStatement().getCondition() == null)
				limit = qs.getStatement().getLimit();
			// The query offset and a header row both add to the rows skipped. For example, skipTop
			// 2 with offset 5 and a header gives top 8.
			if (qs.getStatement().getOffset() != -1)
				top += qs.getStatement().getOffset();
			if (headerRow)
				top++;
			if (useCustomNames) {
				String realName = reader.resolveCustomName(sheetName);
				if (realName != null)
					sheetName = realName;
			}
			Settings params = new Settings();
			params.ignoreCase = hideCalcErrors;

			// With showemptyrows on, limit and top go to the reader, then are reset so the loop
			// below does not apply them again.
			if (readVisibleRowsOnly) {
				rh = reader.readRows(queryId, sheetName, limit, top,
						dimension, params);
				top = 0;
				limit = -1;
			} else
				rh = reader.readRows(queryId, sheetName, -1, 0, dimension,
						params);
		} catch (Exception e) {
			throw new ConfigException("FastGet", StringUtil.getMessage(e));
		}

		int tokenPos = 0;

		boolean aggregateFiles = StringUtil.toBoolean(
				connection.get("AggregateFiles"), false);
		if (aggregateFiles)
			tokenPos = StringUtil.toInt(
					context.getProperty("AggregateFilesToken"), 0);
		try {
			rh.open();
		} catch (Exception e) {
			throw new ConfigException("FastGet", StringUtil.getMessage(e));
		}

		int firstRow = 0;

		// Rows whose index is below the first row's index are dropped in the loop.
		RowInfo row = rh.getFirstRow();
		if (row != null)
			firstRow = row.index;

		String internalColumnString = context.getProperty("internalcolumns");
		String[] internalColumns = StringUtil.split(internalColumnString, ";");
		int[] internalKeys = new int[internalColumns.length];
		for (int i = 0; i < internalKeys.length; i++) {
			// Each column name maps to its reader value position plus one, because value position
			// 0 holds the row id.
			internalKeys[i] = ExcelValues.columnNameToIndex(internalColumns[i]) + 1;
		}

		ResultColumns cols = context.getColumns();
		cols.setEnabled(true);

		HashMap columns = new HashMap();
		int RowIdPosition = 0;
		int offset = 1;

		for (int i = 0; i < internalColumns.length; i++) {
			// Output positions are rowid at 0 and internal column i at i + 1.
			columns.put(internalColumns[i], i + offset);
		}

		columns.put("rowid", RowIdPosition);
		cols.setColumnMap(columns);

		int rowCount = 0;
		try {
			int newToken = tokenPos;
			while (rh.next()) {
				Object[] objs = rh.getValues();
				int rowId = (Integer) objs[RowIdPosition];

				if (firstRow > rowId)
					continue;

				// Skip top
				if (top > 0) {
					top--;
					continue;
				}

				rowCount++;

				Vector vals = new Vector(columns.size());
				vals.setSize(columns.size());

				// The emitted row id is shifted by the aggregate-files token, e.g. row 3 with
				// token 100 gives 103.
				vals.set(RowIdPosition, StringUtil
						.valueOf(rowId + tokenPos));

				// newToken rises before the empty-row check, so rows dropped as empty still
				// advance it.
				newToken++;

				boolean skip = true;
				// The loop stops at whichever is smaller: the number of internal columns or
				// objs.length - 1.
				for (int i = 0; i < internalColumns.length
						&& i < objs.length - 1; i++) {
					int key = internalKeys[i];
					Object item = objs[key];

					// A null cell leaves the row marked empty and stays null unless nullvaluemode
					// is readasempty.
					if (item == null) {
						if (nullValueRanges)
							vals.set(i + offset, "");
						continue;
					}

					// An empty string counts as content. It is written as empty text unless
					// emptyvaluemode is readasnull, which leaves the slot null.
					if ("".equals(item)) {
						skip = false;
						if (!emptyValueRanges)
							vals.set(i + offset, "");
						continue;
					}

					String val = item + "";
					skip = false;
					// Values listed in nullvalues count as content but are stored as null, or as
					// empty text under readasempty.
					if (StringUtil.contains(nullValues, val)) {
						if (nullValueRanges)
							vals.set(i + offset, "");
					} else
						vals.set(i + offset, val);
				}
				// A row with only null cells is dropped and uncounted, unless showemptyrows is on.
				if (skip && !readVisibleRowsOnly) {
					rowCount--;
					continue;
				}
				cols.addRow(vals);
				context.flush();
				// Stops once the emitted row count reaches limit; -1 means no limit.
				if (limit != -1 && rowCount >= limit)
					break;
			}
			context.setValue("AggregateFilesToken",
					StringUtil.valueOf(newToken));

			context.flush();

			rh.close();
		} catch (Exception ex) {
			throw new ConfigException("FastGet", StringUtil.getMessage(ex));
		}
	}
}
