package RenvaLin;

import java.util.Vector;

/**
 * TableReader encapsulates everything you'd need to know in order to treat an
 * Excel sheet, or a range in an Excel sheet, as a table. Specifically, it knows
 * about tables and table headers, and will use the provided table/header
 * options in order to either implicitly or explicitly determine the location
 * and contents of table headers and data.
 */
public class Sheet {
	/** Source for this sheet */
	private ExcelSource source;

	/** Options specifying table or header location from source connection */
	private ExcelOptions options;

	/** Name of the sheet */
	private String name;

	/** External cursor for this table, including header filter */
	private RowCursor cursor;

	/** Internal cursor specifies actual data range with no header filters */
	private HeaderRange headerRange;

	/** Will only keep this information if user asks for it */
	private Vector<CellInfo> cells;

	/** Keeps track of whether we've loaded ranges yet or not */
	private boolean loaded = false;

	/** Keeps track of whether we've opened this sheet yet or not */
	private boolean opened = false;

	/** Any limit to the supported range. */
	private String range = "";

	/** Basic constructor. */
	public Sheet(String sheetName, ExcelSource connection,
			ExcelOptions connectionOptions, boolean isOpen) {
		source = connection;
		options = connectionOptions;
		name = sheetName;
		opened = isOpen;
	}

	/** Gets the name of the data returned by this Table Reader. */
	public String getName() {
		return name;
	}

	/** Sets the range of the data returned by this Table Reader. */
	public void setRange(String rng) throws ProviderException {
		range = rng;
		loaded = false;
		cells = null;
	}

	/** Gets the range of the data contained by this provider. */
	public String getRange() {
		return range;
	}

	/**
	 * Get the cursor for this sheet. This is the cursor as defined by the users
	 * table/header parameters
	 * 
	 */
	public RowCursor getCursor() throws ProviderException {

		// Make sure the cursors have been created before handing one out.
		ensureLoaded();

		return cursor;
	}

	/** Rewind to first row. */
	public void rewind() throws ProviderException
	{
		// Ensure we're loaded before we get to work!
		ensureLoaded();
		source.openSheet(name);
		cursor.setRow(cursor.bounds.firstRow);
		cursor.setCol(cursor.bounds.firstColumn);
	}

	/**
	 * Gets the contents of this TableReader as a series of CellInfo objects.
	 * Name and type information about fields within this table reader
	 * will be determined based on the first row of the table.
	 * 
	 * @return Cell information for this table.
	 */
	public Vector<CellInfo> getCells() throws ProviderException
	{
		ensureLoaded();

		// If we don't already have cells, then we need to harvest
		// them now.
		if (cells == null)
		{
			cells = new Vector<CellInfo>();
			
			// Iterate the contents of the cells (starting first in the top-left
			// corner) to determine the names and column types for the individual
			// columns within our table.
			boolean forceTextHeaders = options.typeDetectionRows == 0;
			headerRange.setCol(headerRange.bounds.firstColumn);
			headerRange.setRow(headerRange.bounds.firstRow);
			do
				cells.add(readCellInfo(headerRange, forceTextHeaders));
			while (headerRange.next());

			// Run through the first X rows to determine types.
			if (options.typeDetectionRows > 0)
			{
				String[] guessedTypes = detectTypes(cells, options.typeDetectionRows, !hasHeaders());

				for (int i = 0; i < guessedTypes.length; i++)
					cells.get(i).type = guessedTypes[i];
			}
		}
		
		return cells;
	}

	/**
	 * Gets the row index associated with the given header name.
	 * 
	 * @param qualifiedField
	 *            The fully qualified name of column to find
	 * @return The row index for the specified column name in this table
	 */
	public int resolveColumn(String qualifiedField) throws ProviderException
	{
		ensureLoaded();
		return headerRange.parseRowIndex(qualifiedField);
	}

	/**
	 * Creates a CellInfo using the information at the current offset within
	 * the given range.  Address and full field name information will also be determined
	 * by this method.
	 */
	private CellInfo readCellInfo(HeaderRange range, boolean forceTextHeaders)
							 throws ProviderException
	{
		CellInfo cell = new CellInfo();
		cell.row = range.getRow();
		cell.column = range.getCol();
		cell.type =
			forceTextHeaders ? "string" : range.getCellType();
		cell.name = range.getField(cell.type);
		if (cell.name != null) cell.name = cell.name.trim();
		cell.address = range.toAddress(range.getCol());
		return cell;
	}


	/**
	 * Looks at row data and determines column types using the first x row(s) (up
	 * to the specified number) and returns a String array with the results.
	 *
	 * @param cellList
	 * @param rows
	 * @param copyNames Specifies whether to prefill the result with the
	 *                  current types of the cells.
	 * @return A String array with the type names in it.
	 * @throws ProviderException
	 */
	private String[] detectTypes(Vector<CellInfo> cellList, int rows,
			                         boolean copyNames) throws ProviderException
	{
		String[] types = new String[cellList.size()];

		// Prefill the types with the pre-specified types.
		if (copyNames)
			for (int i = 0; i < types.length; i++)
				types[i] = cellList.get(i).type;

		// Reposition the cursor back to start of the target
		// range and bind to the first field's row.
		cursor.setCol(cursor.bounds.firstColumn);
		cursor.setRow(cursor.bounds.firstRow);

		// We'll be doing our detections while we go.
		int rowIndex = cursor.getRow();
		int rowCount = 0;

		do
		{
			if (cursor.getField("string") != null)
			{
				// Make sure we've not gone past the row limit.  This is based upon
				// change of row in the external cursor (not the headerRange
				// internal cursor).
				String val = cursor.getCellType();
				if (rowIndex != cursor.getRow())
					rowCount++;
				rowIndex = cursor.getRow();
				int idx = cursor.getCol() - cursor.bounds.firstColumn;

				// Without a type yet, take the one of this cell.
				if (StringUtil.isEmpty(types[idx]))
					types[idx] = val;

				// Otherwise we have to make sure the current field type matches
				// previous fields.  If they do, we cool.  If not, it's a string.
				else if (!StringUtil.equalsIgnoreCase(types[idx], val))
					types[idx] = "string";
			}
		}
		while (cursor.next() && rowCount < rows);

		// Make sure there is no NULL types on return
		for (int i = 0; i < types.length; i++)
			if (types[i] == null)
				types[i] = "string";

		return types;
	}

	/** Loads the cursors on first use. */
	private void ensureLoaded() throws ProviderException
	{
		// Already loaded?  Then don't reload.
		if (loaded)
			return;

		// Load now.
		load();
		loaded = true;
	}

	/** Determines if there is a header for this specific sheet/table. */
	private boolean hasHeaders()
	{
		boolean hasHeaders = options.hasHeaders;
		if (options.sheetHasHeaders.containsKey(StringUtil.normalize(name)))
			hasHeaders = options.sheetHasHeaders.get(StringUtil.normalize(name));
		return hasHeaders;
	}

	/** Loads present configuration settings. */
	private void load() throws ProviderException
	{
		// We only need to re-open if it hasn't been opened yet.
		if (!opened)
			source.openSheet(name);

		boolean hasHeaders = hasHeaders();

		// What is the orientation of the sheet?
		String orient = options.orientation;
		if (options.sheetOrientations.containsKey(StringUtil.normalize(name)))
			orient = options.sheetOrientations.get(StringUtil.normalize(name));
		boolean vert = StringUtil.equalsIgnoreCase(orient, "vertical");

		// Determine the range of the cursor.  If none was provided, we're
		// just gonna go with the entire range.
		CellRange cursorRange = null;
		if (StringUtil.isEmpty(options.dimension))
			cursorRange = CellRange.parse(source.getDimension());
		else {
			cursorRange = CellRange.parse(options.dimension);
			CellRange max = CellRange.parse(source.getDimension());
			if (cursorRange.firstRow == -1)
				cursorRange.firstRow = max.firstRow;
			if (cursorRange.lastRow == -1)
				cursorRange.lastRow = max.lastRow;
		}
		if (!StringUtil.isEmpty(range))
			cursorRange = ExcelValues.mergeRanges(CellRange.parse(range), cursorRange);

		// Now we'll create the appropriate cursor.
		RowCursor rc = (vert
				? new StoreRowCursor(source, cursorRange)
		: new CellCursor2(source, cursorRange));

		// The cursor we return depends on whether we've set headers
		// or not.
		headerRange = new HeaderRange(rc, hasHeaders, vert);
		if (hasHeaders)
			rc = new DelegatingCursor(rc);
		cursor = rc;
	}
	/**
	 * The columns of the table: field name (the header text, or "" without headers), address name
	 * (column letter or row name), index in the sheet and type.
	 */
	public Vector<SheetColumn> getColumns() throws ProviderException
	{
		Vector<SheetColumn> columns = new Vector<SheetColumn>();
		Vector<CellInfo> infos = getCells();
		for (int i = 0; i < infos.size(); i++)
		{
			CellInfo info = infos.get(i);
			SheetColumn column = new SheetColumn();
			column.name = info.name == null ? "" : info.name;
			column.internalName = info.address;
			column.index = info.column;
			column.dataType = info.type;
			columns.add(column);
		}
		return columns;
	}

	/** Drops the range set on the sheet, so that the table is the whole used range again. */
	public void clearSelection()
	{
		range = "";
		loaded = false;
		cells = null;
	}

	/** Gives a column of the sheet a number format code. */
	public void setColumnFormat(int column, String formatCode) throws ProviderException
	{
		source.openSheet(name);
		source.setColumnFormat(column, formatCode);
	}
}
