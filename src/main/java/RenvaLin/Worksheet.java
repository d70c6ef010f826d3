/*
 * Keeps one worksheet's contents in several parallel stores: cell values in cells, per-cell number
 * formats, styles and type codes in three SparseGrids, row and column settings in Dimensions, plus
 * merged ranges, data validations and the loaded related parts (comments, VML notes, drawings,
 * tables, pivot tables, printer settings). The inner SheetXmlReader fills these stores from sheet
 * XML by calling the worksheet's own setters, and later writes sheet XML back from them. It either
 * replays the cached element list with sheetData, dimension and mergeCells regenerated, or
 * rebuilds the elements in a fixed order. Structural edits (insert or delete rows and columns)
 * shift every store in the same call, so cell indexes stay aligned across them. The relation ids
 * written into the sheet XML (printer settings, drawing, legacy drawing, tables) are those
 * recorded by the most recent writeRelationships call.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class representing a worksheet inside of a workbook.
 */
public class Worksheet {
	/**
	 * Sheet name; getTableRef quotes it in front of each table reference.
	 */
	private String name = "";
	/**
	 * Position of the sheet in the workbook, used as the sheet key for every formulas call and as
	 * the number in this sheet's part file names (comments, VML, drawing, printer settings, rels).
	 */
	private int index = 0;
	private boolean visible = true;
	private Workbook workbook = null;
	/**
	 * Cell values keyed by row and column; entries are strings, or FontSpec objects when
	 * setCellValue stores a rich value as is.
	 */
	private CellTable cells = null;
	/**
	 * Per-cell number formats (CellStyle2), the cell level of the cell, row, column, default
	 * lookup in resolveNumberFormat.
	 */
	private SparseGrid numberFormats = null;
	/**
	 * Per-cell CellStyle objects, the first level of the lookup in resolveCellStyle.
	 */
	private SparseGrid cellStyles = null;
	/**
	 * Per-cell Integer type codes, read back as the cell type by setCellValue and buildSheetData;
	 * buildSheetData visits only cells that have an entry here, so a cell without one is never
	 * written.
	 */
	private SparseGrid styleIndexes = null;
	/**
	 * Row and column settings (height, width, hidden, style, number format, outline) plus per-row
	 * and per-column type values.
	 */
	private Dimensions dimensions = null;
	private RangeSet mergedCells = null;
	private SheetXmlReader sheetXml = null;
	private Vector pivotTables = null;
	/**
	 * Starts as CellRange.EMPTY; a frozen pane read from sheetView sets it, and writeSheetViews
	 * turns it back into a pane element.
	 */
	private CellRange selection = CellRange.EMPTY;
	/**
	 * Used as the width of a col element that has no width attribute and written in sheetFormatPr;
	 * a defaultColWidth attribute replaces it while parsing.
	 */
	private double defaultColumnWidth = 8.43;
	/**
	 * Used as the height of a row element that has no ht attribute; a defaultRowHeight attribute
	 * replaces it while parsing.
	 */
	private double defaultRowHeight = 15.00;
	/**
	 * The workbook's formula sheet; every call passes this sheet's index so the values and
	 * formulas of this sheet are addressed.
	 */
	private SpreadSheet formulas = null;
	/**
	 * When true, getStringValue and getFormula turn a missing value into "" instead of null.
	 */
	private boolean nullAsEmpty = true;
	/**
	 * Set to true only after loadSheetSource has parsed the sheet without throwing.
	 */
	private boolean loaded = false;
	private String codeName;
	private Relationships relations = null;
	private CommentsHandler comments = null;
	private VmlNoteHandler vmlDrawing = null;
	private DrawingsPart drawings = null;
	private TableParts tables = null;
	/**
	 * Relation id of the VML drawing, recorded by writeRelationships and written in the
	 * legacyDrawing element when the sheet has comments.
	 */
	private String legacyDrawingId = null;
	/**
	 * Relation id of the drawing part, recorded by writeRelationships and written in the drawing
	 * element.
	 */
	private String drawingId = null;
	/**
	 * Raw printer settings bytes read from the package and written back unchanged as a .bin part.
	 */
	private BinaryData printerSettings = null;
	/**
	 * DataValidation entries in reading order, each holding its original markup and its parsed
	 * ranges.
	 */
	private Vector dataValidations = new Vector();
	private boolean sheetProtected = false;

    public Worksheet(Workbook wb, String nm, int i)
    {
		// The workbook must be assigned before the SheetXmlReader below is built, because that
		// constructor reads the shared strings, style sheet and auto-close setting through
		// getWorkbook().
		workbook = wb;
		this.name = nm;
		index = i;
		cells = new CellTable();
		numberFormats = new SparseGrid();
		cellStyles = new SparseGrid();
		styleIndexes = new SparseGrid();
		dimensions = new Dimensions();
		sheetXml = new SheetXmlReader(this);
		mergedCells = new RangeSet(this);
		// The formula sheet comes from the workbook rather than being created here, so all formula
		// access goes through workbook.getSpreadSheet().
		formulas = workbook.getSpreadSheet();
		relations = new Relationships();
		comments = new CommentsHandler(this);
		vmlDrawing = new VmlNoteHandler(this);
		drawings = new DrawingsPart(this);
		tables = new TableParts();
		printerSettings = new BinaryData();
		pivotTables = new Vector();
    }

	/**
	 * Empties every store and loaded part; sheetXml.reset also clears the workbook's shared string
	 * table and resets its style sheet. dataValidations, selection and the default sizes are left
	 * as they are.
	 */
	public void clearAll()
	{
		cells.clear();
		numberFormats.clear();
		cellStyles.clear();
		styleIndexes.clear();
		dimensions.clear();
		sheetXml.reset();
		mergedCells.clear();
		formulas.reset();
		relations.clear();
		comments.clear();
		vmlDrawing.reset();
		drawings.clear();
		tables.clear();

		// The printer settings buffer is reset only when it holds bytes.
		if (printerSettings.size() > 0)
			printerSettings.reset();

		// Each pivot table is cleared before the list itself is emptied.
		for (int i = 0; i < pivotTables.size(); i++)
			((PivotTable)pivotTables.get(i)).clear();

		pivotTables.clear();
	}
    
    public Workbook getWorkbook()
    {
    	return workbook;
    }

	public int getRowCount()
	{
		return cells.getRowCount();
	}

	public int getColumnCount()
	{
		return cells.getColumnCount();
	}

	public String getName()
	{
		return this.name;
	}

	public String getCodeName()
	{
		return this.codeName;
	}

	public boolean isVisible()
	{
		return this.visible;
	}

	public boolean isNullAsEmpty()
	{
		return this.nullAsEmpty;
	}

	public int getIndex()
	{
		return this.index;
	}

	public int getMergedRangeCount()
	{
		return mergedCells.size();
	}

	public CellRange getMergedRange(int index)
	{
		// Valid indexes are 0 to getMergedRangeCount() - 1; anything else raises ExcelException
		// 516.
		if (index >= 0 && index < mergedCells.size())
			return mergedCells.get(index);
		else
		{
			throw new ExcelException(516, "Invalid MergedRange index.");
		}
	}

	/**
	 * Returns the effective type code of a cell by looking at the cell's own entry, then the row
	 * value, then the column value, then 0. For example, a cell with no entry in a row whose value
	 * is 1 returns 1 even if its column holds 2.
	 */
	public int getStyleIndex(int row, int col)
	{
        Object styleIndex = styleIndexes.getCell(row, col);
		if (styleIndex == null)
		{
            styleIndex = dimensions.getRowValue(row);
		}
		if (styleIndex == null)
		{
            styleIndex = dimensions.getColumnValue(col);
		}
        // Entries in styleIndexes and the row and column value vectors are stored as Integer
        // objects, so the cast holds for values set through this class.
        return styleIndex == null ? 0 : ((Integer) styleIndex).intValue();
	}

	/**
	 * Only the top-left cell of the range is considered.
	 */
	public int getStyleIndex(CellRange range)
	{
		return this.getStyleIndex(range.firstRow, range.firstColumn);
	}
    
	/**
	 * Derives a type code from the column's own format code: detectValueType names the value kind,
	 * "date" maps to type 6 and any other name goes through cellTypeFromString; a column without
	 * format gives 0.
	 */
	public int getColumnType(int column)
	{
		CellFormat2 columnFormat = dimensions.getColumnFormat(column);
		if (columnFormat != null)
		{
			String formatType = ExcelUtils.detectValueType(columnFormat.getFormatCode());
			return "date".equals(formatType) ? 6 : ExcelUtils.cellTypeFromString(formatType);
		}
		return 0;
	}

	public boolean isLoaded()
	{
		return this.loaded;
	}

	public String getLegacyDrawingId()
	{
		return legacyDrawingId;
	}

	public String getDrawingId()
	{
		return drawingId;
	}

	/**
	 * Returns the rebuilt pageSetup element followed by the stored sheetPr element.
	 */
    public String getPageSetupXml()
    {
    	// buildPageSetup returns "" when no pageSetup element was read, so the result can be just
    	// the stored sheetPr markup or "" when neither exists.
    	return sheetXml.buildPageSetup() + sheetXml.getElementXml("sheetPr");
    }

	/**
	 * The markup of a sheet element kept as read ("sheetViews", "pageMargins"...), or "".
	 */
	public String getElementXml(String name)
	{
		// Returns the markup of the first stored element with that name, as kept by SheetXmlReader
		// while parsing.
		return sheetXml.getElementXml(name);
	}

	/**
	 * Looks only at the top-left cell and only at its own entries, not at row or column formats.
	 */
	public boolean hasCellFormat(CellRange range)
	{
		return (numberFormats.getCell(range.firstRow, range.firstColumn) != null || cellStyles.getCell(range.firstRow, range.firstColumn) !=
		                                                                        null);
    }

	/**
	 * A height of -1 means no explicit height, so a row counts as formatted when it has a height,
	 * a number format or a style.
	 */
	public boolean hasRowFormat(CellRange range)
	{
		return (dimensions.getRowHeight(range.firstRow) != -1 || dimensions.getRowNumberFormat(range.firstRow) != null ||
		        dimensions.getRowStyle(range.firstRow) != null);
    }

	/**
	 * Same test as hasRowFormat for the first column of the range, with -1 meaning no explicit
	 * width.
	 */
	public boolean hasColumnFormat(CellRange range)
	{
		return (dimensions.getColumnWidth(range.firstColumn) != -1 || dimensions.getColumnNumberFormat(range.firstColumn) != null
		        || dimensions.getColumnStyle(range.firstColumn) != null);
    }

	/**
	 * Scans every range of every validation; only plain ranges (type 0) count, and only when
	 * RangeSet.contains finds the whole given range inside one of them.
	 */
	public boolean isCellValidated(CellRange range)
	{
		for (int i = 0; i < dataValidations.size(); i++)
		{
			DataValidation dataValidation = (DataValidation)dataValidations.get(i);
			RangeSet validationRange = dataValidation.getRanges();
			for (int x = 0; x < validationRange.size(); x++)
			{
				CellRange valRange = validationRange.get(x);
				// Whole-row and whole-column validation ranges are handled by isRowValidated and
				// isColumnValidated instead.
				if (valRange.type == 0 && RangeSet.contains(valRange, range))
					return true;
			}
		}

		return false;
	}

	/**
	 * A whole-row validation range (type 2) counts when its row span covers the given rows.
	 * parseRanges widens such ranges to all columns, so no column test is needed.
	 */
	public boolean isRowValidated(CellRange range)
	{
		for (int i = 0; i < dataValidations.size(); i++)
		{
			DataValidation dataValidation = (DataValidation)dataValidations.get(i);
			RangeSet validationRange = dataValidation.getRanges();
			for (int x = 0; x < validationRange.size(); x++)
			{
				CellRange valRange = validationRange.get(x);
				if (valRange.type == 2 && valRange.firstRow <= range.firstRow && valRange.lastRow >= range.lastRow)
					return true;
			}
		}

		return false;
	}

	/**
	 * A whole-column validation range (type 1) counts when its column span covers the given
	 * columns; the row span was widened to every row by parseRanges.
	 */
	public boolean isColumnValidated(CellRange range)
	{
		for (int i = 0; i < dataValidations.size(); i++)
		{
			DataValidation dataValidation = (DataValidation)dataValidations.get(i);
			RangeSet validationRange = dataValidation.getRanges();
			for (int x = 0; x < validationRange.size(); x++)
			{
				CellRange valRange = validationRange.get(x);
				if (valRange.type == 1 && valRange.firstColumn <= range.firstColumn && valRange.lastColumn >= range.lastColumn)
					return true;
			}
		}

		return false;
	}

	/**
	 * Called by the parser for each dataValidation element; the sqref text is parsed into ranges
	 * inside the DataValidation constructor.
	 */
	public void addDataValidation(String xml, String sqref)
	{
		dataValidations.add(new DataValidation(this, xml, sqref));
	}

	/**
	 * Validations whose range set has become empty are left out, and the count attribute counts
	 * only the ones written. For example, three validations with one empty range set give
	 * count="2" with two children; with none left the result is "".
	 */
	public String getDataValidationsXml()
	{ 
		ArrayList validations = new ArrayList();
		for (int i = 0; i < dataValidations.size(); i++)
		{
			DataValidation dataValidation = (DataValidation)dataValidations.get(i);
			if (dataValidation.getRanges().size() > 0)
			{
				validations.add(dataValidation);
			}
		}

		StringBuffer xml = new StringBuffer();
		int count = validations.size();
		if (count > 0)
		{
			xml.append("<dataValidations count=\"" + count + "\">");
			for (int i = 0; i < count; i++)
			{
				DataValidation dataValidation = (DataValidation)validations.get(i);
				xml.append(dataValidation.toXml());
			}
			xml.append("</dataValidations>");
		}

		return xml.toString();
	}

	public boolean hasChartIn(CellRange range)
	{
		return drawings.containsChart(range);
	}

	public boolean isProtected()
	{
		return sheetProtected;
	}

	/**
	 * Uses only the cell's own number format, not row, column or default formats; a missing format
	 * or the format code "0" both give "General".
	 */
	public String getFormatCode(CellRange range)
	{
		String formatCode = "General";

        CellStyle2 numberFormat = (CellStyle2) numberFormats.getCell(range.firstRow, range.firstColumn);
		if (numberFormat != null)
		{
            String code = numberFormat.getNumberFormat();
			if (code.equals("0"))
				return formatCode;

            // Any other code is reported by its category name as returned by
            // StyleSheet.getFormatCategory.
            formatCode = StyleSheet.getFormatCategory(code);
		}

		return formatCode;
	}
	
	public Object getCellValue(int row, int col)
	{
		return cells.getValue(row, col);
	}

	public String getStringValue(CellRange range)
	{
		// Reads only the top-left cell and casts the stored value to String.
		String value = (String)cells.getValue(range.firstRow, range.firstColumn);
		if (nullAsEmpty)
			return (value == null) ? "" : value;
		else
			return value;
	}

	public String getFormula(CellRange range)
	{
		// Formulas live in the shared formula sheet, addressed by this sheet's index and the
		// top-left cell.
		String formula = formulas.getCellFormula(index, range.firstRow, range.firstColumn);
		if (nullAsEmpty)
			return (formula == null) ? "" : formula;
		else
			return formula;
	}

	/**
	 * Checks only that every row of the range has an entry in cells; the columns of those rows are
	 * not inspected.
	 */
	public boolean isRangeFilled(CellRange range)
	{
		// endRow is exclusive: firstRow 2 with a row count of 3 checks rows 2, 3 and 4, and a row
		// count of 0 checks nothing and returns true.
		int endRow = range.getRowCount() + range.firstRow;
		for (int row = range.firstRow; row < endRow; row++)
		{
			if (!cells.hasRow(row))
				return false;	
		}

		return true;
	}

	public CellFormat2 getColumnFormat(int column)
	{
		return dimensions.getColumnFormat(column);
	}

	public String getCellsText()
	{
		return this.cells.getText();
	}

	/**
	 * Gets the used range of the cells, widened by the columns that have own settings.
	 */
	public String getUsedRangeRef()
	{
		// Starts from the address covering every cell with a type entry, then widens only the
		// column span by each column that has ColumnInfo. For example, typed cells in B2:C5 plus a
		// width set on column F give B2:F5.
		CellRange usedRange = new CellRange(0, 0);

		CellRange.parse(styleIndexes.toAddress(), usedRange);

        int[] column = new int[] { 0 };
        Dimensions.ColumnInfo[] info = new Dimensions.ColumnInfo[] { null };
		// The Dimensions iterator is one shared cursor, so it must be reset to 0 before each pass;
		// iterate type 1 then yields each column that has ColumnInfo.
		dimensions.setIteratorPosition(0);
		// iterate the column infos
		while (dimensions.iterate(column, info, 1))
		{
			if (column[0] < usedRange.firstColumn)
				usedRange.firstColumn = column[0];
			if (column[0] > usedRange.lastColumn)
				usedRange.lastColumn = column[0];
		}
		
		return usedRange.getAddress();
	}

	/**
	 * Gets last used column index for the provided row.
	 * @param row
	 * @return Last used column index for the provided row.
	 */
	public int getLastColumnInRow(int row)
	{
        // Narrows the iteration of cells to the given row across all 16384 columns and keeps the
        // highest column seen.
        int[] rows = new int[] { 0 };
        int[] columns = new int[] { 0 };
        Object[] data = new Object[] { null };

		int maxCol = 0;

		// setRange changes the iteration state of cells, so a caller walking cells must set its
		// own range again afterwards.
		cells.setRange(new CellRange(row, 0, row, 16383));
		while (cells.nextCell(rows, columns, data))
		{
			if (columns[0] > maxCol)
				maxCol = columns[0];
		}

		// An empty row and a row whose only cell is in column 0 both return 0.
		return maxCol;
	}

	/**
	 * Gets last used row index for the provided column.
	 * @param column
	 * @return Last used row index for the provided column.
	 */
	public int getLastRowInColumn(int column)
	{
        // Same approach as getLastColumnInRow, applied to one column over rows 0 to 1048575; an
        // empty column returns 0.
        int[] rows = new int[] { 0 };
        int[] columns = new int[] { 0 };
        Object[] data = new Object[] { null };

		int maxRow = 0;

		cells.setRange(new CellRange(0, column, 1048575, column));
		while (cells.nextCell(rows, columns, data))
		{
			if (rows[0] > maxRow)
				maxRow = rows[0];
		}

		return maxRow;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public void setCodeName(String codeName)
	{
		this.codeName = codeName;
	}

	public void setVisible(boolean value)
	{
		this.visible = value;
	}

	public void setNullAsEmpty(boolean value)
	{
		this.nullAsEmpty = value;
	}

	public void setRowCount(int value)
	{
		// Values outside 0..1048575 raise ExcelException 503; a valid count is applied to the cell
		// table, both format grids, the type grid and the row settings, so nothing is kept beyond
		// it.
		if (value < 0 || value > 1048575)
			throw new ExcelException(503, "Invalid row count. Valid values are 1-1048575.");

		this.cells.setRowCount(value);
		numberFormats.setMaxRows(value);
		dimensions.trimRows(value);
		styleIndexes.setMaxRows(value);
		cellStyles.setMaxRows(value);
	}

	/**
	 * Values outside 0..16383 raise ExcelException 504; every store is trimmed to the new width in
	 * the same way as setRowCount.
	 */
	public void setColumnCount(int value)
	{
		if (value < 0 || value > 16383)
			throw new ExcelException(504, "Invalid column count. Valid values are 1-16383.");

		this.cells.setColumnCount(value);
		numberFormats.setMaxColumns(value);
		dimensions.trimColumns(value);
		styleIndexes.setMaxColumns(value);
		cellStyles.setMaxColumns(value);
	}

	/**
	 * Writes the same string into every target cell. A single cell is written directly; in a
	 * larger range, merged ranges lying inside it get the value only in their top-left cell, and
	 * every cell in the gaps between merged ranges gets it individually.
	 */
	public void setStringValue(CellRange range, String data)
	{
		if (range.isSingleCell())
		{
			this.setCellValue(range.firstRow, range.firstColumn, data);

			// Each cell write is paired with a write into the formula sheet so the two copies of
			// the value stay equal.
			formulas.setCellValue(index, range.firstRow, range.firstColumn, data);
		}
		else
		{
			// Type 0 is a plain rectangle; whole-column (type 1) and whole-row (type 2) ranges are
			// first cut into pieces by the merged range set.
			if (range.type == 0)
			{
				// get merged ranges inside the requested range
				Vector mergedRanges = mergedCells.findContained(range);

				// set data for the top left cells of merged ranges
				for (int i = 0; i < mergedRanges.size(); i++)
				{
					CellRange mergedRange = (CellRange)mergedRanges.get(i);
					this.setCellValue(mergedRange.firstRow, mergedRange.firstColumn, data);

					formulas.setCellValue(index, mergedRange.firstRow, mergedRange.firstColumn, data);
				}

				// findGaps returns the parts of the range not covered by merged ranges, each
				// written cell by cell.
				Vector splitRanges = mergedCells.findGaps(range);
				for (int i = 0; i < splitRanges.size(); i++)
				{
					CellRange splitRange = (CellRange)splitRanges.get(i);

					// set data for cells outside merged ranges
					for (int r = splitRange.firstRow; r <= splitRange.lastRow; r++)
					{
						for (int c = splitRange.firstColumn; c <= splitRange.lastColumn; c++)
						{
							this.setCellValue(r, c, data);

							formulas.setCellValue(index, r, c, data);
						}
					}
				}
			}
			else
			{
				// get splitted ranges
				Vector splitRanges = new Vector();

				// Any range type other than 1 or 2 leaves splitRanges empty, so only merged ranges
				// contained in it receive the value.
				if (range.type == 1)
					splitRanges = mergedCells.splitColumns(range);
				if (range.type == 2)
					splitRanges = mergedCells.splitRows(range);

				// update contained ranges
				Vector mergedRanges = mergedCells.findContained(range);

				for (int i = 0; i < mergedRanges.size(); i++)
				{
					CellRange mergedRange = (CellRange)mergedRanges.get(i);
					this.setCellValue(mergedRange.firstRow, mergedRange.firstColumn, data);
					formulas.setCellValue(index, mergedRange.firstRow, mergedRange.firstColumn, data);
				}

				// update splitted ranges
				for (int i = 0; i < splitRanges.size(); i++)
				{
					// get range
					CellRange splittedRange = (CellRange)splitRanges.get(i);

					// get excluded ranges of currect range
					Vector splitRanges2 = mergedCells.findGaps(splittedRange);

					// set data to excluded ranges
					for (int b = 0; b < splitRanges2.size(); b++)
					{
						// Each gap of a piece is filled cell by cell, the same as in the
						// plain-range branch.
						CellRange mergedRange = (CellRange)splitRanges2.get(b);
						for (int r = mergedRange.firstRow; r <= mergedRange.lastRow; r++)
						{
							for (int c = mergedRange.firstColumn; c <= mergedRange.lastColumn; c++)
							{
								this.setCellValue(r, c, data);
								formulas.setCellValue(index, r, c, data);
							}
						}
					}
				}
			}
		}
	}
 
	/**
	 * Sets the value of the cell.
	 * The cell type is taken from predefined cell/row/column type by this
	 * order: cell,row,column.
	 */
	public void setCellValue(int row, int column, Object value)
	{
 
		// obtain number format
        CellStyle2 numberFormat = resolveNumberFormat(row, column);
		String formatCode = numberFormat.getNumberFormat();

		// An empty code and the code "0" never force a type.
		if (formatCode.length() > 0 && !formatCode.equals("0"))
		{
            String formatCategory = StyleSheet.getFormatCategory(formatCode);

			// Any category except General and Text, for example Date&Time, marks the cell as type
			// 1 so the value goes through setTypedValue.
			if (!formatCategory.equals("General") && !formatCategory.equals("Text"))
			{
				styleIndexes.setCell(row, column, Integer.valueOf(1));
			}
		}

		Object type;
		// The type lookup follows cell, then row value, then column value, then 0, like
		// getStyleIndex.
		type = styleIndexes.getCell(row, column);

		// newType is set only when the cell had no entry of its own, so an inherited or default
		// type is then written into the cell's own entry.
		boolean newType = false;

		if (type == null)
		{
			type = dimensions.getRowValue(row);
			newType = true;
		}

		if (type == null)
			type = dimensions.getColumnValue(column);

		if (type == null)
			type = 0;

		// Recording the type here gives the cell an entry in styleIndexes, which buildSheetData
		// needs to visit and write it.
		if (newType)
			styleIndexes.setCell(row, column, type);

        int cellType = ((Integer) type).intValue();

        String strValue = null;

		// A FontSpec supplies its plain text for the type conversions, while the untyped branch at
		// the end stores the FontSpec object itself.
		if (value instanceof FontSpec)
            strValue = ((FontSpec) value).value;
		else
			strValue = (String)value;
		

		// Type 1 stores numbers as given, parses dates into numbers with a date format, and falls
		// back to text with type 0.
		if (cellType == 1)
		{
			setTypedValue(strValue, row, column);
		}
		else if (cellType == 2)
		{
			// Type 2 normalises to "0" or "1": "0" and "false" in any case give "0", and any other
			// text such as "TRUE" or "yes" gives "1".
			if (strValue.equals("0") || strValue.equalsIgnoreCase("false"))
				cells.setValue(row, column, "0");
			else
				cells.setValue(row, column, "1");
		}
		else
			cells.setValue(row, column, value);
	}

	/**
	 * Assigns a cell type to a range, whole columns or whole rows.
	 */
	public void setRangeType(CellRange range, int cellType)
	{
		// A plain range sets each cell's type through setCellType, which also converts the values
		// already present.
		if (range.type == 0)
		{
			for (int r = range.firstRow; r <= range.lastRow; r++)
				for (int c = range.firstColumn; c <= range.lastColumn; c++)
					setCellType(r, c, cellType);
		}
		else if (range.type == 1)
		{
			// For whole columns the column value is recorded for cells created later, and cells
			// already present in each piece are overwritten through fillRange.
			Vector cellRanges = mergedCells.splitColumns(range);

			// set column type
			dimensions.setColumnValueRange(range.firstColumn, range.getColumnCount(), Integer.valueOf(cellType));

			// Cells in rows that carry their own row type would otherwise resolve to that row
			// value first, so they get an explicit cell entry below to make the column type win.
			for (int i = 0; i < cellRanges.size(); i++)
			{
				CellRange cellRange = (CellRange)cellRanges.get(i);

				// set type to the very cells
				this.fillRange(cellRange, styleIndexes, Integer.valueOf(cellType));

				// set type to the cells of rows that have own type
                int[] row = new int[] { 0 };
				Object[] value = new Object[] { null };

				// The shared iterator starts at the piece's first row; iterate type 2 yields the
				// next row that has a row value.
				dimensions.setIteratorPosition(cellRange.firstRow);
				// iterate the row values
				while (dimensions.iterate(row, value, 2))
				{
					// Every column of the piece in that row gets the new type as its own entry.
					if (row[0] <= cellRange.lastRow)
					{
						for (int b = cellRange.firstColumn; b <= cellRange.lastColumn; b++)
						{
							styleIndexes.setCell(row[0], b, Integer.valueOf(cellType));
						}
					}

					// Row values are visited in ascending order, so the loop ends at the first row
					// past the piece.
					if (row[0] > cellRange.lastRow)
						break;
				}
			}
		}
		else if (range.type == 2)
		{
			// get the row ranges
			Vector cellRanges = mergedCells.splitRows(range);

			// set row type
			dimensions.setRowValueRange(range.firstRow, range.getRowCount(), Integer.valueOf(cellType));

			// For whole rows the row value already outranks column values in every lookup, so
			// overwriting the existing cells is enough.
			for (int i = 0; i < cellRanges.size(); i++)
			{
				CellRange cellRange = (CellRange)cellRanges.get(i);

				// set type to the very cells of every row
				this.fillRange(cellRange, styleIndexes, Integer.valueOf(cellType));
			}
		}
	}

	/**
	 * Sets the type of the cell.
	 */
	public void setCellType(int row, int column, int type)
	{
		// The type is stored first; only types 1 and 2 also rewrite a value already in the cell,
		// and every other type leaves the value unchanged.
		styleIndexes.setCell(row, column, Integer.valueOf(type));

		if (type == 1 || type == 2)
		{
			// A cell with no value is left without a value; the stored type applies when a value
			// is set later.
			String strValue = (String)cells.getValue(row, column);
			if (strValue != null)
			{
				if (type == 1)
					setTypedValue(strValue, row, column);
				if (type == 2)
				{
					if (strValue.equals("0") || strValue.equalsIgnoreCase("false"))
						cells.setValue(row, column, "0");
					else
						cells.setValue(row, column, "1");
				}
			}
		}
	}

	/**
	 * Applies formatting to cell.
	 */
	public void setCellFormat(int row, int column, CellFormat2 format)
	{
		// The number format and the style are kept in separate grids and resolved separately when
		// the sheet is written.
		numberFormats.setCell(row, column, format.getNumberFormat());
		cellStyles.setCell(row, column, format.getStyle());
		// Gives the cell a type entry if it has none, so buildSheetData visits and writes a cell
		// that has a format but no value.
		applyDefaultStyle(row, column);
	}

	/**
	 * Sets row height and visibility.
	 * @param firstRow Start row.
	 * @param rowCount Number of rows.
	 * @param defaultHeight Row height, -1 means default height.
	 * @param customHeight Whether the rows have a custom height.
	 * @param hidden Whether the rows are hidden.
	 */
	public void setRowHeights(int firstRow, int rowCount, double defaultHeight, boolean customHeight, boolean hidden)
	{
		// A height of -1 is stored as given and means default height for getRowHeight and
		// buildSheetData.
		dimensions.setRowHeightRange(firstRow, rowCount, defaultHeight, customHeight, hidden);

		// buildSheetData opens a row element only when it reaches a typed cell, so column 0 of
		// each row is given a type entry to make formatted empty rows appear.
		for (int i = 0; i < rowCount; i++)
			applyDefaultStyle(firstRow + i, 0);
	}

	/*
	 * Sets row format.
	 * @param format Row's format object.
	 */
	public void setRowFormat(int row, CellFormat2 format)
	{
		// Like setRowHeights, the row gets a typed cell in column 0 so the row element carrying
		// the format is written even without values.
		dimensions.setRowFormat(row, format);

		applyDefaultStyle(row, 0);
	}

	/**
	 * Sets column width and visiblity.
	 * @param firstColumn First column to apply format to.
	 * @param columnCount Length of the column range to apply format to.
	 * @param width All columns in the range will have this width.
	 * @param customWidth Does column have custom width.
	 * @param hidden Are the columns hidden.
	 */
	public void setColumnWidths(int firstColumn, int columnCount, double width, boolean customWidth, boolean hidden)
	{
		// Column settings are written by buildColumns from Dimensions, so no typed cell is needed
		// here.
		dimensions.setColumnWidthRange(firstColumn, columnCount, width, customWidth, hidden);
	}

	/*
	 * Sets column format.
	 * @param column Column to apply format to.
	 * @param format Format to apply.
	 */
	public void setColumnFormat(int column, CellFormat2 format)
	{
		dimensions.setColumnFormat(column, format);
	}

	/**
	 * Sets (adds) comment to cell.
	 * @param row Cell row.
	 * @param column Cell column.
	 * @param vmlNote Note shape of the comment.
	 */
	public void setComment(int row, int column, VmlNoteHandler.VmlShape vmlNote)
	{
		// Comments are keyed by row and column packed into one value with ExcelUtils.packIntPair;
		// hasComment, getCommentText and removeComment pack the same way.
		comments.addRun(ExcelUtils.packIntPair(row, column), vmlNote);
	}

	public void setProtected(boolean sheetProtected)
	{
		this.sheetProtected = sheetProtected;
	}

	/**
	 * Returns the own format of the cell or null if the cell has none.
	 */
	public CellFormat2 getCellFormat(int row, int column)
	{
        // Only the cell's own entries are read; row and column formats are not consulted.
        CellStyle2 numberFormat = (CellStyle2)numberFormats.getCell(row, column);
        CellStyle cellStyle = (CellStyle)cellStyles.getCell(row, column);

		// A result is built when at least one part exists, so either part of the returned
		// CellFormat2 may be null.
		if (numberFormat == null && cellStyle == null)
		{
			return null;
		}

		return new CellFormat2(numberFormat, cellStyle);
	}
 
	/**
	 * Inserts empty columns.
	 * @param column Column index to start at.
	 * @param columnCount Number of columns to insert.
	 */
	public void insertColumns(int column, int columnCount)
	{
        //insert columns in cells
		cells.insertColumns(column, columnCount);
 
        //insert cell formatting
		numberFormats.insertColumns(column, columnCount);
        
        //insert column formatting
		dimensions.insertColumns(column, columnCount);
        
        //insert cell types
		styleIndexes.insertColumns(column, columnCount);
        
        //insert cell styles
		cellStyles.insertColumns(column, columnCount);
        
        //insert comments
		comments.insertColumns(column, columnCount);

		// Copying from the column before the insertion point needs column > 0 and the workbook's
		// copy-format-on-insert setting; otherwise the new columns stay empty.
		if (column > 0)
		{
			if (workbook.isCopyFormatOnInsert())
			{
                // Single-element arrays act as output parameters for nextCell.
                int[] currentRow = new int[] { 0 };
                int[] currentColumn = new int[] { 0 };
				Object[] value = new Object[] { null };

                //copy cell formatting of the column before the insert position
				numberFormats.setRange(new CellRange(0, column - 1, 1048575, column - 1));

				// Iteration is limited to column - 1 over all rows; each number format found there
				// is copied into every new column of the same row.
				while (numberFormats.nextCell(currentRow, currentColumn, value))
				{
                    CellStyle2 style = (CellStyle2) value[0];
					if (style != null)
					{
						for (int i = 0; i < columnCount; i++)
						{
							numberFormats.setCell(currentRow[0], column + i, style.copy());
							// Each formatted new cell also gets a type entry so it is written out.
							applyDefaultStyle(currentRow[0], column + i);
						}
					}
				}

				// The same column - 1 limit is used for the style grid.
				cellStyles.setRange(new CellRange(0, column - 1, 1048575, column - 1));

				while (cellStyles.nextCell(currentRow, currentColumn, value))
				{
					CellStyle style = (CellStyle)value[0];

					// column + columnCount now holds what was at column before the insert, so a
					// style is copied only when the cells on both sides of the new block have one.
					CellStyle nextColumnStyle = (CellStyle)cellStyles.getCell(currentRow[0], column + columnCount);

					if (style != null && nextColumnStyle != null)
					{
                        // mergeStyles keeps the left cell's style and clears any border side that
                        // differs from the right neighbour, e.g. a left border present only on the
                        // left cell is dropped.
                        CellStyle lineStyle = mergeStyles(nextColumnStyle, style);

						for (int i = 0; i < columnCount; i++)
						{
							cellStyles.setCell(currentRow[0], column + i, lineStyle.copy());
							applyDefaultStyle(currentRow[0], column + i);
						}
					}
				}

                //insert column style
				CellStyle columnStyle = dimensions.getColumnStyle(column - 1);

				// The column style is extended only when both neighbour columns have one; here the
				// copy starts from the following column's style and clears sides that differ from
				// the previous column.
				CellStyle followingColumnStyle = dimensions.getColumnStyle(column + columnCount);

				if (columnStyle != null && followingColumnStyle != null)
				{
                    CellStyle lineStyle = mergeStyles(columnStyle, followingColumnStyle);

					for (int i = 0; i < columnCount; i++)
					{
						dimensions.setColumnStyle(column + i, lineStyle.copy());
					}
				}

                //insert column number format
				CellStyle2 numberFormat = dimensions.getColumnNumberFormat(column - 1);
				// The previous column's number format is copied without any neighbour check.
				if (numberFormat != null)
				{
					for (int i = 0; i < columnCount; i++)
						dimensions.setColumnNumberFormat(column + i, numberFormat.copy());
				}

                //insert column width
				Dimensions.ColumnInfo info = dimensions.getColumnInfo(column - 1);
				// Width, custom-width flag and hidden flag are copied from the previous column's
				// info.
				if (info != null)
					dimensions.setColumnWidthRange(column, columnCount, info.width, info.customWidth, info.hidden);
			}
		}

		//insert merged ranges
		for (int i = 0; i < mergedCells.size(); i++)
		{
            // Merged ranges starting at or after the insertion column move right; a range spanning
            // the insertion point grows. For example, B:D (1..3) with 2 columns inserted at 2
            // becomes B:F, and with them inserted at 1 becomes D:F.
            CellRange range = mergedCells.get(i);
			if (column <= range.firstColumn)
			{
				range.firstColumn += columnCount;
				range.lastColumn += columnCount;
			}
			else if (column > range.firstColumn & column <= range.lastColumn)
				range.lastColumn += columnCount;
		}
        
		// update selected cells
		if (!CellRange.EMPTY.equals(selection) && selection.firstColumn > column)
		{
			// Only a selection to the right of the insertion moves; it collapses to one column and
			// is clamped to the last column. With 10 columns, a selection at 8 and 3 inserted
			// columns gives 9.
			if ((selection.firstColumn + columnCount) >= this.getColumnCount())
				selection.firstColumn = selection.lastColumn = this.getColumnCount() - 1;
			else
				selection.firstColumn = selection.lastColumn = selection.firstColumn + columnCount;
		}
	}
 
	/**
	 * Inserts empty rows.
	 * @param row Row index to start at.
	 * @param rowCount Number of rows to insert.
	 */
	public void insertRows(int row, int rowCount)
	{
		// insert rows in cells
		cells.insertRows(row, rowCount);
        
		// insert cell formatting
		numberFormats.insertRows(row, rowCount);
        
        // insert row formatting
		dimensions.insertRows(row, rowCount);
        
        // insert cell types
		styleIndexes.insertRows(row, rowCount);
        
        // insert cell styles
		cellStyles.insertRows(row, rowCount);
        
        // insert comments
		comments.insertRows(row, rowCount);

        // insert cell formatting (copy from the row before)
		if (row > 0)
		{
			// Same copying rule as insertColumns, from row - 1 into the new rows.
			if (workbook.isCopyFormatOnInsert())
			{
                // Single-element arrays act as output parameters for nextCell.
                int[] currentRow = new int[] { 0 };
                int[] currentColumn = new int[] { 0 };
				Object[] value = new Object[] { null };
		
        //insert cell formatting
				numberFormats.setRange(new CellRange(row - 1, 0, row - 1, 16383));
				// Iteration covers row - 1 across all 16384 columns.
				while (numberFormats.nextCell(currentRow, currentColumn, value))
				{
                    CellStyle2 style = (CellStyle2) value[0];
					if (style != null)
					{
						for (int i = 0; i < rowCount; i++)
						{
							numberFormats.setCell(row + i, currentColumn[0], style.copy());
							applyDefaultStyle(row + i, currentColumn[0]);
						}
					}
				}

				cellStyles.setRange(new CellRange(row - 1, 0, row - 1, 16383));
				while (cellStyles.nextCell(currentRow, currentColumn, value))
				{
					CellStyle style = (CellStyle)value[0];

					// row + rowCount holds what was at row before the insert, so styles are copied
					// only when the cells above and below the new block both have one.
					CellStyle nextRowStyle = (CellStyle)cellStyles.getCell(row + rowCount, currentColumn[0]);

					if (style != null && nextRowStyle != null)
					{
						CellStyle lineStyle = mergeStyles(nextRowStyle, style);

						for (int i = 0; i < rowCount; i++)
						{
							cellStyles.setCell(row + i, currentColumn[0], lineStyle);
							applyDefaultStyle(row + i, currentColumn[0]);
						}
					}
				}

        //insert row style
				CellStyle rowStyle = dimensions.getRowStyle(row - 1);
				// The row style is extended only when both neighbour rows have one.
				CellStyle followingRowStyle = dimensions.getRowStyle(row + rowCount);

				if (rowStyle != null && followingRowStyle != null)
				{
					CellStyle lineStyle = mergeStyles(rowStyle, followingRowStyle);

					for (int i = 0; i < rowCount; i++)
						dimensions.setRowStyle(row + i, lineStyle.copy());
				}

        //insert row number format
				CellStyle2 numberFormat = dimensions.getRowNumberFormat(row - 1);
				// The previous row's number format is copied without any neighbour check.
				if (numberFormat != null)
				{
					for (int i = 0; i < rowCount; i++)
						dimensions.setRowNumberFormat(row + i, numberFormat.copy());
				}

		//insert row height
				Dimensions.RowInfo info = dimensions.getRowInfo(row - 1);
				// Height, custom-height flag and hidden flag come from the previous row's info.
				if (info != null)
					dimensions.setRowHeightRange(row, rowCount, info.height, info.customHeight, info.hidden);
			}
		}

		// insert merged ranges
		for (int i = 0; i < mergedCells.size(); i++)
		{
            // Ranges starting at or below the insertion row move down; a range spanning it grows,
            // e.g. rows 2..4 with 3 rows inserted at 3 become 2..7.
            CellRange range = mergedCells.get(i);
			if (row <= range.firstRow)
			{
				range.firstRow += rowCount;
				range.lastRow += rowCount;
			}
			else if (row > range.firstRow && row <= range.lastRow)
				range.lastRow += rowCount;
		}
        
		// update selected cells
		if (!CellRange.EMPTY.equals(selection) && selection.firstRow > row)
		{
			// Only a selection below the insertion moves; it collapses to one row and is clamped
			// to the last row.
			if ((selection.firstRow + rowCount) >= this.getRowCount())
				selection.firstRow = selection.lastRow = this.getRowCount() - 1;
			else
				selection.firstRow = selection.lastRow = selection.firstRow + rowCount;
		}
	}
 
	/**
	 * Removes columns.
	 * @param column Column index to start at.
	 * @param columnCount Number of columns to delete.
	 */
	public void deleteColumns(int column, int columnCount)
	{
		// delete column cell values
		cells.deleteColumns(column, columnCount);
        // cell formatting
		numberFormats.deleteColumns(column, columnCount);
        // column formatting
		dimensions.removeColumns(column, columnCount);
        // cell types
		styleIndexes.deleteColumns(column, columnCount);
        // cell styles
		cellStyles.deleteColumns(column, columnCount);
        // comments
		comments.deleteColumns(column, columnCount);

		// update merged ranges
		CellRange tempRange = new CellRange(0, column, this.getRowCount(), column + columnCount - 1, 1);

		// tempRange is the deleted block as a whole-column range. Every merged range is compared
		// with it after the cell data has already shifted.
		for (int i = 0; i < mergedCells.size(); i++)
		{
			CellRange range = mergedCells.get(i);

			// A merged range lying wholly inside the deleted block is removed.
			if (RangeSet.contains(tempRange, range))
			{
				mergedCells.remove(range);
				// Stepping the index back makes the next pass read the element that moved into the
				// removed slot.
				i--;
			}
			else if (tempRange.lastColumn < range.firstColumn) // before merged range
			{
				// A merged range wholly to the right moves left by the number of deleted columns.
				range.firstColumn = range.firstColumn - columnCount;
				range.lastColumn = range.lastColumn - columnCount;
			}
			else if (tempRange.lastColumn >= range.firstColumn && tempRange.lastColumn <= range.lastColumn) // deleted range reaches into merged range
			{
				// When the deletion ends inside the merged range, the range shrinks and starts at
				// the deletion column if that lies left of it. For example, C:F (2..5) with B:D
				// (1..3) deleted becomes B:C.
				range.lastColumn = range.lastColumn - columnCount;
				range.firstColumn = (column < range.firstColumn) ? column : range.firstColumn;
			}
			else if (tempRange.firstColumn >= range.firstColumn && tempRange.firstColumn <= range.lastColumn) // deleted range starts inside merged range
			{
				// This branch handles a deletion that starts inside the merged range.
				range.lastColumn = (tempRange.lastColumn > range.lastColumn) ? tempRange.firstColumn : range.lastColumn - columnCount;
			}
		}
        // update selected cells
		if (!CellRange.EMPTY.equals(selection) && selection.firstColumn > column)
		{
			// A selection to the right of the deletion moves left by the count; a result at or
			// below 0 is clamped. Selection 5 with 3 deleted gives 2, and selection 2 with 4
			// deleted gives 1.
			if ((selection.firstColumn - columnCount) <= 0)
				selection.firstColumn = selection.lastColumn = (selection.firstColumn == 0) ? 0 : 1;
			else
				selection.firstColumn = selection.lastColumn = selection.firstColumn - columnCount;
		}
	}

	/**
	  * Removes rows.
	  * @param row Row index to start at.
	  * @param rowCount Number of rows to delete.
	  */
	public void deleteRows(int row, int rowCount)
	{
        //delete cell values
		cells.deleteRows(row, rowCount);
        //cell format
		numberFormats.deleteRows(row, rowCount);
        //row format
		dimensions.removeRows(row, rowCount);
      
        //cell types
		styleIndexes.deleteRows(row, rowCount);
        //cell styles
		cellStyles.deleteRows(row, rowCount);
        //comments
		comments.deleteRows(row, rowCount);

        // process merged cells
		CellRange tempRange = new CellRange(row, 0, row + rowCount - 1, this.getColumnCount(), 2);

		// Same merged-range rules as deleteColumns, applied to rows, with tempRange spanning the
		// deleted rows as a whole-row range.
		for (int i = 0; i < mergedCells.size(); i++)
		{
            CellRange range = mergedCells.get(i);

			if (RangeSet.contains(tempRange, range))
			{
				mergedCells.remove(range);
				// Stepping the index back makes the next pass read the element that moved into the
				// removed slot.
				i--;
            }
			else if (tempRange.lastRow < range.firstRow) // before merged range
			{
				// A merged range wholly below the deletion moves up by rowCount.
				range.firstRow = range.firstRow - rowCount;
				range.lastRow = range.lastRow - rowCount;
			}
			else if (tempRange.lastRow >= range.firstRow && tempRange.lastRow <= range.lastRow) // deleted range over merged range (top)
			{
				// When the deletion ends inside the merged range, the range shrinks and starts at
				// the deletion row if that lies above it.
				range.lastRow = range.lastRow - rowCount;
				range.firstRow = (row < range.firstRow) ? row : range.firstRow;
			}
			else if (tempRange.firstRow >= range.firstRow && tempRange.firstRow <= range.lastRow) // bottom
			{
				range.lastRow = (tempRange.lastRow > range.lastRow) ? tempRange.firstRow : range.lastRow - rowCount;
			}
		}
        
        // update selected cells
		if (!CellRange.EMPTY.equals(selection) && selection.firstRow > row)
		{
			// Same clamping as for columns: selection row 5 with 3 rows deleted gives 2.
			if ((selection.firstRow - rowCount) <= 0)
				selection.firstRow = selection.lastRow = (selection.firstRow == 0) ? 0 : 1;
			else
				selection.firstRow = selection.lastRow = selection.firstRow - rowCount;
		}
	}

	/**
	 * Returns true if the cell has comment assigned to it.
	 * @param cellRange
	 * @return True if the cell has comment assigned to it.
	 */
	public boolean hasComment(CellRange cellRange)
	{
		// Only the top-left cell of the range is looked up, packed the same way as in setComment.
		return comments.containsComment(ExcelUtils.packIntPair(cellRange.firstRow, cellRange.firstColumn));
	}

	/**
	 * Gets the comment text attached to the cell.
	 */
	public String getCommentText(CellRange cellRange)
	{
		return comments.getCommentText(ExcelUtils.packIntPair(cellRange.firstRow, cellRange.firstColumn));
	}

	/**
	 * Removes comment from cell.
	 */
	public void removeComment(CellRange cellRange)
	{
		comments.removeComment(ExcelUtils.packIntPair(cellRange.firstRow, cellRange.firstColumn));
	}
    
	public int getCommentCount()
	{
		return comments.getCount();
	}
    
	public int getDrawingCount()
	{
		return drawings.getChartCount();
	}

	public boolean hasDrawing()
	{
		return drawings.hasDrawing();
	}

	public Chart getChart(int index)
	{
		return drawings.getChart(index);
	}

	public int getTableCount()
	{
		return tables.getCount();
	}

	public int getTableId(int index)
	{
		return tables.getTableId(index);
	}

	public String getTableName(int index)
	{
		return tables.getName(index);
	}

	public String getTableRef(int index)
	{
		// For example, a sheet named Data and a table ref A1:C4 give the quoted name followed by
		// "!A1:C4".
		return ExcelUtils.quoteString(name) + "!" + tables.getRef(index);
	}

	/**
	 * The range of the cells that hold values ("A1" when there are none).
	 */
	public CellRange getDataRange()
	{
		return CellRange.parse(cells.toAddress());
	}

	/**
	 * The number format code that applies to the cell: its own, its row's, its column's or the default.
	 */
	public String getNumberFormatCode(int row, int column)
	{
		return resolveNumberFormat(row, column).getNumberFormat();
	}

	public FontSpec getRichValue(int row, int column)
	{
		return cells.getRichValue(row, column);
	}

	/**
	 * Removes the value and formula of the cell; its format stays.
	 */
	public void clearCell(int row, int column)
	{
		// The type entry in styleIndexes is kept, so buildSheetData still visits the cell and
		// writes it when it has a format.
		cells.setValue(row, column, (String)null);
		formulas.setCellValue(index, row, column, null);
	}

	public String getNotesXml()
	{
		return comments.getNotesXml();
	}

	public String getCommentAuthors()
	{
		return comments.getPlainText();
	}

	public void loadSheetSource(SheetSource sheetSource)
	{
		// The loaded flag is set only when parse returns normally; if parsing throws it keeps its
		// earlier value.
		sheetXml.parse(sheetSource);
		loaded = true;
	}

	public void writeXml(StringBuffer buffer, boolean keepShape)
	{
		// keepShape selects the replay of the cached element list over the rebuilt fixed-order
		// layout.
		sheetXml.writeXml(buffer, keepShape);
	}

	public void loadParts(ZipPackage zipPackage, String relationPath)
	{
		// Without a rels part the relations stay empty and every lookup below finds no target.
		if (zipPackage.contains(relationPath))
			relations.load(zipPackage.getEntry(relationPath));

		// --- load comments part (relation type 4) ---
		String target = relations.getTargetByType(4);
		// Only the file name after the last slash of the target is kept and placed under a fixed
		// folder: "../comments1.xml" becomes "xl/comments1.xml".
		if (!StringUtil.isEmpty(target))
		{
			target = "xl" + target.substring(target.lastIndexOf("/"));
			// Each part is loaded only when the package holds it; otherwise it is skipped without
			// error.
			if (zipPackage.contains(target))
				comments.load(zipPackage.getEntry(target));
		}

		// --- load VML drawing part (relation type 6) ---
		target = relations.getTargetByType(6);
		if (!StringUtil.isEmpty(target))
		{
			// A VML target such as "../drawings/vmlDrawing1.vml" becomes
			// "xl/drawings/vmlDrawing1.vml".
			target = "xl/drawings" + target.substring(target.lastIndexOf("/"));
			if (zipPackage.contains(target))
				vmlDrawing.load(zipPackage.getEntry(target));
		}

		// load printer settings binary data (relation type 7)
		target = relations.getTargetByType(7);
		if (!StringUtil.isEmpty(target))
		{
			target = "xl/printerSettings" + target.substring(target.lastIndexOf("/"));
			if (zipPackage.contains(target))
			{
				// The part's bytes are read through a PartStream and appended to printerSettings;
				// any failure while reading is rethrown as ExcelException.
				PartStream partStream = new PartStream(zipPackage.getEntry(target).data);
				partStream.setPath(target);
				partStream.open();
				try {
					printerSettings.append(partStream.read());
				}	catch (Exception ex) {
					throw new ExcelException(ex);
				}
				partStream.close();
			}
		}

		// load chart parts (relation type 8)
		target = relations.getTargetByType(8);
		if (!StringUtil.isEmpty(target))
		{
			// A drawing target "../drawings/drawing1.xml" becomes "xl/drawings/drawing1.xml".
			target = "xl/drawings" + target.substring(target.lastIndexOf("/"));
			if (zipPackage.contains(target))
				drawings.load(zipPackage.getEntry(target));

			// load drawings relations
			String dir = target.substring(0, target.lastIndexOf("/"));
			// The drawing's own rels path is derived from the part path:
			// "xl/drawings/drawing1.xml" gives "xl/drawings/_rels/drawing1.xml.rels", loaded even
			// when the drawing part itself was absent.
			String relationsPath = dir + "/_rels/" + target.substring(target.lastIndexOf("/") + 1) + ".rels";
			if (zipPackage.contains(relationsPath))
				drawings.loadRelations(zipPackage, relationsPath);
		}

		// --- load table parts (relation type 5) ----
		Vector targets = relations.getTargetsByType(5);
		if (targets.size() > 0)
		{
			int count = targets.size();
			for (int i = 0; i < count; i++)
			{
				target = (String)targets.get(i);
				// Every table relation is loaded; a target "../tables/table3.xml" becomes
				// "xl/tables/table3.xml".
				target = "xl/tables" + target.substring(target.lastIndexOf("/"));
				if (zipPackage.contains(target))
					tables.load(target, zipPackage.getEntry(target));
			}
		}

		// --- load pivot table parts (relation type 12) ---
		targets = relations.getTargetsByType(12);
		int count = targets.size();
		for (int i = 0; i < count; i++)
		{
			// Each pivot table relation yields one PivotTable; it is added to the list even when
			// its content or rels part is missing.
			PivotTable pivotTable = new PivotTable();
			target = (String)targets.get(i);
			// The file name is kept so writeRelationships writes the parts back under the same
			// names.
			String targetFileName = target.substring(target.lastIndexOf("/") + 1);
			pivotTable.setFileName(targetFileName);
			// load content of the pivot table
			if (zipPackage.contains("xl/pivotTables/" + targetFileName))
				pivotTable.content.load(zipPackage.getEntry("xl/pivotTables/" + targetFileName));

			// now load the content rels file
			targetFileName += ".rels";
			// The rels name is the content name plus ".rels", looked up in xl/pivotTables/_rels.
			pivotTable.setRelsFileName(targetFileName);
			if (zipPackage.contains("xl/pivotTables/_rels/" + targetFileName))
				pivotTable.rels.load(zipPackage.getEntry("xl/pivotTables/_rels/" + targetFileName));
			pivotTables.add(pivotTable);
		}
	}
    
	public int getSelectedRow()
	{
		// Returns 0 when there is no selection; otherwise the first row of the frozen-pane
		// selection.
		if (selection.equals(CellRange.EMPTY))
			return 0;
		else
			return selection.firstRow;
	}

	public int getSelectedColumn()
	{
		if (selection.equals(CellRange.EMPTY))
			return 0;
		else
			return selection.firstColumn;
	}

	/**
	 * Copies printer settings and sheet settings of this worksheet to the given one.
	 */
	public void copyTo(Worksheet worksheet)
	{
		// The target's printer settings are replaced by a copy of this sheet's bytes; failures are
		// rethrown as ExcelException.
		worksheet.printerSettings.reset();

		try {
			worksheet.printerSettings.append(printerSettings.toByteArray());
		}	catch (Exception ex) {
			throw new ExcelException(ex);
		}

		// Page setup values, the gridline flag, the open tag and the cached element list are
		// passed over; the elements are appended to the target's list.
		sheetXml.copyTo(worksheet.sheetXml);
	}

	public void copyRange(Worksheet sourceSheet, CellRange sourceRange, CellRange destinationRange)
	{
		// Only charts are copied by this method, from the source sheet's drawings.
		drawings.copyCharts(sourceSheet.drawings, sourceRange, destinationRange);
	}

	public void mergeRange(CellRange sourceRange, CellRange destinationRange)
	{
		mergedCells.expandInto(sourceRange, destinationRange);
	}

	public void clearMergedRanges()
	{
		mergedCells.refresh();
	}

	public void writeRelationships(ZipPackage zipPackage, int index)
	{
		// Relation ids are numbered from rId1 in a fixed order: printer settings, VML drawing,
		// comments, drawing, tables, pivot tables. For example, printer settings, comments and one
		// table give rId1, rId2 (VML), rId3 (comments) and rId4 (table).
		StringBuffer xml = new StringBuffer();
		int id = 1;

		// Each part found is written to the package as its relation record is appended, and the
		// ids are stored where writeXml and buildPageSetup read them.
		xml.append("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");

		try {
			// store printer settings
			if (printerSettings.size() > 0)
			{
				// determine part id
				sheetXml.setPrinterSettingsRelId("rId" + id);

				// create part
				zipPackage.putEntry(ExcelUtils.formatMessage("xl/printerSettings/printerSettings{0}.bin", new String[] { ExcelUtils.formatInteger(index) }), printerSettings.toByteArray());

				// create relation record
				xml.append(ExcelUtils.formatMessage("<Relationship Id=\"rId{0}\" Target=\"../printerSettings/printerSettings{1}.bin\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/printerSettings\"/>",
						ExcelUtils.formatInteger(id),
						ExcelUtils.formatInteger(index)));
				// The id is advanced after each record so that no two relations share one.
				id++;
			}

			// store comments stuff if exists
			if (comments.getCount() > 0)
			{
				// create VML drawing relation
				xml.append(ExcelUtils.formatMessage("<Relationship Id=\"rId{0}\" Target=\"../drawings/vmlDrawing{1}.vml\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/vmlDrawing\"/>",
						ExcelUtils.formatInteger(id),
						ExcelUtils.formatInteger(index)));
				// The VML id is the one referenced by legacyDrawing in the rebuilt sheet XML.
				legacyDrawingId = "rId" + id;
				id++;

				// create comments relation
				xml.append(ExcelUtils.formatMessage("<Relationship Id=\"rId{0}\" Target=\"../comments{1}.xml\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments\"/>",
						ExcelUtils.formatInteger(id),
						ExcelUtils.formatInteger(index)));
				// Comments and VML parts exist only when there is at least one comment, and both
				// are named by the sheet index.
				id++;

				// create comments part
				zipPackage.putEntry(ExcelUtils.formatMessage("xl/comments{0}.xml", new String[] { ExcelUtils.formatInteger(index) }), StringUtil.toBytes(comments.buildCommentsXml()));

				// create VML part
				zipPackage.putEntry(ExcelUtils.formatMessage("xl/drawings/vmlDrawing{0}.vml", new String[] { ExcelUtils.formatInteger(index) }), StringUtil.toBytes(vmlDrawing.toXml()));
			}

			// store charts if any defined
			if (drawings.hasDrawing())
			{
				// define drawing part
				xml.append(ExcelUtils.formatMessage("<Relationship Id=\"rId{0}\" Target=\"../drawings/drawing{1}.xml\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/drawing\"/>",
						ExcelUtils.formatInteger(id),
						ExcelUtils.formatInteger(index)));
				// drawingId takes the current id; the increment comes after the chart parts are
				// written.
				drawingId = "rId" + id;
				// store drawing part
				zipPackage.putEntry(ExcelUtils.formatMessage("xl/drawings/drawing{0}.xml", new String[] { ExcelUtils.formatInteger(index) }), StringUtil.toBytes(drawings.getDrawingXml()));

				// The drawing's own rels part is written next to the drawing, named by the sheet
				// index.
				zipPackage.putEntry(ExcelUtils.formatMessage("xl/drawings/_rels/drawing{0}.xml.rels", new String[] { ExcelUtils.formatInteger(index) }), StringUtil.toBytes(drawings.getRelationsXml()));

				// store charts
				int count = drawings.getChartCount();
				for (int i = 0; i < count; i++)
				{
					Chart chart = drawings.getChart(i);
					// Each chart part is written under xl/charts using the file name the chart
					// carries.
					zipPackage.putEntry("xl/charts/" + chart.getFileName(), StringUtil.toBytes(chart.getXml()));
				}

				id++;
			}
            
			int count = tables.getCount();
			if (count > 0)
			{
				// store tables
				for (int i = 0; i < count; i++)
				{
					// Table parts are named by table id rather than by sheet index.
					int tableId = tables.getTableId(i);
					// write relations record
					tables.setRelationId(i, "rId" + id);
					// The relation id is stored on the table so the rebuilt tableParts element can
					// reference it.
					xml.append(ExcelUtils.formatMessage("<Relationship Id=\"rId{0}\" Target=\"../tables/table{1}.xml\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/table\"/>",
							ExcelUtils.formatInteger(id),
							ExcelUtils.formatInteger(tableId)));

					// write table file
					zipPackage.putEntry(ExcelUtils.formatMessage("xl/tables/table{0}.xml", new String[] { ExcelUtils.formatInteger(tableId) }), StringUtil.toBytes(tables.getXml(i)));
					id++;
				}
			}

			for (int i = 0; i < pivotTables.size(); i++)
			{
				PivotTable pivotTable = (PivotTable)pivotTables.get(i);

				// Pivot table parts keep the file names recorded when they were loaded.
				xml.append(ExcelUtils.formatMessage("<Relationship Id=\"rId{0}\" Target=\"../pivotTables/{1}\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable\"/>",
						ExcelUtils.formatInteger(id),
						pivotTable.getFileName()));

				// write pivot table files
				zipPackage.putEntry("xl/pivotTables/" + pivotTable.getFileName(), StringUtil.toBytes(pivotTable.content.toXml()));
				zipPackage.putEntry("xl/pivotTables/_rels/" + pivotTable.getRelsFileName(), StringUtil.toBytes(pivotTable.rels.toXml()));
				id++;
			}

			xml.append("</Relationships>");

			// The rels part itself is named after the sheet index, matching sheet{index}.xml.
			zipPackage.putEntry(ExcelUtils.formatMessage("xl/worksheets/_rels/sheet{0}.xml.rels", new String[] { ExcelUtils.formatInteger(index) }), StringUtil.toBytes(xml.toString()));
            } catch (Exception ex) {
                // Any failure while building or storing parts is rethrown as ExcelException.
                throw new ExcelException(ex);
            }
    }

	public Vector getRowsAtOutlineLevel(int level)
	{
		return dimensions.getRowsAtOutlineLevel(level);
	}

	public Vector getColumnsAtOutlineLevel(int level)
	{
		return dimensions.getColumnsAtOutlineLevel(level);
	}

	public void setRowOutlineLevels(int row, int rowCount, int level)
	{
		dimensions.setRowOutlineLevels(row, rowCount, level);
	}

	public void setColumnOutlineLevels(int column, int columnCount, int level)
	{
		dimensions.setColumnOutlineLevels(column, columnCount, level);
	}

	public Vector getPivotTables()
	{
		// Returns the live list, so changes by the caller affect what writeRelationships writes.
		return pivotTables;
	}




	//*********************************************************************************
	// private methods
	//*********************************************************************************
	private void fillRange(CellRange range, SparseGrid table, Object value)
	{
		// initialize variables
        int[] rows = new int[] { 0 };
        // Overwrites only the entries that already exist in the range; cells absent from the grid
        // stay absent, which is why setRangeType records row and column values separately.
        int[] columns = new int[] { 0 };
		Object[] data = new Object[] { null };

		// overwrite every existing cell of the range
		table.setRange(range);
		// setRange limits nextCell to the given range and the loop overwrites each visited cell in
		// place.
		while (table.nextCell(rows, columns, data))
		{
			table.setCell(rows[0], columns[0], value);
		}
	}

	/**
	 * Sets cell value by string representation. Numbers are stored as they are,
	 * dates are stored as numbers with a date format, anything else is stored as string.
	 * @param data
	 * @param row
	 * @param column
	 */
	private void setTypedValue(String data, int row, int column)
	{
		// check for simple decimal
		if (ExcelUtils.isNumber(data))
		{
			// A value ExcelUtils.isNumber accepts is stored as its original text.
			cells.setValue(row, column, data);
		}
		else
		{
			// Single-element array receiving the parsed date as a number.
			double[] dateTime = new double[] { 0 };
			// Dates are parsed with the formula sheet's ignoreErrors setting.
			if (ExcelUtils.tryParseDate(data, dateTime, formulas.ignoreErrors))
			{
				// The parsed date is stored as its numeric text, e.g. a result of 2.5 is stored as
				// "2.5".
				cells.setValue(row, column, dateTime[0] + "");

				// update cell format
                CellStyle2 numberFormat = resolveNumberFormat(row, column);
				// A cell whose effective format is already in the Date&Time category keeps it;
				// otherwise it gets its own date format.
				if (!StyleSheet.getFormatCategory(numberFormat.getNumberFormat()).equals("Date&Time"))
				{
					// The resolved format may belong to a row, a column or the workbook default,
					// so it is copied before being changed and stored for this cell only.
					numberFormat = numberFormat.copy();
					numberFormat.setNumberFormat("m/d/yyyy h:mm");
					numberFormats.setCell(row, column, numberFormat);
				}
			}
			else
			{
				// Text that is neither a number nor a date is stored as given and the cell type is
				// reset to 0.
				cells.setValue(row, column, data);
				styleIndexes.setCell(row, column, Integer.valueOf(0));
			}
		}
	}

	/**
	 * Resolve effective style for cell.
	 */
	private CellStyle resolveCellStyle(int row, int column)
	{
		// Effective style lookup: cell, then row, then column; unlike resolveNumberFormat there is
		// no workbook default, so null is returned when none is set.
		CellStyle cellStyle = (CellStyle)cellStyles.getCell(row, column);
		if (cellStyle == null)
		{
			cellStyle = dimensions.getRowStyle(row);

			if (cellStyle == null)
				cellStyle = dimensions.getColumnStyle(column);
		}

		return cellStyle;
	}

	/**
	 * Find for cell style (number format) or row style and column style
	 * (number format).
	 * @param row
	 * @param column
	 * @return Cell, row, column or default number format.
	 */
	private CellStyle2 resolveNumberFormat(int row, int column)
	{
		// find for cell number format
        CellStyle2 cellNumberFormat = (CellStyle2) numberFormats.getCell(row, column);
		// Effective number format lookup in the order cell, row, column, workbook default,
		// CellStyle2.DEFAULT.
		if (cellNumberFormat == null)
		{
            // find for row number format
			cellNumberFormat = dimensions.getRowNumberFormat(row);
			if (cellNumberFormat == null)
			{
                // find for column number format
				cellNumberFormat = dimensions.getColumnNumberFormat(column);
			}
		}

		// The workbook default is copied, so a caller that changes the result does not change the
		// default style.
		if (cellNumberFormat == null && workbook.getStyleSheet().getDefaultStyle() != null)
		{
			cellNumberFormat = workbook.getStyleSheet().getDefaultStyle().getNumberFormat().copy();
		}

		// CellStyle2.DEFAULT is returned itself, which is why setTypedValue copies the resolved
		// format before changing it.
		if (cellNumberFormat == null)
			cellNumberFormat = CellStyle2.DEFAULT;

		return cellNumberFormat;
	}

	/**
	 * Gives a cell a type entry without ever overwriting an existing one, taking the row value,
	 * then the column value, then 0; format setters call it so formatted cells are written by
	 * buildSheetData.
	 */
	public void applyDefaultStyle(int row, int column)
	{
		// check if another type is already applied
        Object cellStyleIndex = styleIndexes.getCell(row, column);
		if (cellStyleIndex != null)
			return;

		// check for row type
		Object rowType = dimensions.getRowValue(row);
		// The row value is tried before the column value, the same order as getStyleIndex and
		// setCellValue.
		if (rowType != null)
		{
			styleIndexes.setCell(row, column, rowType);
			return;
		}

		// check for column type
		Object columnType = dimensions.getColumnValue(column);
		if (columnType != null)
		{
			styleIndexes.setCell(row, column, columnType);
			return;
		}

		//apply default type
		styleIndexes.setCell(row, column, Integer.valueOf(0));
	}

	/**
	 * Returns a copy of the lower style whose borders are reset where the two styles differ.
	 * @param topStyle Style of the neighbour.
	 * @param lowStyle Style to copy.
	 * @return CellStyle to be applied to the cell.
	 */
    private CellStyle mergeStyles(CellStyle topStyle, CellStyle lowStyle)
	{
        // Starts from a copy of lowStyle and checks each of the four border sides; where the
        // side's style or color differs between the two inputs, that side is cleared to 0 with the
        // blank color string. For example, a top border present only on lowStyle is removed.
        CellStyle mergedStyle = lowStyle.copy();
		if (lowStyle.bottomBorder != topStyle.bottomBorder || !lowStyle.bottomBorderColor.equals(topStyle.bottomBorderColor))
		{
			mergedStyle.bottomBorder = 0;
			mergedStyle.bottomBorderColor = "auto=;indexed=;rgb=;tint=;theme=";
		}

		if (lowStyle.topBorder != topStyle.topBorder || !lowStyle.topBorderColor.equals(topStyle.topBorderColor))
		{
			mergedStyle.topBorder = 0;
			mergedStyle.topBorderColor = "auto=;indexed=;rgb=;tint=;theme=";
		}
        
		if (lowStyle.leftBorder != topStyle.leftBorder || !lowStyle.leftBorderColor.equals(topStyle.leftBorderColor))
		{
			mergedStyle.leftBorder = 0;
			mergedStyle.leftBorderColor = "auto=;indexed=;rgb=;tint=;theme=";
		}
        
		if (lowStyle.rightBorder != topStyle.rightBorder || !lowStyle.rightBorderColor.equals(topStyle.rightBorderColor))
		{
			mergedStyle.rightBorder = 0;
			mergedStyle.rightBorderColor = "auto=;indexed=;rgb=;tint=;theme=";
		}
        
		return mergedStyle;
	}

	/**
	 * Row and column settings held in four vectors indexed by row or column number: rows and
	 * columns hold RowInfo and ColumnInfo or null, rowValues and columnValues hold type values or
	 * null. A single iterator cursor is shared by iterate over all four vectors.
	 */
	class Dimensions
	{
		/**
		 * RowInfo per row index, null where a row has no settings.
		 */
		private Vector rows = null;
		private Vector columns = null;
		/**
		 * Per-row type value (an Integer when set by Worksheet), null where none is set.
		 */
		private Vector rowValues = null;
		private Vector columnValues = null;
		/**
		 * Cursor shared by every iterate call, whatever vector is being walked; each caller must
		 * set it with setIteratorPosition first.
		 */
		private int iterator = 0;

		public Dimensions()
		{
			rows = new Vector();
			columns = new Vector();
			rowValues = new Vector();
			columnValues = new Vector();
		}

		public void clear()
		{
			rows.clear();
			columns.clear();
			rowValues.clear();
			columnValues.clear();
		}

		public double getRowHeight(int row)
		{
			// Rows past the end of the vector and rows without info both report -1.
			if (row >= rows.size())
				return -1;
			else
				return (rows.get(row) == null) ? -1 : ((RowInfo)rows.get(row)).height;
		}
 
		public Object getRowValue(int row)
		{
			// Returns null for rows beyond the vector as well as for unset rows.
			if (row >= rowValues.size())
				return null;
			else
				return rowValues.get(row);
		}

		/**
		 * Return the row info object.
		 * @param row Row index.
		 * @return Row info at row index.
		 */
		public RowInfo getRowInfo(int row)
		{
			if (row >= rows.size())
				return null;
			else
				return (RowInfo)rows.get(row);
		}

		public CellFormat2 getRowFormat(int row)
		{
			RowInfo rowInfo = null;
			if (row < rows.size())
				rowInfo = (RowInfo)rows.get(row);

			// A format is returned only when the row has a style or a number format; height-only
			// rows give null.
			if (rowInfo != null && (rowInfo.style != null || rowInfo.numberFormat != null))
			{
				return (new CellFormat2(rowInfo.numberFormat, rowInfo.style));
			}
			else
				return null;
		}

        public CellStyle2 getRowNumberFormat(int row)
		{
			if (row >= rows.size())
				return null;

            RowInfo rowInfo = (RowInfo) rows.get(row);

			return (rowInfo == null) ? null : rowInfo.numberFormat;
		}

		public CellStyle getRowStyle(int row)
		{
			if (row >= rows.size())
				return null;

			RowInfo rowInfo = (RowInfo)rows.get(row);
			
			return (rowInfo == null) ? null : rowInfo.style;
		}

		/**
		 * -1 stands for no explicit width, both beyond the vector and for columns without info.
		 */
		public double getColumnWidth(int column)
		{
			if (column >= columns.size())
				return -1;
			else
				return (columns.get(column) == null) ? -1 : ((ColumnInfo)columns.get(column)).width;
		}
		
		public Object getColumnValue(int column)
		{
			if (column >= columnValues.size())
				return null;
			else
				return columnValues.get(column);
		}

		/**
		 * Return the column info object.
		 * @param column Column index.
		 * @return Column info at column index.
		 */
		public ColumnInfo getColumnInfo(int column)
		{
			if (column >= columns.size())
				return null;
			else
				return (ColumnInfo)columns.get(column);
		}

		public CellFormat2 getColumnFormat(int column)
		{
			ColumnInfo columnInfo = null;
			if (column < columns.size())
				columnInfo = (ColumnInfo)columns.get(column);

			// Like getRowFormat, a column with only width settings gives null.
			if (columnInfo != null && (columnInfo.numberFormat != null || columnInfo.style != null))
			{
				return (new CellFormat2(columnInfo.numberFormat, columnInfo.style));
			}
			else
				return null;
		}

        public CellStyle2 getColumnNumberFormat(int column)
		{
			if (column >= columns.size())
				return null;

			ColumnInfo columnInfo = (ColumnInfo)columns.get(column);
			
			return (columnInfo == null) ? null : columnInfo.numberFormat;
		}

		public CellStyle getColumnStyle(int column)
		{
			if (column >= columns.size())
				return null;

			ColumnInfo columnInfo = (ColumnInfo)columns.get(column);

			return (columnInfo == null) ? null : columnInfo.style;
		}

		// ****************************************************************************
		// setter methods
		// ****************************************************************************

		public void setRowHeightRange(int row, int rowCount, double value, boolean customHeight, boolean hidden)
		{
			// The vector is grown to cover row + rowCount entries so the loop can address every
			// row of the range.
			ExcelUtils.ensureVectorSize(rows, row + rowCount);

			// set row(s) info
			for (int i = 0; i < rowCount; i++)
			{
				RowInfo info = (RowInfo)rows.get(row + i);

				// Missing infos are created on demand; existing infos keep their style, number
				// format and outline level.
				if (info == null)
				{
					info = new RowInfo();
					rows.setElementAt(info, row + i);
				}

				info.height = value;
				info.customHeight = customHeight;
				info.hidden = hidden;
			}
		}

		public void setRowValueRange(int row, int rowCount, Object value)
		{
			// Every row in the range gets the same value object.
			ExcelUtils.ensureVectorSize(rowValues, row + rowCount);

			for (int i = 0; i < rowCount; i++)
			{
				rowValues.setElementAt(value, row + i);
			}
		}

		public void setRowFormat(int row, CellFormat2 format)
		{
			ExcelUtils.ensureVectorSize(rows, row);
			
			RowInfo info = (RowInfo)rows.get(row);

			if (info == null)
			{
				info = new RowInfo();
				rows.setElementAt(info, row);
			}

			info.style = format.getStyle();
			info.numberFormat = format.getNumberFormat();
		}

        public void setRowNumberFormat(int row, CellStyle2 style)
		{
			ExcelUtils.ensureVectorSize(rows, row);
			
			RowInfo info = (RowInfo)rows.get(row);

			if (info == null)
			{
				info = new RowInfo();
				rows.setElementAt(info, row);
			}

            info.numberFormat = style;
		}

		public void setRowStyle(int row, CellStyle style)
		{
			ExcelUtils.ensureVectorSize(rows, row);

			RowInfo info = (RowInfo)rows.get(row);

			if (info == null)
			{
				info = new RowInfo();
				rows.setElementAt(info, row);
			}

			info.style = style;
		}

		/**
		 * Inserts null values to the vector specified.
		 * @param vector Vector in which gaps has to be set.
		 * @param index Start position for inserting.
		 * @param insertCount Number of nulls to insert.
		 */
		private void insertGap(Vector vector, int index, int insertCount)
		{
			// A gap is opened only when index lies inside the vector; inserting at or past the end
			// shifts nothing and changes nothing. For example, size 5, index 2, count 3 moves
			// elements 2..4 to 5..7.
			if (index < vector.size())
			{
				for (int i = 0; i < insertCount; i++)
				{
					vector.insertElementAt(null, index);
				}
			}
		}

		/**
		 * Removes values from row/column vector.
		 * @param vector Vector from which to delete.
		 * @param index Start position.
		 * @param deleteCount Number of elements to delete.
		 */
		private void removeGap(Vector vector, int index, int deleteCount)
		{
			// Removes at most as many elements as exist from index on: size 4, index 2, count 5
			// removes 2 elements.
			if (index < vector.size())
			{
				for (int i = 0; i < deleteCount; i++)
				{
					if (index >= vector.size())
						break;

					vector.removeElementAt(index);
				}
			}
		}

		/**
		 * Both column vectors shift together so infos and values stay aligned by index.
		 */
		public void insertColumns(int index, int insertCount)
		{
			insertGap(columns, index, insertCount);
			insertGap(columnValues, index, insertCount);
		}

		// column methods
		public void setColumnValueRange(int column, int columnCount, Object value)
		{
			// The vector is grown to cover column + columnCount so the loop can set every column
			// in the range.
			ExcelUtils.ensureVectorSize(columnValues, column + columnCount);

			for (int i = 0; i < columnCount; i++)
			{
				columnValues.setElementAt(value, column + i);
			}
		}

		/**
		 * Missing infos are created on demand; width, custom-width flag and hidden flag are set on
		 * each column of the range.
		 */
		public void setColumnWidthRange(int column, int columnCount, double defaultWidth, boolean customWidth, boolean hidden)
		{
			ExcelUtils.ensureVectorSize(columns, column + columnCount);

			for (int i = 0; i < columnCount; i++)
			{
				ColumnInfo info = (ColumnInfo)columns.get(column + i);

				if (info == null)
				{
					info = new ColumnInfo();
					columns.setElementAt(info, column + i);
				}

				info.customWidth = customWidth;
				info.width = defaultWidth;
				info.hidden = hidden;
			}
		}

		/**
		 * Assigns same outline level to range of columns.
		 * @param column Start column.
		 * @param columnCount Number of columns.
		 * @param level Outline level.
		 */
		public void setColumnOutlineLevels(int column, int columnCount, int level)
		{
			// Only the outline level of each column in the range changes.
			ExcelUtils.ensureVectorSize(columns, column + columnCount);

			for (int i = 0; i < columnCount; i++)
			{
				ColumnInfo info = (ColumnInfo)columns.get(column + i);

				if (info == null)
				{
					info = new ColumnInfo();
					columns.setElementAt(info, column + i);
				}

				info.outlineLevel = level;
			}
		}

		public void setColumnStyle(int column, CellStyle style)
		{
			ExcelUtils.ensureVectorSize(columns, column);

			ColumnInfo info = (ColumnInfo)columns.get(column);

			if (info == null)
			{
				info = new ColumnInfo();
				columns.setElementAt(info, column);
			}

			info.style = style;
		}

		public void setColumnFormat(int column, CellFormat2 format)
		{
			ExcelUtils.ensureVectorSize(columns, column);

			ColumnInfo info = (ColumnInfo)columns.get(column);

			if (info == null)
			{
				info = new ColumnInfo();
				columns.setElementAt(info, column);
			}

			info.style = format.getStyle();
			info.numberFormat = format.getNumberFormat();
		}

        public void setColumnNumberFormat(int column, CellStyle2 style)
		{
			ExcelUtils.ensureVectorSize(columns, column);

			ColumnInfo info = (ColumnInfo)columns.get(column);

			if (info == null)
			{
				info = new ColumnInfo();
				columns.setElementAt(info, column);
			}

            info.numberFormat = style;
		}

		// ----------------------------------------------------------------------------
		public void trimRows(int rowCount)
		{
			// removeRows trims both row vectors at once; the second check handles rowValues being
			// longer than rows.
			if (rows.size() > rowCount)
				removeRows(rowCount, rows.size() - rowCount);

			if (rowValues.size() > rowCount)
				removeRows(rowCount, rowValues.size() - rowCount);
		}

		public void trimColumns(int columnCount)
		{
			// Same two-step trim for the column vectors.
			if (columns.size() > columnCount)
				removeColumns(columnCount, columns.size() - columnCount);

			if (columnValues.size() > columnCount)
				removeColumns(columnCount, columnValues.size() - columnCount);
		}

		// ----------------------------------------------------------------------------
		public void insertRows(int index, int insertCount)
		{
			// Both row vectors shift together so infos and values stay aligned by index.
			insertGap(rows, index, insertCount);
			insertGap(rowValues, index, insertCount);
		}

		/**
		 * Assigns same outline level to range of rows.
		 * @param row Start row.
		 * @param rowCount Number of rows.
		 * @param level Outline level.
		 */
		public void setRowOutlineLevels(int row, int rowCount, int level)
		{
			// Missing infos are created on demand; only the outline level of each row changes.
			ExcelUtils.ensureVectorSize(rows, row + rowCount);

			for (int i = 0; i < rowCount; i++)
			{
				RowInfo info = (RowInfo)rows.get(row + i);
				if (info == null)
				{
					info = new RowInfo();
					rows.setElementAt(info, row + i);
				}

				info.outlineLevel = level;
			}
		}

		/**
		 * The extra flag is ignored; the call forwards to the three-argument version.
		 */
		public void setColumnOutlineLevels(int column, int columnCount, int level, boolean unused)
		{
			setColumnOutlineLevels(column, columnCount, level);
		}

		public void removeColumns(int index, int deleteCount)
		{
			removeGap(columns, index, deleteCount);
			removeGap(columnValues, index, deleteCount);
		}

		/**
		 * Both row vectors shrink together so infos and values stay aligned.
		 */
		public void removeRows(int index, int deleteCount)
		{
			removeGap(rows, index, deleteCount);
			removeGap(rowValues, index, deleteCount);
		}

		public Vector getRowsAtOutlineLevel(int level)
		{
			Vector rowsAtLevel = new Vector();

			int count = rows.size();
			for (int i = 0; i < count; i++)
			{
				RowInfo rowInfo = (RowInfo)rows.get(i);
				// Rows without a RowInfo are skipped, even when the level asked for is 0.
				if (rowInfo != null && rowInfo.outlineLevel == level)
				{
					rowsAtLevel.add(Integer.valueOf(i));
				}
			}

			return rowsAtLevel;
		}

		public Vector getColumnsAtOutlineLevel(int level)
		{
			Vector columnsAtLevel = new Vector();

			int count = columns.size();
			for (int i = 0; i < count; i++)
			{
				ColumnInfo columnInfo = (ColumnInfo)columns.get(i);
				if (columnInfo != null && columnInfo.outlineLevel == level)
				{
					columnsAtLevel.add(Integer.valueOf(i));
				}
			}

			return columnsAtLevel;
		}

		// ----------------------------------------------------------------------------
		// iterator methods; type 0: row infos, 1: column infos, 2: row values, 3: column values
		public boolean iterate(int[] row, Object[] value, int type)
		{
			// Returns the next non-null entry at or after the cursor in the vector chosen by type,
			// its index in row[0] (a column index for column vectors) and the entry in value[0];
			// an unknown type returns false.
			Vector which = null;

			if (type == 1)
				which = columns;
			else if (type == 0)
				which = rows;
			else if (type == 3)
				which = columnValues;
			else if (type == 2)
				which = rowValues;
			else
				return false;

			Object tempValue = null;
			while (iterator < which.size())
			{
				tempValue = which.get(iterator);

				// Null entries are skipped without being reported.
				if (tempValue != null)
					break;

				iterator++;
			}

			// On success the cursor moves past the returned index. For rows [null, A, null, B]
			// from 0 the calls yield 1, then 3, then false.
			if (tempValue != null)
			{
				value[0] = tempValue;
				row[0] = iterator;
				iterator++;
			}

			// When nothing is left the outputs keep their earlier values and false is returned.
			return (tempValue != null);
		}

		public void setIteratorPosition(int position)
		{
			iterator = position;
		}

		/**
		 * Settings of one column; a width of -1 means none, and buildColumns then writes the
		 * sheet's default width.
		 */
		public class ColumnInfo
		{
			public double width = -1;
			public boolean customWidth = false;
			public boolean hidden = false;
            public CellStyle style = null;
            public CellStyle2 numberFormat = null;
			public int outlineLevel = 0;

			/**
			 * Style and number format are copied through their own copy methods, so the new info
			 * does not share them with this one.
			 */
			public ColumnInfo copy()
			{
				ColumnInfo copy = new ColumnInfo();

				copy.width = width;
				copy.customWidth = customWidth;
				copy.hidden = hidden;

				if (style != null)
					copy.style = style.copy();

				if (numberFormat != null)
					copy.numberFormat = numberFormat.copy();

				return copy;
			}

			@Override
			public Object clone() throws CloneNotSupportedException
			{
				return copy();
			}
		}

		/**
		 * Settings of one row; a height of -1 means none, and buildSheetData then writes no ht
		 * attribute.
		 */
		public class RowInfo
		{
			public double height = -1;
			public boolean customHeight = false;
			public boolean hidden = false;
            public CellStyle style = null;
            public CellStyle2 numberFormat = null;
			public int outlineLevel = 0;

			public RowInfo copy()
			{
				RowInfo copy = new RowInfo();
				copy.height = height;
				copy.customHeight = customHeight;
				copy.hidden = hidden;

				if (style != null)
					copy.style = style.copy();

				if (numberFormat != null)
					copy.numberFormat = numberFormat.copy();

				return copy;
			}

			@Override
			public Object clone() throws CloneNotSupportedException
			{
				return copy();
			}
        }
	}

    /////////////////////////////////////////////////////////////////////////
    // SheetXmlReader class
    /////////////////////////////////////////////////////////////////////////
    class SheetXmlReader extends XmlPartParser 
    {
        /**
         * Event-driven reader and writer for one sheet's XML: startElement and endElement track
         * the current row and column, collect the cell text and push values, types, formats and
         * settings into the worksheet, while the elements listed for keeping are stored as markup
         * for writeXml.
         */
        private Worksheet worksheet = null;
        
        /**
         * Text of the current cell, taken from a v element or built from successive t runs; reset
         * at each c start so a cell without a value does not take the previous one.
         */
        private String text = "";

		// sheet view info
		private boolean showGridLines = true;

		// shared formula list
        private int sharedFormulaIndex;
		/**
		 * Maps a shared formula index to the FormulaValue of the cell that defined it, so later
		 * cells sharing that index can reuse it.
		 */
		private Hashtable sharedFormulas = new Hashtable();

		// shared string table interface
        private SharedStringTable2 sharedStrings;
		// stylesheet interface
        private StyleSheet styleSheet;

		// used for row and column info
		public int row = -1;
		/**
		 * row starts at -1 so that a first row element without an r attribute becomes row 0.
		 */
		public int previousRow = 0;
		/**
		 * Current column, taken from the c element's r attribute or counted on from the previous
		 * cell.
		 */
		public int column = 0;

		// elements kept for reconstructing the sheet
		private Vector elements = new Vector();

		// --- members bellow are all page setup options ---
		private int inPhonetic = 0;
		/**
		 * Set to 1 inside an rPh element so its t text is not added to the cell value.
		 */
		private String blackAndWhite;
		private String cellComments;
        private String copies;
		private String draft;
		private String errors;
		private String firstPageNumber;
		private String fitToHeight;
		private String fitToWidth;
		private String horizontalDpi;
		private String orientation;
		private String pageOrder;
		private String paperHeight;
		private String paperSize;
		private String paperWidth;
		private String scale;
		private String useFirstPageNumber;
		private String usePrinterDefaults;
		private String verticalDpi;
		/**
		 * Relation id of the printer settings part, set by writeRelationships and written as r:id
		 * by buildPageSetup.
		 */
		private String printerSettingsRelId;

		// set at every row start
		private boolean firstRow = true;

		/**
		 * Default root tag, replaced by the markup of the worksheet element when one is read.
		 */
		private String openTag = "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">";

        public SheetXmlReader(Worksheet document)
        {
            this.worksheet = document;
            // Shared strings and style sheet are the workbook's objects, so cell values and style
            // indexes are resolved against workbook-wide tables.
            sharedStrings = this.worksheet.getWorkbook().getSharedStrings();
			styleSheet = this.worksheet.getWorkbook().getStyleSheet();

			setAutoClose(this.worksheet.getWorkbook().isAutoClose());
        }
        
		public void reset()
		{
			// reset linked objects
			sharedStrings.clear();
			// Resets the workbook's shared string table and style sheet, not only this sheet's
			// state.
			styleSheet.reset();

			setAutoClose(true);
		}

        @Override
        protected void startElement(String nameSpaceURI, String localName, String rawName, boolean autoClosed)
        {
			// For a cell, the text is cleared and the column is found from the r reference;
			// without r, the first cell in a row is column 0 and each following cell adds one.
			if (localName.equals("c"))
            {
				text = "";
				// get column from cell element
				String attribValue = getAttribute("r");

				if (attribValue.equals(""))
				{
					if (firstRow)
					{
						column = 0;
						firstRow = false;
					}
					else
						column++;
				}
				else
					column = ExcelUtils.columnLettersToIndex(attribValue);
			}
			else if (localName.equals("pane"))
			{
				// Only frozen panes are read; the split point becomes the selection, e.g. ySplit
				// "1" with no xSplit selects row 1, column 0.
				if (getAttribute("state").equals("frozen") || getAttribute("state").equals("frozenSplit"))
				{
					int row = getAttribute("ySplit").equals("") ? 0 : Integer.parseInt(getAttribute("ySplit"));
					int colmn = getAttribute("xSplit").equals("") ? 0 : Integer.parseInt(getAttribute("xSplit"));

					worksheet.selection = new CellRange(row, colmn, row, colmn);
				}
			}
			else if (localName.equals("col"))
			{
				// read style, width, customWidth, hidden, max and min
				String style = getAttribute("style");
				// A col element without width uses the sheet's default column width.
				String width = getAttribute("width");
				if (width.equals(""))
					width = Double.toString(worksheet.defaultColumnWidth);
				Boolean customWidth = getAttribute("customWidth").equals("1");
				Boolean hidden = getAttribute("hidden").equals("1");

				int minColumn, maxColumn;

				// min and max are 1-based and inclusive.
				maxColumn = Integer.parseInt(getAttribute("max"));
				minColumn = Integer.parseInt(getAttribute("min"));

				// column indexes are 1 based and limited to the sheet width
				if (maxColumn > 16384)
					maxColumn = 16384;
				// max is capped at 16384; an element whose min is below 1 or above max is skipped
				// entirely.
				if (minColumn < 1 || minColumn > maxColumn)
					return;

				if (!style.equals(""))
				{
					CellFormat2 format = styleSheet.getStyle(Integer.parseInt(style));
					// The style is applied to each 0-based column from min - 1 to max - 1.
					for (int i = minColumn - 1; i < maxColumn; i++)
					{
						worksheet.setColumnFormat(i, format);
					}
				}

				// Widths are recorded only for custom-width or hidden columns: min 2, max 4, width
				// 20 gives setColumnWidths(1, 3, 20, ...).
				if (customWidth || hidden)
				{
					double[] wdth = new double[] { 0 };
					if (ExcelUtils.tryParseDouble(width, wdth))
					{
						worksheet.setColumnWidths(minColumn - 1, maxColumn - minColumn + 1, wdth[0], customWidth.booleanValue(), hidden.booleanValue());
					}
				}
			}

			else if (localName.equals("row"))
			{
				// Each row start restarts the implicit column counting for cells without r.
				firstRow = true;
				previousRow = row;

				// get row from element
				if (getAttribute("r").equals(""))
					row = previousRow + 1; // default is the row after the previous one
				else
					row = Integer.parseInt(getAttribute("r")) - 1;  // attribute is 1 based

				// A row without ht uses the sheet's default row height.
				String height = getAttribute("ht");
				if (height.equals(""))
					height = Double.toString(worksheet.defaultRowHeight);

				String style = getAttribute("s");
				boolean hidden = getAttribute("hidden").equals("1");
				boolean customHeight = getAttribute("customHeight").equals("1");
				String customFormat = getAttribute("customFormat");

				// Settings are applied only to rows within 0..1048575.
				boolean rowInSheet = row >= 0 && row <= 1048575;

				// Heights are recorded only for custom-height or hidden rows, through
				// setRowHeights.
				if (rowInSheet && (customHeight || hidden))
				{
					double[] hght = new double[] { 0 };
					if (ExcelUtils.tryParseDouble(height, hght))
						worksheet.setRowHeights(row, 1, hght[0], customHeight, hidden);
				}

				// A row style is applied only when customFormat is "1" and s is present.
				if (rowInSheet && customFormat.equals("1") && !style.equals(""))
				{
					CellFormat2 format = styleSheet.getStyle(Integer.parseInt(style));
					worksheet.setRowFormat(row, format);
				}
			}

			else if (localName.equals("sheetFormatPr"))
			{
				// reconstruction purposes only - store all attributes
				storeAttributes();

				// get default row height
				String rowHeightAttribute = getAttribute("defaultRowHeight");
				// Each default is replaced only when its attribute parses as a number.
				if (!rowHeightAttribute.equals(""))
				{
					double[] height = new double[] { 0 };
					if (ExcelUtils.tryParseDouble(rowHeightAttribute, height))
						worksheet.defaultRowHeight = height[0];
				}

				// get default column width
				String columnWidthAttribute = getAttribute("defaultColWidth");
				if (!columnWidthAttribute.equals(""))
				{
					double[] width = new double[] { 0 };
					if (ExcelUtils.tryParseDouble(columnWidthAttribute, width))
						worksheet.defaultColumnWidth = width[0];
				}
			}
			else if (localName.equals("mergeCell"))
			{
				// get range
				CellRange range = new CellRange(0, 0);
				CellRange.parse(getAttribute("ref"), range);

				// The range type is derived from its extent: all columns and all rows gives type
				// 3, all columns gives type 2, all rows gives type 1; otherwise the type set by
				// CellRange.parse is kept.
				if (range.firstColumn == 0 && range.lastColumn == 16383 && range.lastRow == 1048575 && range.firstRow == 0)
					range.type = 3;
				else if (range.firstColumn == 0 && range.lastColumn == 16383)
					range.type = 2;
				else if (range.lastRow == 1048575 && range.firstRow == 0)
					range.type = 1;

				// append merged range to the merged range list
				worksheet.mergedCells.add(range);
			}
			else if (localName.equals("f"))
			{
				// sharedFormulaIndex is reset at every f element so a plain formula is not taken
				// for part of a shared group.
				String type = getAttribute("t");
				String sharedIndex = getAttribute("si");
				sharedFormulaIndex = -1;
				if (type.equals("shared") && sharedIndex.length() > 0)
				{
					// shared formula
					sharedFormulaIndex = Integer.parseInt(sharedIndex);
				}
			}
			else if (localName.equals("sheetView"))
			{
				if (getAttribute("showGridLines").equals("0"))
					showGridLines = false;
			}
			else if (localName.equals("worksheet"))
			{
				// The root element is kept in the element list and its markup also becomes the
				// open tag used by the rebuilt layout.
				elements.add(new XmlElement(localName, getCurrentXml()));
				openTag = getCurrentXml();
			}
			else if (localName.equals("sheetData"))
			{
				// An empty placeholder marks where writeXml inserts the regenerated sheet data.
				elements.add(new XmlElement(localName, ""));
			}
			else if (localName.equals("rPh"))
				inPhonetic = 1;
			else if (localName.equals("autoFilter") || localName.equals("cellWatches") || localName.equals("colBreaks") || localName.equals("cols")
					|| localName.equals("conditionalFormatting") || localName.equals("controls") || localName.equals("customProperties") || localName.equals("customSheetViews")
					|| localName.equals("dataConsolidate") || localName.equals("dataValidation") || localName.equals("drawing") || localName.equals("drawingHF") || localName.equals("headerFooter")
					|| localName.equals("hyperlinks") || localName.equals("ignoredErrors") || localName.equals("legacyDrawing") || localName.equals("legacyDrawingHF")
					|| localName.equals("mergeCells") || localName.equals("oleObjects") || localName.equals("pageMargins") || localName.equals("pageSetup")
					|| localName.equals("phoneticPr") || localName.equals("picture") || localName.equals("printOptions") || localName.equals("protectedRanges")
					|| localName.equals("rowBreaks") || localName.equals("scenarios") || localName.equals("sheetCalcPr") || localName.equals("sheetPr")
					|| localName.equals("sheetProtection") || localName.equals("sheetViews") || localName.equals("sortState") || localName.equals("tableParts")
					|| localName.equals("webPublishItems"))
			{
				// handle all elements that will be reconstructed as-is
				storeAttributes();
			}
        }

        @Override
        protected void endElement(String namespaceURI, String localName, String rawName, boolean autoClosed)
        {
            // The v text replaces any earlier text for the cell; t runs are added in the branch
            // further below.
            if (localName.equals("v"))
            {
                text = getText();
            }
			else if (localName.equals("f"))
			{
				// A non-empty formula is stored for the current cell in the formula sheet under
				// this sheet's index.
				String formula = ExcelUtils.unescapeXml(getText());
				if (formula.length() > 0)
					worksheet.formulas.setCellFormula(worksheet.index, row, column, formula);

				if (sharedFormulaIndex > -1)
				{
					// A cell with formula text defines the shared group and registers its value
					// under the group index; a failure while fetching it leaves the group
					// unregistered.
					if (formula.length() > 0)
					{
						try
						{
                            FormulaValue value = worksheet.formulas.getCellValue(worksheet.index, row, column);
							sharedFormulas.put(sharedFormulaIndex, value);
						}
						catch (Exception ex) {}
					}
					else
					{
                        // A cell with an empty shared formula reuses the defining cell's value
                        // object, so the defining cell must come earlier in the XML.
                        FormulaValue value = (FormulaValue) sharedFormulas.get(sharedFormulaIndex);
						if (value != null)
							worksheet.formulas.setCellFormulaObject(worksheet.index, row, column, value); 
					}
				}
			}
			// define summary this cell
			else if (localName.equals("c"))
			{
				inPhonetic = 0;

				// get style index and type attributes
				String styleIndex = getElementAttribute("s");
				// Style and type come from the attributes of the c element being closed.
				String typeValue = getElementAttribute("t");

                FontSpec richValue = null;

				// get cell type
				int cellType = ExcelUtils.cellTypeFromString(typeValue);

				// try to load shared string value
				if (cellType == 0 && !StringUtil.isEmpty(text))
					richValue = sharedStrings.getEntry(Integer.parseInt(text));

				// define cell type
				worksheet.setCellType(row, column, cellType);

				// update cell value
				if (richValue != null)
				{
					worksheet.setCellValue(row, column, richValue);
				}
				else
				{
					// Non-shared values are unescaped and stored; a cell without text gets no
					// value.
					if (!text.equals(""))
					{
						// unescape value (all types except shared strings)
						if (cellType != 0)
							text = ExcelUtils.unescapeXml(text);

						worksheet.setCellValue(row, column, text);
					}
				}

				// The format is applied after the value, so setCellValue's number-format check
				// sees only row, column or default formats for this cell.
				if (!styleIndex.equals(""))
				{
					CellFormat2 format = styleSheet.getStyle(Integer.parseInt(styleIndex));
					worksheet.setCellFormat(row, column, format);
				}
			}
			else if (localName.equals("rPh"))
			{
				inPhonetic = 0;
			}
			else if (localName.equals("t") && inPhonetic != 1)
			{
				// Runs are added together so a rich text cell yields one plain string; phonetic
				// runs are excluded by the inPhonetic test.
				this.text += getText();
			}

			// elements that are kept as they are
			else if (localName.equals("autoFilter") || localName.equals("dimension") || localName.equals("cellWatches") || localName.equals("colBreaks") || localName.equals("cols")
					|| localName.equals("conditionalFormatting") || localName.equals("controls") || localName.equals("customProperties") || localName.equals("customSheetViews")
					|| localName.equals("dataConsolidate") || localName.equals("drawing") || localName.equals("drawingHF") || localName.equals("headerFooter") || localName.equals("hyperlinks")
					|| localName.equals("ignoredErrors") || localName.equals("legacyDrawing") || localName.equals("legacyDrawingHF") || localName.equals("mergeCells")
					|| localName.equals("oleObjects") || localName.equals("pageMargins") || localName.equals("pageSetup") || localName.equals("phoneticPr") || localName.equals("picture")
					|| localName.equals("printOptions") || localName.equals("protectedRanges") || localName.equals("rowBreaks") || localName.equals("scenarios") || localName.equals("sheetCalcPr")
					|| localName.equals("sheetFormatPr") || localName.equals("sheetPr") || localName.equals("sheetProtection") || localName.equals("sheetViews") || localName.equals("sortState")
					|| localName.equals("tableParts") || localName.equals("webPublishItems"))
			{
				// Kept elements are stored as markup in reading order and replayed as is by the
				// cached write path.
				elements.add(new XmlElement(localName, getCurrentXml()));

				if (localName.equals("pageSetup"))
				{
					// pageSetup attributes are captured individually so buildPageSetup can rebuild
					// the element with a current printer settings r:id.
					blackAndWhite = getElementAttribute("blackAndWhite");
					cellComments = getElementAttribute("cellComments");
					copies = getElementAttribute("copies");
					draft = getElementAttribute("draft");
					errors = getElementAttribute("errors");
					firstPageNumber = getElementAttribute("firstPageNumber");
					fitToHeight = getElementAttribute("fitToHeight");
					fitToWidth = getElementAttribute("fitToWidth");
					horizontalDpi = getElementAttribute("horizontalDpi");
					orientation = getElementAttribute("orientation");
					pageOrder = getElementAttribute("pageOrder");
					paperHeight = getElementAttribute("paperHeight");
					paperSize = getElementAttribute("paperSize");
					paperWidth = getElementAttribute("paperWidth");
					scale = getElementAttribute("scale");
					useFirstPageNumber = getElementAttribute("useFirstPageNumber");
					usePrinterDefaults = getElementAttribute("usePrinterDefaults");
					verticalDpi = getElementAttribute("verticalDpi");
				}
			}

			else if (localName.equals("dataValidation"))
			{
				// Each validation's markup and sqref go to the worksheet, which parses the ranges.
				worksheet.addDataValidation(getCurrentXml(), getElementAttribute("sqref"));
			}
		}

		//**************************************************************************************************************
		// This is the main serialization method for reconstructing the original XML as close as possible
		//**************************************************************************************************************
		public void writeXml(StringBuffer xml, boolean useCachedXml)
		{
			// The sheet data is built first because building it yields the dimension address
			// written before it.
			String[] dimension = new String[] { "" };
			String sheetData = buildSheetData(dimension);
			String dimensionStr = "  <dimension ref=\"" + dimension[0] + "\" />";

			String mergeCells = buildMergeCells();

			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n");
			// The cached path replays the stored elements in reading order and swaps in the
			// regenerated sheetData, dimension and mergeCells markup.
			if (useCachedXml && elements.size() > 0)
			{
				for (int i = 0; i < elements.size(); i++)
				{
					XmlElement element = (XmlElement)elements.get(i);
					String elementName = element.getName();

					// handle special cases - for sheetData generate cell values and types manualy
					if (elementName.equals("sheetData"))
					{
						xml.append(sheetData);
					}
					// handle special cases - regenerate dimension
					else if (elementName.equals("dimension"))
					{
						xml.append(dimensionStr);
					}
					// handle special cases - regenerate merged cells
					else if (elementName.equals("mergeCells"))
					{
						xml.append(mergeCells);
					}
					else
					{
						// Every other element is written exactly as it was read.
						xml.append(element.getXml());
					}
				}
			}
			else
			{
				// reconstruct manualy
				xml.append(openTag);

				// build sheet pr part
				xml.append(getElementXml("sheetPr"));
				// The rebuilt path writes the elements in a fixed order, with default page margins
				// when none were read.
				xml.append(dimensionStr);

				// sheetViews part
				writeSheetViews(xml);

				// sheetFormatPr part
				writeSheetFormatPr(xml);

				// columns part
				xml.append(buildColumns());

				// sheetData part
				xml.append(sheetData);

				// sheetProtection part
				xml.append(getElementXml("sheetProtection"));

				xml.append(mergeCells);

				// Validations are written only in the rebuilt layout, from the current
				// DataValidation list.
				if (worksheet.dataValidations.size() > 0)
					xml.append(worksheet.getDataValidationsXml());

				xml.append(getElementXml("printOptions"));

				// build page margins
				String pageMargins = getElementXml("pageMargins");
				if (StringUtil.isEmpty(pageMargins))
				{
					xml.append("  <pageMargins left=\"0.7\" right=\"0.7\" top=\"0.75\" bottom=\"0.75\" header=\"0.3\" footer=\"0.3\" />");
				}
				else
					xml.append(pageMargins);

				// reconstruct pageSetup element
				xml.append(buildPageSetup());

				xml.append(getElementXml("headerFooter"));

				// The drawing and legacy drawing ids are the ones recorded by writeRelationships.
				if (worksheet.hasDrawing())
					xml.append(ExcelUtils.formatMessage("<drawing r:id=\"{0}\"/>", new String[] { worksheet.getDrawingId() }));

				if (worksheet.getCommentCount() > 0)
					xml.append(ExcelUtils.formatMessage("<legacyDrawing r:id=\"{0}\"/>", new String[] { worksheet.getLegacyDrawingId() }));

				// tablePart ids are the relation ids writeRelationships stored on each table.
				int count = worksheet.getTableCount();
				if (count > 0)
				{
					xml.append("<tableParts count=\"").append(count).append("\">");
					for (int i = 0; i < count; i++)
					{
						xml.append("<tablePart r:id=\"").append(worksheet.tables.getRelationId(i)).append("\"/>");
					}
					xml.append("</tableParts>");
				}
			}

			// The closing tag is written by both paths.
			xml.append("</worksheet>");
		}

		public void copyTo(SheetXmlReader copy)
		{
			copy.showGridLines = showGridLines;

			copy.blackAndWhite = blackAndWhite;
			copy.cellComments = cellComments;
			copy.copies = copies;
			copy.draft = draft;
			copy.errors = errors;
			copy.firstPageNumber = firstPageNumber;
			copy.fitToHeight = fitToHeight;
			copy.fitToWidth = fitToWidth;
			copy.horizontalDpi = horizontalDpi;
			copy.orientation = orientation;
			copy.pageOrder = pageOrder;
			copy.paperHeight = paperHeight;
			copy.paperSize = paperSize;
			copy.paperWidth = paperWidth;
			copy.scale = scale;
			copy.useFirstPageNumber = useFirstPageNumber;
			copy.usePrinterDefaults = usePrinterDefaults;
			copy.verticalDpi = verticalDpi;

			copy.openTag = openTag;

			// Elements are appended to the target's list and the same XmlElement objects are
			// shared.
			for (int i = 0; i < elements.size(); i++)
			{
				copy.elements.add(elements.get(i));
			}
		}

		public void setPrinterSettingsRelId(String relationId)
		{
			printerSettingsRelId = relationId;
		}

		//*****************************************************************************************
		// private methods
		//*****************************************************************************************
		private String buildSheetData(String[] dimension)
		{
			// Walks every cell that has a type entry, in the grid's iteration order, opening a new
			// row element whenever the row changes, and tracks the minimum and maximum row and
			// column of the cells visited for the dimension.
			StringBuffer xml = new StringBuffer();

			// temporary variables
			String cellRowString = null;
			// Row of the open row element; -1 means none is open yet.
			int cellRow = -1;
			String cellValue;
			CellStyle2 cellNumberFormat;
			// dimension variables
			int minRow = Integer.MAX_VALUE;
			int minColumn = Integer.MAX_VALUE;
			int maxRow = -1;
			int maxColumn = -1;
			// Column letters, built once on the first visited cell for every column up to
			// getColumnCount(), indexed by column.
			Vector letters = new Vector();

			xml.append("  <sheetData>");

			// initialize variables
            Object[] value = new Object[] { null };
            // cell row number
            int[] row = new int[] { 0 };
            // cell column number
            int[] column = new int[] { 0 };

			// get formula cell table
            SpreadSheet tFormulaSheet = worksheet.formulas;

			// The iterator is reset so the walk starts at the first typed cell.
			worksheet.styleIndexes.resetIterator();

            // iterate through the cell types
			while (worksheet.styleIndexes.nextCell(row, column, value))
			{
				// initialize letters if needed
				if (letters.size() == 0)
				{
					for (int i = 0; i < worksheet.getColumnCount(); i++)
					{
						letters.add(i, ExcelUtils.columnIndexToLetters(i));
					}
				}

				// compare row indexes
				if (row[0] != cellRow)
				{
					// get row number
					cellRowString = row[0] + 1 + "";

					// The previous row element is closed before a new one opens.
					if (cellRow >= 0)
						xml.append("</row>");

					xml.append("<row r=\"").append(cellRowString).append("\"");

					CellFormat2 rowFormat = worksheet.dimensions.getRowFormat(row[0]);
					double height = worksheet.dimensions.getRowHeight(row[0]);
					boolean hidden = false;

					// An existing RowInfo supplies both height and hidden flag; otherwise the
					// height stays at getRowHeight's value.
					Dimensions.RowInfo info = worksheet.dimensions.getRowInfo(row[0]);
					if (info != null)
					{
						height = info.height;
						hidden = info.hidden;
					}

					if (rowFormat != null)
					{
						// The row format is registered in the style sheet and its index written
						// with customFormat.
						xml.append(ExcelUtils.formatMessage(" s=\"{0}\"  customFormat=\"1\"", new String[] { ExcelUtils.formatInteger(styleSheet.addStyle(rowFormat)) }));
					}

					// A height of -1 means no explicit height, so ht is written only for other
					// values.
					if (height + 1 != 0)
					{
						xml.append(ExcelUtils.formatMessage(" ht=\"{0}\"  customHeight=\"1\"", new String[] { ExcelUtils.formatDouble(height) }));
					}

					if (hidden)
						xml.append(" hidden=\"1\"");

					xml.append(">");

					cellRow = row[0];
				}

				// obtain cell value
				cellValue = (String)worksheet.cells.getValue(row[0], column[0]);

				// get cell format
				CellFormat2 cellFormat;
				// if cell contains no value, take only its own format
				if (StringUtil.isEmpty(cellValue))
				{
					// A cell without a value writes only its own format, so row and column formats
					// are not repeated on empty cells.
					cellFormat = worksheet.getCellFormat(row[0], column[0]);
				}
				else
				{
					// get number format
					cellNumberFormat = worksheet.resolveNumberFormat(row[0], column[0]);

					// get cell style
					CellStyle cellCellStyle = worksheet.resolveCellStyle(row[0], column[0]);

					// push these values to the CellFormat structure
					cellFormat = new CellFormat2(cellNumberFormat, cellCellStyle);
				}

				// get cell formula
				String cellFormula = tFormulaSheet.getCellFormula(worksheet.index, row[0], column[0]);

				// check if cell has a value, a format or a formula
				if (cellValue != null || cellFormat != null || cellFormula != null)
				{
					// -----------------start cell declaration-----------------
					xml.append("<c r=\"").append(letters.get(column[0])).append(cellRowString).append("\"");

					// cell style
					if (cellFormat != null)
					{
						// add CellFormat to style table and get style index
						int styleIndex = styleSheet.addStyle(cellFormat);

						// if cell style exists, write style reference
						if (styleIndex > 0)
						{
							// Style index 0 is not written.
							xml.append(" s=\"").append(styleIndex).append("\"");
						}
					}

					// if this cell contains no value and no formula, close the cell tag
					if (cellValue == null && cellFormula == null)
					{
						xml.append("/>");
					}
					else
					{
						// The type comes from the iteration value, i.e. the cell's entry in
						// styleIndexes.
						int cellType = ((Integer)value[0]).intValue();

						// insert type attribute for values unless it is a number
						if (cellType != 1)
							xml.append(" t=\"").append(ExcelUtils.cellTypeToString(cellType)).append("\">");
						else
							xml.append(">");

						// A formula without a cached value is followed by an empty v element.
						if (cellFormula != null)
						{
							xml.append(" <f>").append(ExcelUtils.escapeXml(cellFormula)).append("</f>");

							if (cellValue == null)
							{
								xml.append("<v/>");
							}
						}

						if (cellValue != null)
						{
							String valueData;
							// define base value
							if (cellType == 0)
							{
								// shared string index
								valueData = sharedStrings.addItem(cellValue) + "";
							}
							else
								valueData = cellValue;

							// If the type is not inline string(5).
							if (cellType != 5)
							{
								// write value
								xml.append("<v>").append(ExcelUtils.escapeXml(valueData)).append("</v>");
							}
							else
							{
								// If this cell contains an inline string, write the inline string element.
								xml.append("<is>");
								// Type 5 values are written inline inside is and t elements
								// instead of as v.
								xml.append("<t>").append(ExcelUtils.escapeXml(cellValue));
								xml.append("</t>");
								xml.append("</is>");
							}
						}

						xml.append("</c>");
					}

					// ------------------end cell declaration------------------
				}

				// update dimension
				if (row[0] < minRow)
					minRow = row[0];
				// Every visited cell widens the dimension, including cells that wrote nothing.
				if (row[0] > maxRow)
					maxRow = row[0];
				if (column[0] < minColumn)
					minColumn = column[0];
				if (column[0] > maxColumn)
					maxColumn = column[0];
			}

			// The last open row is closed after the walk; with no typed cells the dimension falls
			// back to "A1".
			if (cellRow >= 0)
				xml.append("</row>");

			// set dimension
			if (maxRow >= 0 && maxColumn >= 0)
				dimension[0] = ExcelUtils.toRangeAddress(minRow, minColumn, maxRow, maxColumn);
			else
				dimension[0] = "A1";

			xml.append("  </sheetData>");

			return xml.toString();
		}
		
		private String buildColumns()
		{
			// Walks every column that has ColumnInfo and builds its attribute text; runs of
			// consecutive columns with identical text are written as one col element with 1-based
			// min and max.
			StringBuffer xml = new StringBuffer();

			// actual values for settings columns
			String lastShownStyle = "";
			// startColumn is 1-based; lastColumn holds the 0-based index of the previous column
			// visited.
			int startColumn = 0;
			String styleIdx = "";
			String columnData = "";
			String customWidth = "";
			String hidden = "";
			int lastColumn = -1;

            int[] column = new int[] { 0 };
			// Single-element array receiving each ColumnInfo from iterate.
			Dimensions.ColumnInfo[] info = new Dimensions.ColumnInfo[1];

			Dimensions columnDimensions = worksheet.dimensions;
			// set iterator to the first column
			columnDimensions.setIteratorPosition(0);

			// iterate the column infos
			while (columnDimensions.iterate(column, info, 1))
			{
				// obtain style settings and style index
                CellFormat2 columnFormat = null;
				// A format is built only when the column has a style or a number format.
				if (info[0].style != null || info[0].numberFormat != null)
				{
					columnFormat = new CellFormat2(info[0].numberFormat, info[0].style);
				}

				styleIdx = "";
				hidden = "";
				customWidth = "";

				// get style form style table
				if (columnFormat != null)
				{
					// get index of current style
					int currentStyle = styleSheet.addStyle(columnFormat);
					// Style index 0 is not written.
					if (currentStyle != 0)
						styleIdx = " style=\"" + currentStyle + "\"";
				}

				// get column width
				double columnWidth = info[0].width;

				// set default column width if not defined
				if (columnWidth + 1 == 0)
					columnWidth = worksheet.defaultColumnWidth;
				else
					customWidth = " customWidth=\"1\" ";
				
				// The hidden flag adds its own attribute to the column's text.
				if (info[0].hidden)
					hidden = " hidden=\"1\"";

				// build column info string
				columnData = " width=\"" + ExcelUtils.formatDouble(columnWidth) + "\"";
				// The full attribute text is the comparison key for joining columns into one run.
				columnData += styleIdx + hidden + customWidth;

				// handle column end
				if ((!columnData.equals(lastShownStyle) || column[0] != lastColumn + 1) && !lastShownStyle.equals(""))
				{
					xml.append(ExcelUtils.formatMessage("<col min=\"{0}\" max=\"{1}\"" + lastShownStyle + " />", 
								ExcelUtils.formatInteger(startColumn),
								ExcelUtils.formatInteger(lastColumn + 1)));
					// A run ends when the text changes or a column is skipped. Columns 0 and 1 at
					// width 20 and column 3 at width 20 give one col with min 1, max 2, then one
					// with min 4, max 4.
					startColumn = column[0] + 1;
					lastShownStyle = columnData;
				}
				else if (!columnData.equals(lastShownStyle))
				{
					// The first column sets the starting run.
					startColumn = column[0] + 1;
					lastShownStyle = columnData;
				}
				lastColumn = column[0];
			}

			// close column if last column is not handled
			if (!lastShownStyle.equals(""))
				xml.append(ExcelUtils.formatMessage("<col min=\"{0}\" max=\"{1}\"" + lastShownStyle + " />",
						ExcelUtils.formatInteger(startColumn),
						ExcelUtils.formatInteger(column[0] + 1)));

			// No ColumnInfo at all gives "" instead of an empty cols element.
			if (!xml.toString().equals(""))
				return "<cols>" + xml.toString() + "</cols>";

			return "";
		}

		private String buildMergeCells()
		{
			StringBuffer xml = new StringBuffer();
			// Every merged range currently held is written with its address; none gives "".
			int count = worksheet.mergedCells.size();

			// no element is written when there are no merged cells
			if (count > 0)
			{
				xml.append("<mergeCells count=\"" + count + "\">");
				for (int i = 0; i < count; i++)
				{
					xml.append("<mergeCell ref=\"" + worksheet.mergedCells.get(i).getAddress() + "\" />");
				}
				xml.append("</mergeCells>");
			}

			return xml.toString();
		}

		public String buildPageSetup()
		{
			StringBuffer xml = new StringBuffer();

			// The element is rebuilt only when a pageSetup was read; each captured attribute is
			// written when not empty, in a fixed order, so other attributes of the original
			// element are not kept.
			if (getElementXml("pageSetup").length() > 0)
			{
				xml.append("<pageSetup");

				if (!StringUtil.isEmpty(blackAndWhite))
				{
					xml.append(ExcelUtils.formatMessage(" blackAndWhite=\"{0}\"", new String[] { blackAndWhite }));
				}
				if (!StringUtil.isEmpty(cellComments))
				{
					xml.append(ExcelUtils.formatMessage(" cellComments=\"{0}\"", new String[] { cellComments }));
				}
				if (!StringUtil.isEmpty(copies))
				{
					xml.append(ExcelUtils.formatMessage(" copies=\"{0}\"", new String[] { copies }));
				}
				if (!StringUtil.isEmpty(draft))
				{
					xml.append(ExcelUtils.formatMessage(" draft=\"{0}\"", new String[] { draft }));
				}
				if (!StringUtil.isEmpty(errors))
				{
					xml.append(ExcelUtils.formatMessage(" errors=\"{0}\"", new String[] { errors }));
				}
				if (!StringUtil.isEmpty(firstPageNumber))
				{
					xml.append(ExcelUtils.formatMessage(" firstPageNumber=\"{0}\"", new String[] { firstPageNumber }));
				}
				if (!StringUtil.isEmpty(fitToHeight))
				{
					xml.append(ExcelUtils.formatMessage(" fitToHeight=\"{0}\"", new String[] { fitToHeight }));
				}
				if (!StringUtil.isEmpty(fitToWidth))
				{
					xml.append(ExcelUtils.formatMessage(" fitToWidth=\"{0}\"", new String[] { fitToWidth }));
				}
				if (!StringUtil.isEmpty(horizontalDpi))
				{
					xml.append(ExcelUtils.formatMessage(" horizontalDpi=\"{0}\"", new String[] { horizontalDpi }));
				}
				if (!StringUtil.isEmpty(printerSettingsRelId))
				{
					// The r:id comes from writeRelationships and is written only when printer
					// settings exist.
					xml.append(ExcelUtils.formatMessage(" r:id=\"{0}\"", new String[] { printerSettingsRelId }));
				}
				if (!StringUtil.isEmpty(orientation))
				{
					xml.append(ExcelUtils.formatMessage(" orientation=\"{0}\"", new String[] { orientation }));
				}
				if (!StringUtil.isEmpty(pageOrder))
				{
					xml.append(ExcelUtils.formatMessage(" pageOrder=\"{0}\"", new String[] { pageOrder }));
				}
				if (!StringUtil.isEmpty(paperHeight))
				{
					xml.append(ExcelUtils.formatMessage(" paperHeight=\"{0}\"", new String[] { paperHeight }));
				}
				if (!StringUtil.isEmpty(paperSize))
				{
					xml.append(ExcelUtils.formatMessage(" paperSize=\"{0}\"", new String[] { paperSize }));
				}
				if (!StringUtil.isEmpty(paperWidth))
				{
					xml.append(ExcelUtils.formatMessage(" paperWidth=\"{0}\"", new String[] { paperWidth }));
				}
				if (!StringUtil.isEmpty(scale))
				{
					xml.append(ExcelUtils.formatMessage(" scale=\"{0}\"", new String[] { scale }));
				}
				if (!StringUtil.isEmpty(useFirstPageNumber))
				{
					xml.append(ExcelUtils.formatMessage(" useFirstPageNumber=\"{0}\"", new String[] { useFirstPageNumber }));
				}
				if (!StringUtil.isEmpty(usePrinterDefaults))
				{
					xml.append(ExcelUtils.formatMessage(" usePrinterDefaults=\"{0}\"", new String[] { usePrinterDefaults }));
				}
				if (!StringUtil.isEmpty(verticalDpi))
				{
					xml.append(ExcelUtils.formatMessage(" verticalDpi=\"{0}\"", new String[] { verticalDpi }));
				}

				// end page setup element
				xml.append("/>");
			}

			return xml.toString();
		}

		private void writeSheetViews(StringBuffer xml)
		{
			// Always writes one sheetView with workbookViewId 0 and showGridLines="0" when
			// gridlines were turned off.
			xml.append("  <sheetViews>");

			xml.append("<sheetView");

			if (!showGridLines)
				xml.append(" showGridLines=\"0\"");

			xml.append(" workbookViewId=\"0\">");

			// frozen pane from the selection
			String xSplit = "";
			String ySplit = "";
			// xSplit and ySplit are written only for split positions above 0.
			if (worksheet.selection.firstColumn > 0)
				xSplit = ExcelUtils.formatMessage(" xSplit=\"{0}\"", new String[] { ExcelUtils.formatInteger(worksheet.selection.firstColumn) });
			if (worksheet.selection.firstRow > 0)
				ySplit = ExcelUtils.formatMessage(" ySplit=\"{0}\"", new String[] { ExcelUtils.formatInteger(worksheet.selection.firstRow) });

			// A non-empty selection is written as a frozen pane whose top-left cell is the
			// selection address.
			if (!worksheet.selection.isEmpty())
				xml.append(ExcelUtils.formatMessage("<pane " + xSplit + ySplit + " topLeftCell=\"{0}\" state=\"frozen\"/>",
					new String[] { worksheet.selection.getAddress() }));

			xml.append("</sheetView>");
			xml.append("  </sheetViews>");
		}

		private void writeSheetFormatPr(StringBuffer xml)
		{
			// write defaults
			xml.append("  <sheetFormatPr ");

			// default column width
			xml.append(" defaultColWidth=\"" + ExcelUtils.formatDouble(worksheet.defaultColumnWidth) + "\"");

			// default row height
			xml.append(" defaultRowHeight=\"" + ExcelUtils.formatDouble(worksheet.defaultRowHeight) + "\"");

			// Only the default column width and default row height are written; other
			// sheetFormatPr attributes are not reproduced in the rebuilt layout.
			xml.append("/>");
		}

		public String getElementXml(String name)
		{
			for (int i = 0; i < elements.size(); i++)
			{
				XmlElement xmlElement = (XmlElement)elements.get(i);
				// The first element with the name wins; a name that was never read gives "".
				if (xmlElement.getName().equals(name))
					return xmlElement.getXml();
			}

			return "";
		}

		/**
		 * Name and stored markup of one kept element.
		 */
		class XmlElement
		{
			private String elementName;
			private String elementXml;

			public XmlElement(String name, String xml)
			{
				elementName = name;
				elementXml = xml;
			}

			public String getXml()
			{
				return elementXml;
			}

			public String getName()
			{
				return elementName;
			}
		}
    }

	/**
	 * One data validation: the markup as read plus its ranges, parsed so row and column edits can
	 * change them; toXml writes the markup back, putting the current ranges in place of the old
	 * sqref when they differ.
	 */
	class DataValidation
	{
		private final String xml;
		/**
		 * Holds the sqref text as read and the formatted text of the ranges as parsed, for the
		 * comparison in toXml.
		 */
		private final String[] rangeStrings;
		private final RangeSet ranges;

		public DataValidation(Worksheet sheet, String xmlValue, String sqref)
		{
			xml = xmlValue;
			// Ranges are parsed before formatting so rangeStrings[1] reflects the normalised
			// ranges.
			ranges = parseRanges(sheet, sqref);
			rangeStrings = new String[] { sqref, formatRanges(ranges) };
		}

		public RangeSet getRanges()
		{
			return ranges;
		}

		public String toXml()
		{
			// check if anything changed
			String sqref = formatRanges(ranges);
			// The current ranges are compared with their formatted text at load time, so a sqref
			// that differs only in spelling is not rewritten.
			if (rangeStrings[1].equals(sqref))
				return xml;
			
			// replace ranges
			int index = xml.indexOf(rangeStrings[0]);
			// The first occurrence of the original sqref text is replaced; when it is not found
			// the markup is returned unchanged.
			if (index > 0)
			{
				return xml.substring(0, index) + sqref + xml.substring(index + rangeStrings[0].length());
			}

			return xml;
		}

		private RangeSet parseRanges(Worksheet parentSheet, String sqref)
		{
			RangeSet ranges = new RangeSet(parentSheet);

			// split ranges
			String[] rangeExpressions = StringUtil.split(sqref, true, ' ');

			// Each space-separated expression becomes one range.
			for (String expression : rangeExpressions)
			{
				CellRange range = new CellRange(0, 0);
				CellRange.parse(expression, range);
				// normalize whole rows and whole columns
				if (range.type == 2)
				{
					// Whole-row ranges are widened to every column and whole-column ranges to
					// every row, which isRowValidated and isColumnValidated rely on.
					range.firstColumn = 0;
					range.lastColumn = 16383;
				}
				else if (range.type == 1)
				{
					range.firstRow = 0;
					range.lastRow = 1048575;
				}

				ranges.add(range);
			}

			return ranges;
		}

		private String formatRanges(RangeSet rangeSet)
		{
			// Range addresses are joined by single spaces; the trailing space is removed, and an
			// empty set gives "".
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < rangeSet.size(); i++)
			{
				buffer.append(rangeSet.get(i).getAddress()).append(' ');
			}

			if (buffer.length() > 0)
				buffer.setLength(buffer.length() - 1);

			return buffer.toString();
		}
	}

}
