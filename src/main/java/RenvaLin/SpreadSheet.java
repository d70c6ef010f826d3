package RenvaLin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Primary dynamic data structure for the Excel data being processed.
 */
public class SpreadSheet {

    // -------------------------------------------------------------------------
    // Instance fields
    // -------------------------------------------------------------------------

    /** The parser instance used to parse formulas */
    private FormulaParser parser;

    /** Exception object used to pass along a FormulaException */
    private FormulaException formulaError;

    /** Information about the last row/column change made to the spreadsheet */
    private RangeChange lastEdit;

    /** Holds the listener used to report errors to the caller */
    public FunctionRegistry errorHandler;

    /** Keeps track of cell dependencies between cell references */
    public DependencyIndex dependencies;

    /** The workbook context that receives the calculated cell values */
    public WorkbookContext context;

    /** Vector of Cell objects - those that need to be recalculated */
    private Vector dirtyCells;

    /** Vector of cell objects - those containing volatile functions */
    private Vector volatileCells;

    /** Vector of cell objects - used to temporarily contain dependent cells */
    private Vector pendingCells;

    /** Vector of Grid objects for each Sheet */
    private Vector grids;

    public boolean ignoreErrors = false;

    /** Whether formulas are rendered as display text - otherwise as formula text */
    public boolean inReadMode = false;

    /** Whether to continue processing on a formula error */
    public boolean continueOnError = false;

    /** Whether all pending formulas have been parsed */
    public boolean fullyCalculated = false;

    /** Whether the spreadsheet is up-to-date - otherwise it is out-of-date */
    public boolean upToDate = false;

    /** Whether a recalculation re-parses all cells */
    public boolean clearOnRecalc = false;

    /** Whether to calculate each cell as it is entered */
    public boolean autoCalc = false;

    /** Aborts whatever calculation is currently in progress */
    public boolean aborted = false;

    public boolean debugMode = false;

    /** Identifies the current phase - 3 = calculate */
    public int calcPhase = 0;

    public String argSeparator = ",";

    /** KeyedMap of string names and object mapped to them */
    private KeyedMap<String, FormulaValue> namedCells;

    /** KeyedMap of chart keys and the formulas mapped to them */
    private KeyedMap<String, FormulaValue> chartCache;

    // -------------------------------------------------------------------------
    // Init methods
    // -------------------------------------------------------------------------

    /**
     * Creates a spreadsheet bound to the given workbook context.
     * */
    public SpreadSheet(WorkbookContext context) {
        this.context = context;
        errorHandler = new FunctionRegistry();
        dependencies = new DependencyIndex();
        // The parser gets this spreadsheet before the cell vectors and maps below exist, so it
        // must not use them while it is being constructed.
        parser = new FormulaParser(this);
        dirtyCells = new Vector();
        volatileCells = new Vector();
        pendingCells = new Vector();
        grids = new Vector();
        namedCells = new KeyedMap<String, FormulaValue>();
        chartCache = new KeyedMap<String, FormulaValue>();
    }

    // -------------------------------------------------------------------------
    // Recalculate Methods
    // -------------------------------------------------------------------------
    /**
     * Recalculates all dirty formulas.  If forceAll is true, every formula cell
     * is marked dirty and recalculated.
     */
    public void calculate(boolean forceAll) {
        // calcPhase stays 3 for the whole run. The finally block resets it to 0 and clears
        // aborted, also when an ExcelException leaves this method.
        calcPhase = 3;
        try {
            // A forced recalculation invalidates the up-to-date state.
            if (forceAll)
                upToDate = false;
            // Parse all pending formulas if this has not been done yet.
            if (!fullyCalculated)
                refreshAll(clearOnRecalc);
            // When forced, every formula cell in every grid is queued with state 1. An abort only
            // breaks the current grid's loop, but each later grid's loop then breaks at its first
            // cell.
            if (forceAll) {
                // If true, mark every formula cell as dirty.
                for (int i = 0; i < grids.size(); i++) {
                    SheetGrid grf = (SheetGrid) grids.get(i);
                    if (grf != null) {
                        for (Cell cell : grf.cells.values()) {
                            if (aborted)
                                break;
                            // The contains check keeps each cell queued once. Vector.contains is a
                            // linear scan, so this pass is quadratic in the number of formula
                            // cells.
                            if (cell.hasFormula() && !dirtyCells.contains(cell)) {
                                cell.state = 1;
                                dirtyCells.add(cell);
                            }
                        }
                    }
                }
            } else {
                // If not, add any volatile cells to the dirty cells vector.
                for (int i = 0; i < volatileCells.size() && !aborted; i++) {
                    Cell cel = (Cell) volatileCells.get(i);
                    // Volatile cells are re-queued on every non-forced run, whether or not their
                    // inputs changed.
                    if (!dirtyCells.contains(cel)) {
                        cel.state = 1;
                        dirtyCells.addElement(cel);
                    }
                }
            }
            // Step through each dirty cell...
            for (int i = 0; i < dirtyCells.size() && !aborted; i++) {
                // dirtyCells can grow while this loop runs, since evaluating a cell queues its
                // dependents through storeValue. size() is read on each pass, so those cells are
                // evaluated in this same run.
                Cell cell = (Cell) dirtyCells.get(i);
                // State 0 means the cell was already evaluated, for example when another formula
                // pulled its value first.
                if (cell.state != 0) {
                    // Evaluate the cell's formula while the cell is dirty.
                    Object res = cell.evaluate();
                    // Throw an exception if there was an error processing the formula.
                    if (res == ErrorValues.CALC_ERROR && formulaError != null && !continueOnError) {
                        // Reached only when setFormulaError has supplied an error and
                        // continueOnError is off. formulaError is not reset here, so one set
                        // earlier applies to any later CALC_ERROR. dirtyCells keeps its entries
                        // and upToDate is left unchanged.
                        throw new ExcelException(508, formulaError.getMessage());
                        // Otherwise log a function error if there was a formula error and a continue on error is requested.
                    } else if (res == ErrorValues.CALC_ERROR && formulaError != null && continueOnError) {
                        errorHandler.getContext().reportError(formulaError.getCode(), formulaError.getMessage());
                    }
                }
            }
            // After an abort dirtyCells is kept, so the next calculate goes on with the cells
            // still dirty, and upToDate keeps its old value.
            if (!aborted) {
                dirtyCells.clear();
                upToDate = true;
            }
        } finally {
            // Reset the abort flag and the calculation phase.
            aborted = false;
            calcPhase = 0;
        }
    }
    // -------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------

    /**
     * Sets the formula exception error.
     * @param fe FormulaException object
     */
    public void setFormulaError(FormulaException fe) {
        formulaError = fe;
    }

    /**
     * Clears the object of all data
     */
    public void reset() {
        // Flags such as fullyCalculated, upToDate and autoCalc, as well as lastEdit and
        // formulaError, keep their values; only the collections and the parser are cleared.
        dependencies.clear();
        parser.reset();
        dirtyCells.clear();
        volatileCells.clear();
        pendingCells.clear();
        grids.clear();
        namedCells.clear();
        if (chartCache == null)
            chartCache = new KeyedMap<String, FormulaValue>();
        else
            chartCache.clear();
    }
    /**
     * Adds a listener for the formula parser
     * @param trace Trace instance
     */
    public void addListener(Logger trace) {
        parser.setTrace(trace);
    }

    /**
     * Returns the registry holding the listener used to report errors.
     * @return FunctionRegistry instance
     */
    public FunctionRegistry getErrorHandler() {
        return errorHandler;
    }
    /**
     * Returns the last row/column change that was made to the spreadsheet.
     * @return RangeChange
     */
    public RangeChange getLastEdit() {
        return lastEdit;
    }
    /**
     * Returns formula object associated with the specified named cell
     * @param name Name of the named cell
     * @param sheetid Sheet used for sheet-scoped names
     * @return FormulaValue found
     */
    public FormulaValue resolveName(String name, int sheetid) {
        // The lookup is case-insensitive and tries the global key first, then the sheet-scoped
        // one. Example: "total" on sheet "Data" tries TOTAL, then DATA!TOTAL, so a global name
        // hides a sheet-scoped one of the same name.
        if (name == null || name.equals("")) return null;
        name = name.toUpperCase();
        if (namedCells.containsKey(name)) return namedCells.get(name);
        // An empty sheet name skips the sheet-scoped lookup.
        String sheetname = context.getSheetName(sheetid);
        if (!StringUtil.isEmpty(sheetname)) {
            sheetname = sheetname + "!" + name;
            sheetname = sheetname.toUpperCase();
            if (namedCells.containsKey(sheetname)) return namedCells.get(sheetname);
        }
        return null;
    }

    /**
     * Returns the cell at the given position, creating it when requested.
     * @param sheet Sheet id
     * @param row Row index
     * @param col Column index
     * @param create Whether to create a missing cell
     * @return the cell, or null if it does not exist and is not created
     */
    public Cell getOrCreateCell(int sheet, int row, int col, boolean create) {
        // This is a linear search. Grids are created only on demand, and only the first grid with
        // a matching id is used.
        for (int i = 0; i < grids.size(); i++) {
            SheetGrid grid = (SheetGrid) grids.get(i);
            if (grid.sheetId == sheet) return grid.getOrCreateCell(row, col, create);
        }
        // Without create, a missing sheet yields null and no grid is added.
        if (create) {
            // Create the grid for this sheet on demand.
            SheetGrid grd = new SheetGrid(sheet, this);
            grids.add(grd);
            return grd.getOrCreateCell(row, col, create);
        }
        return null;
    }

    public String getCellText(int sheet, int row, int col) {
        // getText parses pending formula text first, so reading text can report a parse error or
        // throw ExcelException.
        Cell cell = getOrCreateCell(sheet, row, col, false);
        if (cell != null) return cell.getText();
        return null;
    }

    public String getCellFormula(int sheet, int row, int col) {
        Cell cel = getOrCreateCell(sheet, row, col, false);
        // This also counts cells whose text has not been parsed yet, for which hasFormula() is
        // still false.
        if (cel != null && (cel.hasFormula() || cel.pending != null)) return cel.getFormulaText();
        return null;
    }

    public FormulaValue getCellValue(int sheet, int row, int col) {
        Cell cell = getOrCreateCell(sheet, row, col, false);
        // Returns the parsed formula, not a calculated value; pending text is parsed first.
        if (cell != null) return cell.getFormula();
        return null;
    }
    /**
     * Adds all defined named cells in the defined hashtable. *
     * @param nodeString Add name-string to this string-vector. *
     * @param evalString Add string-expression to this string-vector. *
     * @param scopes Add the scope of each name to this vector.
     * @param names Whether to add names without a usable expression *
     * @param staticFlag Whether to add only range and cell references
     */
    public void collectNames(Vector nodeString, Vector evalString, Vector scopes,
            boolean names, boolean staticFlag) {
        boolean read = inReadMode;
        // Forced off so getText yields formula text rather than display text; it is restored at
        // the end.
        inReadMode = false;
        for (String name : namedCells.keys()) {
            FormulaValue obj = namedCells.get(name);
            if (obj instanceof NamedRef) {
                NamedRef ref = (NamedRef) obj;
                // Names without a usable expression are listed only when names is true, with their
                // raw text.
                if (ref == FormulaValue.DEFAULT_VALUE || ref.getExpression() == FormulaValue.DEFAULT_VALUE) {
                    if (names) {
                        nodeString.add(((NamedRef) obj).getName());
                        evalString.add(((NamedRef) obj).getText());
                        scopes.addElement(((NamedRef) obj).getScope());
                    }
                } else if (!(ref.getExpression() instanceof ConstantExpression)) {
                    // With staticFlag, only range and single-cell expressions are listed.
                    if (staticFlag && !(ref.getExpression() instanceof RangeExpr) &&
                            !(ref.getExpression() instanceof CellReference))
                        continue;
                    // The text is rendered relative to row 0, column 0 of sheet 0.
                    String nodeName = ((NamedRef) obj).getText(0, 0, 0);
                    String formulaText = ((NamedRef) obj).getExpression().getText(0, 0, 0);
                    // Names whose text is empty or contains the reference error text are left out.
                    if (!StringUtil.isEmpty(nodeName) && !StringUtil.isEmpty(formulaText) &&
                            !formulaText.contains(ErrorValues.REF_ERROR.getErrorText())) {
                        nodeString.addElement(nodeName);
                        evalString.addElement(formulaText);
                        scopes.addElement(((NamedRef) obj).getScope());
                    }
                } else if (names) {
                    // Constant expressions are listed only when names is true, the same as
                    // unusable ones.
                    nodeString.add(((NamedRef) obj).getName());
                    evalString.add(((NamedRef) obj).getText());
                    scopes.addElement(((NamedRef) obj).getScope());
                }
            }
        }
        inReadMode = read;
    }
    /**
     * Returns the number of named cells currently loaded.
     * @return int
     */
    public int getNamedCount() {
        return namedCells.size();
    }
    /**
     * Returns the string contained in the specified named cell.
     * @param name String
     * @return String
     */
    public String getNamedText(String name) {
        // Only the global key is looked up, so a sheet-scoped name yields "". Null, empty, unknown
        // and unparsed names also yield "".
        if (name == null || name.equals("")) return "";
        name = name.toUpperCase();
        boolean read = inReadMode;
        inReadMode = false;
        String formula = "";
        if (namedCells.containsKey(name)) {
            FormulaValue obj = namedCells.get(name);
            if (obj instanceof NamedRef) {
                NamedRef ref = (NamedRef) obj;
                if (ref != FormulaValue.DEFAULT_VALUE && ref.getExpression() != FormulaValue.DEFAULT_VALUE)
                    formula = ref.getExpression().getText(0, 0, 0);
            }
        }
        inReadMode = read;
        return formula;
    }
    /**
     * Returns the formula text stored under the given chart key.
     * @param name String
     * @return String
     */
    public String getChartText(String name) {
        // Chart keys are not upper-cased, unlike named-cell keys, so this lookup is
        // case-sensitive.
        if (name == null || name.equals("")) return "";
        boolean read = inReadMode;
        inReadMode = false;
        String formula = "";
        if (chartCache.containsKey(name)) {
            FormulaValue obj = chartCache.get(name);
            if (obj instanceof NamedRef) {
                NamedRef ref = (NamedRef) obj;
                if (ref != FormulaValue.DEFAULT_VALUE && ref.getExpression() != FormulaValue.DEFAULT_VALUE)
                    formula = ref.getExpression().getText(0, 0, 0);
            }
        }
        inReadMode = read;
        return formula;
    }
    /**
     * Defines the specified chart formula in the spreadsheet.
     * @param formula String
     * @return the chart key the formula is stored under
     */
    public String defineChart(String formula) {
        // The key comes from the current entry count: with three charts stored, the next one is
        // chartkey3. reset clears the map, so numbering restarts at chartkey0.
        int i = chartCache.size();
        String name = "chartkey" + i;
        boolean read = inReadMode;
        inReadMode = false;
        try {
            FormulaValue ref = evaluateFormula(formula, 0);
            // Read mode is restored before validate, so validate runs in the caller's mode.
            inReadMode = read;
            if (ref == FormulaValue.DEFAULT_VALUE)
                throw new FormulaException(508, "Unable to parse the reference or formula defined in chart {" + formula + "}.");
            ref.validate();
            chartCache.put(name, new NamedRef(name, ref, this));
        } catch (FormulaException fstx) {
            inReadMode = read;
            // Parse errors are reported, not thrown. The key is still returned but has no entry,
            // so getChartText gives "" and the next defineChart reuses the same key.
            errorHandler.getContext().reportError(fstx.getCode(), fstx.getMessage());
        }
        return name;
    }
    /**
     * Removes the specified name from the spreadsheet.
     * @param name String
     */
    public void removeName(String name) {
        // name must not be null. Only the exact upper-cased key is removed, so a sheet-scoped name
        // needs the SHEET!NAME form.
        name = name.toUpperCase();
        if (namedCells.containsKey(name)) namedCells.remove(name);
    }
    /**
     * Defines a new named cell to the Spreadsheet based on the parameters.
     * @param name Name of the cell to add
     * @param text Formula
     * @param override not used
     * @param sheetName Sheet index as text, or empty for a global name
     */
    public void defineName(String name, String text, boolean override,
            String sheetName) {
        String key = name.toUpperCase();
        if (!StringUtil.isEmpty(sheetName)) {
            // sheetName is read as a sheet index, with 0 passed as the fallback. If that sheet has
            // no name, the key stays global.
            int sheetId = ExcelUtils.parseIntOrDefault(sheetName, 0);
            String sheet = context.getSheetName(sheetId);
            if (!StringUtil.isEmpty(sheet))
                key = (sheet + "!" + name).toUpperCase();
        }
        // Nothing is parsed here: the NamedRef holds EMPTY_VALUE plus the raw text. It keeps
        // sheetName as given, while the key uses the sheet's name.
        namedCells.put(key, new NamedRef(name, FormulaValue.EMPTY_VALUE, this, text, sheetName));
    }
    /**
     * Adds the specified listener to process the errors connected to this
     * spreadsheet.
     * @param sl SheetListener
     */
    public void addDataListener(SheetListener sl) {
        errorHandler.setContext(sl);
    }
    /**
     * Removes the grid for the specified Sheet.
     * @param sheet Id of the Sheet that owns the grid
     */
    public void removeGrid(int sheet) {
        SheetGrid rowgrid = findGrid(sheet);
        if (rowgrid != null) grids.removeElement(rowgrid);
    }

    /**
     * Returns the active grid for the specified Sheet.
     * @param sheet Id of the Sheet
     * @return Grid
     */
    private SheetGrid findGrid(int sheet) {
        for (int i = 0; i < grids.size(); i++) {
            SheetGrid grid = (SheetGrid) grids.get(i);
            if (grid.sheetId == sheet) return grid;
        }
        return null;
    }

    /**
     * Sets the text of the specified cell, recalculating when autoCalc is on.
     * @param sheet
     * @param row
     * @param col
     * @param value the text to set
     */
    public void setCellText(int sheet, int row, int col, String value) {
        // The cell is created even for null or empty text. With autoCalc on, the pending text is
        // parsed and calculated at once.
        getOrCreateCell(sheet, row, col, true).setText(value);
        if (autoCalc) calculate(false);
    }

    /**
     * Stores formula text in the specified cell to be parsed later.
     * @param sheetid
     * @param row
     * @param col
     * @param value
     */
    public void setCellFormula(int sheetid, int row, int col, String value) {
        // Unlike setCellText, this never triggers a calculation. The text also serves as the
        // cached formula text until it is parsed.
        getOrCreateCell(sheetid, row, col, true).setCachedText(value);
    }

    /**
     * Removes the specified cell and marks the cells depending on it as dirty.
     * @param sheet
     * @param row
     * @param col
     * @param obj
     */
    public void setCellValue(int sheet, int row, int col, Object obj) {
        SheetGrid grid = findGrid(sheet);
        if (grid != null) {
            // Dependents are reachable only through the cell, so they are queued before the cell
            // is removed.
            Cell cell = grid.getOrCreateCell(row, col, false);
            if (cell != null) {
                if (cell.dependents != null) {
                    for (int i = 0; i < cell.dependents.size(); i++) {
                        Cell dep = (Cell) cell.dependents.get(i);
                        dep.state = 1;
                        if (!dirtyCells.contains(dep))
                            dirtyCells.addElement(dep);
                    }
                }
                // The cell leaves the grid, the dirty and volatile lists and the dependency index,
                // so calculate no longer visits it.
                grid.removeCellAt(row, col);
                dirtyCells.removeElement(cell);
                volatileCells.remove(cell);
                dependencies.remove(cell);
            }
        }
        // Positions tracked in the dependency index are dirtied even when no cell existed there.
        List list = dependencies.getDependents(sheet, row, col);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Cell cell = (Cell) list.get(i);
                cell.state = 1;
                if (!dirtyCells.contains(cell))
                    dirtyCells.addElement(cell);
            }
        }
        if (autoCalc) calculate(false);
    }

    /**
     * Sets an already parsed formula in the specified cell.
     * @param sheetid
     * @param row
     * @param col
     * @param obj
     */
    public void setCellFormulaObject(int sheetid, int row, int col, FormulaValue obj) {
        // setFormula queues the cell as dirty; nothing is calculated here, even with autoCalc on.
        getOrCreateCell(sheetid, row, col, true).setFormula(obj);
    }

    /**
     * Parses the string expression and returns the resulting parsed formula.
     * @param formula
     * @param sheet
     * @return the parsed formula
     * @throws FormulaException If an error occurs during parsing
     */
    public FormulaValue evaluateFormula(String formula, int sheet) throws FormulaException {
        // The formula is parsed relative to row 0, column 0 of the given sheet.
        return parser.parse(sheet, 0, 0, formula);
    }
    /**
     * Resolves each cell - if a cell is found in its string formula form, it is
     * parsed and the real FormulaValue is stored.
     * @param forceAll boolean
     */
    public void refreshAll(boolean forceAll) {
        // When not forced and already up to date, the queued cells are dropped without parsing
        // anything.
        if (!forceAll && upToDate) {
            dirtyCells.clear();
            return;
        }
        for (int i = 0; i < grids.size(); i++) {
            SheetGrid grd = (SheetGrid) grids.get(i);
            if (grd == null) continue;
            // This works on a snapshot, so cells added to the grid while formulas are parsed do
            // not disturb the iteration. Such cells wait for a later pass.
            Vector cells = new Vector();
            for (Cell cell : grd.cells.values()) {
                cells.add(cell);
            }
            for (int j = 0; j < cells.size(); j++) {
                Cell cel = (Cell) cells.get(j);
                if (aborted) break;
                cel.resolvePending();
            }
        }
        // Only a forced refresh of an up-to-date sheet gets here with upToDate set, and it drops
        // the queued cells.
        if (upToDate) dirtyCells.clear();
        // After an abort fullyCalculated stays false, so the next calculate parses again.
        if (!aborted) fullyCalculated = true;
    }

    /**
     * Drops the cells whose column index lies in [col, col + count) and shifts
     * the following ones back (change type 1).
     * @param sheet
     * @param col
     * @param count
     */
    public void deleteColumns(int sheet, int col, int count) {
        // Order matters here. First all formulas are parsed. Dependents are then collected while
        // cell.dependents and the index are still intact. Next, index entries are dropped and
        // formulas are re-resolved, and only after that are cells moved. lastEdit is set before
        // recalcPending, so getLastEdit shows this change while formulas are re-resolved. Example:
        // col 2, count 3 drops columns 2 to 4 and moves column 5 to 2.
        if (count <= 0) return;
        // Make sure that all cells are refreshed!
        if (!fullyCalculated) refreshAll(true);
        // First we need to store all dependents on the cell
        collectDependents(sheet, -1, col);
        // Collect the formula cells after the removed range
        unlinkRange(sheet, -1, col + count);
        // And finally, set up RangeChange object
        lastEdit = new RangeChange(sheet, 1, col, count);
        // Unregister each cell in the grd below the
        // starting point specified
        unlinkCells(sheet, -1, col);
        // Parse and process dependents collected.
        recalcPending();
        // Shift the remaining cells of the grid.
        SheetGrid grid = findGrid(sheet);
        // deleteRowRange works on column indexes despite its name. Formulas were re-resolved above
        // while cells still sat at their old positions.
        if (grid != null) grid.deleteRowRange(col, count);
        if (autoCalc) calculate(false);
    }

    /**
     * Shifts the cells whose column index is at or after col by count
     * (change type 2).
     * @param sheet
     * @param col
     * @param count
     */
    public void insertColumns(int sheet, int col, int count) {
        // Same order as deleteColumns, but unlinkRange starts at col itself, since every cell from
        // there on moves. Example: col 2, count 3 moves column 2 to 5.
        if (count <= 0) return;
        // Make sure that all cells are refreshed!
        if (!fullyCalculated) refreshAll(true);
        // First we need to store all dependents on the cell
        collectDependents(sheet, -1, col);
        // Collect the formula cells at or after the starting point
        unlinkRange(sheet, -1, col);
        // And finally, set up RangeChange object
        lastEdit = new RangeChange(sheet, 2, col, count);
        // Unregister each cell in the grd below the
        // starting point specified
        unlinkCells(sheet, -1, col);
        // Parse and process dependents collected.
        recalcPending();
        // Shift the remaining cells of the grid.
        SheetGrid grd = findGrid(sheet);
        // insertRowRange shifts column indexes despite its name.
        if (grd != null) grd.insertRowRange(col, count);
        if (autoCalc) calculate(false);
    }

    /**
     * Drops the cells whose row index lies in [row, row + count) and shifts
     * the following ones back (change type 4).
     * @param sheet
     * @param row
     * @param count
     */
    public void deleteRows(int sheet, int row, int count) {
        // Mirror of deleteColumns along rows: row 4, count 2 drops rows 4 and 5 and moves row 6 to
        // 4.
        if (count <= 0) return;
        // Make sure that all cells are refreshed!
        if (!fullyCalculated) refreshAll(true);
        // Collect all dependents
        collectDependents(sheet, row, -1);
        // Collect the formula cells after the removed range
        unlinkRange(sheet, row + count, -1);
        // And finally, set up RangeChange object
        lastEdit = new RangeChange(sheet, 4, row, count);
        // Unregister each cell in the grd below the
        // starting point specified
        unlinkCells(sheet, row, -1);
        // Parse and process dependents collected.
        recalcPending();
        // Shift the remaining cells of the grid.
        SheetGrid grid = findGrid(sheet);
        // deleteColumnRange works on row indexes despite its name.
        if (grid != null) grid.deleteColumnRange(row, count);
        if (autoCalc) calculate(false);
    }

    /**
     * Shifts the cells whose row index is at or after row by count
     * (change type 3).
     * @param sheet
     * @param row
     * @param count
     */
    public void insertRows(int sheet, int row, int count) {
        // Mirror of insertColumns along rows.
        if (count <= 0) return;
        // Make sure that all cells are refreshed!
        if (!fullyCalculated) refreshAll(true);
        // Collect all dependents
        collectDependents(sheet, row, -1);
        // Collect the formula cells at or after the starting point
        unlinkRange(sheet, row, -1);
        // And finally, set up RangeChange object
        lastEdit = new RangeChange(sheet, 3, row, count);
        // Unregister each cell in the grd below the
        // starting point specified
        unlinkCells(sheet, row, -1);
        // Parse and process dependents collected.
        recalcPending();
        // Shift the remaining cells of the grid.
        SheetGrid grid = findGrid(sheet);
        // insertColumnRange shifts row indexes despite its name.
        if (grid != null) grid.insertColumnRange(row, count);
        if (autoCalc) calculate(false);
    }

    /**
     * Re-resolves the dirty and pending cells and refreshes all named and
     * chart formulas.
     */
    private void recalcPending() {
        // Put all dirty cells into the vector.
        for (int i = 0; i < dirtyCells.size(); i++) {
            // Dirty cells join the pending ones. refreshValue re-queues each formula cell as dirty
            // through setFormula, so they all wait for the next calculate.
            Cell cell = (Cell) dirtyCells.get(i);
            if (!pendingCells.contains(cell)) pendingCells.addElement(cell);
        }
        dirtyCells.clear();
        // Refresh the value of all pending cells.
        for (int i = 0; i < pendingCells.size(); i++)
            ((Cell) pendingCells.get(i)).refreshValue();
        // The named and chart expressions below are re-resolved at row 0, column 0. Any exception,
        // including one from an entry that is not a NamedRef, leaves that entry's previous
        // expression in place.
        pendingCells.clear();
        // Refresh all named references.
        for (FormulaValue obj : namedCells.values()) {
            // Refresh named references
            try {
                //Make a copy of the original
                FormulaValue f = (FormulaValue) ((NamedRef) obj).getExpression().clone();
                //Resolve the copy
                f = f.resolve(0, 0, 0);
                //Store the resolved copy
                ((NamedRef) obj).setExpression(f);
            } catch (Exception ex) {}
        }
        // Refresh all chart formulas
        for (FormulaValue obj : chartCache.values()) {
            // Refresh named references
            try {
                //Make a copy of the original
                FormulaValue f = (FormulaValue) ((NamedRef) obj).getExpression().clone();
                //Resolve the copy
                f = f.resolve(0, 0, 0);
                //Store the resolved copy
                ((NamedRef) obj).setExpression(f);
            } catch (Exception e) {}
        }
    }

    /**
     * Unregisters each cell at or after the given row and column.
     * @param sheet Id of the Sheet
     * @param row
     * @param col
     */
    private void unlinkCells(int sheet, int row, int col) {
        // A negative row or column removes the lower bound on that axis: row -1, col 4 covers
        // every row from column 4 on. Detached formula cells that survive the edit were queued by
        // unlinkRange, so recalcPending re-attaches them through setFormula.
        int minRow = row < 0 ? 0 : row, minCol = col < 0 ? 0 : col;
        SheetGrid grd = findGrid(sheet);
        if (grd != null) {
            for (Cell cell : grd.cells.values()) {
                if (cell.row >= minRow && cell.col >= minCol) {
                    dependencies.remove(cell);
                    cell.detach();
                }
            }
        }
    }

    /**
     * Stores all dependent cells to the given cell reference
     * @param sheet Id of the Sheet
     * @param row
     * @param col
     */
    private void collectDependents(int sheet, int row, int col) {
        // Queues the dependents of every cell at or after the position, with the same bounds as
        // unlinkCells.
        int minRow = row < 0 ? 0 : row, minCol = col < 0 ? 0 : col;
        SheetGrid grd = findGrid(sheet);
        if (grd != null) {
            for (Cell cell : grd.cells.values()) {
                if (cell.row >= minRow && cell.col >= minCol) {
                    if (cell.dependents != null) {
                        for (int i = 0; i < cell.dependents.size(); i++) {
                            if (!pendingCells.contains(cell.dependents.get(i)))
                                pendingCells.addElement(cell.dependents.get(i));
                        }
                    }
                }
            }
        }
        // Every cell in the dependency index is queued too, whatever its sheet or position.
        Enumeration keys = dependencies.getReferences().keys();
        while (keys.hasMoreElements()) {
            // Cells tracked by the dependency index are re-resolved as well.
            Cell cel = (Cell) keys.nextElement();
            if (!pendingCells.contains(cel)) pendingCells.add(cel);
        }
    }

    /**
     * Removes the dependency entries of all cells at or after the specified
     * position and collects the formula cells among them.
     * @param sheet Id of the Sheet
     * @param row
     * @param col
     */
    private void unlinkRange(int sheet, int row, int col) {
        // Same bounds as unlinkCells. Only formula cells are queued, but every matching cell loses
        // its index entries.
        int minRow = row < 0 ? 0 : row;
        int minCol = col < 0 ? 0 : col;
        SheetGrid grd = findGrid(sheet);
        if (grd != null) {
            for (Cell cell : grd.cells.values()) {
                // Use >= since the first row/col also need to
                // be removed
                if (cell.row >= minRow && cell.col >= minCol) {
                    dependencies.remove(cell);
                    if (cell.hasFormula() && !pendingCells.contains(cell))
                        pendingCells.addElement(cell);
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Inner Class
    // -------------------------------------------------------------------------

    /**
     * Wrapper class for cell based operations.
     */
    public class Cell {
        // Class fields
        public int sheet = -1, col = -1, row = -1;
        public FormulaValue formula;
        /**
         * cached holds formula text, text holds display text and pending holds unparsed text;
         * setFormula clears all three.
         */
        private String cached, text, pending;
        private Object value;
        private SpreadSheet spreadsheet;
        /**
         * 0 means evaluated, 1 dirty, 2 being evaluated; evaluate uses 2 to detect circular
         * references.
         */
        public byte state;
        /**
         * These cells are re-queued whenever this cell's value changes.
         */
        public Vector dependents;

        // Class constructor
        public Cell(int sheet, int row, int col, SpreadSheet spreadsheet) {
            this.sheet = sheet;
            this.row = row;
            this.col = col;
            this.spreadsheet = spreadsheet;
        }
        /**
         * Shifts the column of this cell by the specified amount if it is at or
         * after the specified column.
         * @param index int
         * @param amount int
         */
        public void shiftColumn(int index, int amount) {
            // Negative amounts are used for deletion; cells before index never move.
            if (col >= index) col += amount;
        }
        /**
         * Shifts the row contained in this cell by the specified amount if it is at or after the specified value.
         * @param index int
         * @param amount int
         */
        public void shiftRow(int index, int amount) {
            if (row >= index) row += amount;
        }
        /**
         * Clears the formula of this cell and stores the specified object as its value.
         * @param obj Object
         */
        public void setValue(Object obj) {
            formula = null;
            cached = null;
            text = null;
            storeValue(obj);
        }
        /**
         * Stores the specified object into this cell unless it is the same as the previous object stored.
         * @param obj Object
         */
        private void storeValue(Object obj) {
            // Storing an equal value, or null over null, dirties no dependent.
            if ((obj == null && obj == value) || (obj != null && obj.equals(value)))
                return;
            // Both the direct dependents and those the dependency index holds for this position
            // are queued below.
            value = obj;
            // Set all direct dependent as dirty.
            if (dependents != null) {
                for (int i = 0; i < dependents.size(); i++) {
                    Cell cell = (Cell) dependents.get(i);
                    cell.state = 1;
                    if (!spreadsheet.dirtyCells.contains(cell))
                        spreadsheet.dirtyCells.addElement(cell);
                }
            }
            // Set all indirect dependencies as dirty.
            List list = spreadsheet.dependencies.getDependents(sheet, row, col);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    Cell cell = (Cell) list.get(i);
                    cell.state = 1;
                    if (!spreadsheet.dirtyCells.contains(cell))
                        spreadsheet.dirtyCells.addElement(cell);
                }
            }
        }
        /**
         * Returns the formatted string value of this cell.
         * @return String
         */
        public String getValueText() {
            // If there are errors in the cell..
            if (value instanceof ErrorValues) {
                // CALC and CIRCULAR errors show as empty text; other errors show their own error
                // text.
                if (value == ErrorValues.CALC_ERROR || value == ErrorValues.CIRCULAR_ERROR)
                    return "";
                else
                    return ((ErrorValues) value).getErrorText();
                // If the cell contains a set of values...
            } else if (value instanceof RangeReference) {
                RangeReference avdm = (RangeReference) value;
                // A range wider than one column shows the value error text. Otherwise the first
                // value returned by getValues is shown, and an empty range shows empty text.
                if (avdm.getColumnCount() > 1)
                    return ErrorValues.VALUE_ERROR.getErrorText();
                Object[] values = avdm.getValues(false);
                if (values.length <= 0)
                    return "";
                return SpreadsheetUtils.toText(values[0]);
            } else if (value instanceof Date)
                return new SimpleDateFormat("M/d/yyyy hh:mm:ss a").format(value).toString();
            // Any other value is converted to text.
            return SpreadsheetUtils.toText(value);
        }
        /**
         * Evaluates this cell based on its current state.
         * @return the value of this cell
         */
        public Object evaluate() {
            // Only a dirty or in-progress cell with a real formula is evaluated; otherwise the
            // stored value is returned as is.
            if (formula != null && state != 0 && formula != FormulaValue.DEFAULT_VALUE) {
                switch(state) {
                    case 1:
                        // Set before evaluating, so a reference back to this cell is seen as
                        // circular.
                        state = 2; // Processing...
                        Object res = null;
                        res = formula.evaluate(row, col, sheet);
                        // A formula that ends in one cell (=A2, =INDEX(B2:B9,3)) has that cell's value; an empty cell is 0.
                        if (res instanceof RangeReference && ((RangeReference) res).getRowCount() * ((RangeReference) res).getColumnCount() == 1) {
                            Object[] cells = ((RangeReference) res).getValues(false);
                            // More or fewer than one value means the result cannot be settled yet.
                            res = cells.length == 1 ? cells[0] : FormulaValue.SENTINEL;
                        }
                        if (res == null)
                            res = Double.valueOf(0);
                        // SENTINEL leaves value untouched, puts state back to 1 and is returned to
                        // the caller instead of the stored value.
                        if (res != FormulaValue.SENTINEL) { // Done!
                            storeValue(res);
                            // Cell types passed to the workbook are 3 for errors, 2 for booleans,
                            // 4 for strings and 1 for anything else, including numbers and dates.
                            if (res instanceof ErrorValues)
                                spreadsheet.context.setCellType(sheet, row, col, 3);
                            else if (res instanceof Boolean)
                                spreadsheet.context.setCellType(sheet, row, col, 2);
                            else if (res instanceof String)
                                spreadsheet.context.setCellType(sheet, row, col, 4);
                            else
                                spreadsheet.context.setCellType(sheet, row, col, 1);
                            // Update the cached value in the workbook context.
                            spreadsheet.context.setCellText(sheet, row, col, getValueText());
                            // Cleared after storeValue, which dirties dependents but never this
                            // cell.
                            state = 0; // Not dirty anymore!
                        } else { // Unresolved!
                            state = 1;
                            return res;
                        }
                        break;
                    // A nested call on a cell still being evaluated stores CIRCULAR_ERROR and
                    // returns it to the formula that asked, while state stays 2. The outer call
                    // then overwrites value with its own result.
                    case 2:
                        // Re-entered while still processing - store the error value.
                        storeValue(ErrorValues.CIRCULAR_ERROR);
                        break;
                }
            }
            return value;
        }
        /**
         * Returns whether this cell contains a formula (true) or text (false).
         * @return boolean
         */
        public boolean hasFormula() {
            return formula != null;
        }
        /**
         * Returns the string representation of the formula in this cell.
         * @return String
         */
        public String getFormulaText() {
            // Built lazily with inReadMode off, and setFormula clears it. For DEFAULT_VALUE no
            // text is generated, so only previously stored text is returned.
            if (cached == null && formula != null && formula != FormulaValue.DEFAULT_VALUE) {
                boolean read = spreadsheet.inReadMode;
                spreadsheet.inReadMode = false;
                cached = formula.getText(row, col, sheet);
                spreadsheet.inReadMode = read;
            }
            return cached;
        }
        /**
         * Returns the display representation of the formula in this cell.
         * @return String
         */
        public String getDisplayText() {
            // Same caching as getFormulaText, but rendered with inReadMode on.
            if (text == null && formula != null) {
                boolean read = spreadsheet.inReadMode;
                spreadsheet.inReadMode = true;
                text = formula.getText(row, col, sheet);
                spreadsheet.inReadMode = read;
            }
            return text;
        }
        /**
         * Gets the format text(display text) or formula text(cell text) based on read state.
         * @return String
         */
        public String getText() {
            // Just to make sure that the cells pending resolve are resolved.
            resolvePending();
            if (spreadsheet.inReadMode)
                return getDisplayText();
            else
                return getFormulaText();
        }
        /**
         * Re-resolves a copy at this cell's position and installs it through setFormula, which
         * queues the cell as dirty. A failed clone leaves the formula as it was; other exceptions
         * propagate.
         */
        public void refreshValue() {
            if (formula != null) {
                try {
                    //Make a copy of the original
                    FormulaValue f = (FormulaValue) formula.clone();
                    //Resolve the copy
                    f = f.resolve(row, col, sheet);
                    //Store the resolved copy
                    setFormula(f);
                } catch (CloneNotSupportedException cnse) {
                }
            }
        }
        void resolvePending() {
            // See if any parse is pending.
            if (pending == null || pending.length() <= 0)
                return;
            // Store old read mode state and switch to cached text format.
            boolean read = spreadsheet.inReadMode;
            // The parser runs with inReadMode matching the form the text was stored in: formula
            // text if cached is set, otherwise display text.
            if (cached != null && cached.length() > 0)
                spreadsheet.inReadMode = false;
            else if (text != null && text.length() > 0)
                spreadsheet.inReadMode = true;
            FormulaValue res = null;
            // Parse the pending formula.
            try {
                res = spreadsheet.parser.parse(sheet, row, col, pending);
                // DEFAULT_VALUE means the text could not be parsed; this is reported, not thrown.
                if (res == FormulaValue.DEFAULT_VALUE)
                    spreadsheet.errorHandler.getContext().reportError(508, "Invalid formula: " + pending);
            } catch (FormulaException fe) {
                // With continueOnError off, a parse error propagates as ExcelException.
                if (!spreadsheet.continueOnError)
                    throw new ExcelException(508, StringUtil.getMessage(fe));
                // With continueOnError on, res stays null, so setFormula below removes the formula
                // and the pending text.
                spreadsheet.errorHandler.getContext().reportError(fe.getCode(), StringUtil.getMessage(fe));
            }
            // Restore old read mode
            spreadsheet.inReadMode = read;
            setFormula(res); // Set the formula...
            if (res != FormulaValue.DEFAULT_VALUE) {
                pending = null; // Nullify the pending text
                cached = null; // Force cached string generation
                text = null; // Force text string generation
            }
        }
        /**
         * Gets the formula of this cell after parsing any pending formula text.
         * @return FormulaValue
         */
        public FormulaValue getFormula() {
            resolvePending();
            return formula;
        }
        /**
         * Sets the parsed formula object in this cell.
         * @param formula FormulaValue
         */
        public void setFormula(FormulaValue formula) {
            // Old registrations are dropped before the old formula leaves and the new one enters,
            // so the volatile list holds each cell at most once.
            spreadsheet.volatileCells.removeElement(this);
            spreadsheet.dependencies.remove(this);
            if (this.formula != null) this.formula.onLeave(this);
            this.formula = formula;
            if (this.formula != null) this.formula.onEnter(this);
            cached = null;
            text = null;
            pending = null;
            // Make sure to add cell to volatile cell array if it is dependent on a volatile function.
            if ((this.formula != null) && (this.formula != FormulaValue.DEFAULT_VALUE)) {
                // Null and DEFAULT_VALUE formulas are neither queued nor marked volatile.
                state = 1;
                if (!spreadsheet.dirtyCells.contains(this))
                    spreadsheet.dirtyCells.addElement(this);
                // Only a volatile function at the top of the formula puts the cell into
                // volatileCells.
                if (this.formula instanceof FunctionExpression && ((FunctionExpression) this.formula).isVolatile())
                    spreadsheet.volatileCells.add(this);
            }
        }
        /** Detach this cell from all of its dependencies. */
        public void detach() {
            // This only unregisters the formula; the formula stays set.
            if (formula != null) formula.onLeave(this);
        }
        /**
         * Sets the formula text to parse later and uses it as the cached formula text.
         * @param formula String
         */
        public void setCachedText(String formula) {
            // Setting cached too makes getFormulaText return the text before it is parsed. Null or
            // empty text removes the formula, which clears both fields again.
            pending = formula;
            cached = formula;
            if (formula == null || formula.length() <= 0) setFormula(null);
            // Forces the next calculate to run refreshAll.
            spreadsheet.fullyCalculated = false;
            spreadsheet.upToDate = false;
        }
        /**
         * Sets the text that will be assigned to this cell.
         * @param formula String
         */
        public void setText(String formula) {
            // The stored value is cleared and dependents are dirtied even when the text turns out
            // to be unchanged below.
            if (value != null) storeValue(null);
            // Nothing to do when the text equals any stored form, or when both it and the formula
            // are null.
            if ((formula == null && this.formula == null) || (formula != null &&
                    (formula.equals(cached) || formula.equals(text) || formula.equals(pending))))
                return;
            // Set pending formula to force re-parsing.
            pending = formula;
            // Non-empty text is only stored as pending; parsing happens on the next read or
            // refreshAll.
            if (formula == null || formula.length() <= 0) setFormula(null);
            spreadsheet.fullyCalculated = false;
            spreadsheet.upToDate = false;
        }
    }

    /**
     * Wrapper class for sheet based operations
     */
    public class SheetGrid {
        // Class fields
        public int sheetId = -1;
        /**
         * Keyed by cellKey, so keys must be rebuilt whenever a cell moves.
         */
        public KeyedMap<Long, Cell> cells;
        public SpreadSheet owner;

        // Class constructor
        public SheetGrid(int sheet, SpreadSheet spreadsheet) {
            sheetId = sheet;
            cells = new KeyedMap<Long, Cell>();
            owner = spreadsheet;
        }
        /**
         * Row goes in the high 32 bits and column in the low 32: row 2, col 3 gives 2 * 2^32 + 3 =
         * 8589934595. A negative col sign-extends over the row bits, so columns must be
         * non-negative.
         */
        public long cellKey(int row, int col) {
            return (long) row << 32 | col;
        }
        public Cell getOrCreateCell(int row, int col, boolean create) {
            long key = cellKey(row, col);
            if (cells.containsKey(key))
                return cells.get(key);
            Cell cell = null;
            if (create) {
                cell = new Cell(sheetId, row, col, owner);
                cells.put(key, cell);
            }
            return cell;
        }
        public boolean removeCellAt(int row, int col) {
            long key = cellKey(row, col);
            if (cells.containsKey(key)) {
                cells.remove(key);
                return true;
            }
            return false;
        }

        // Manipulations along the column index.
        public void deleteRowRange(int col, int count) {
            // A new map is built because moved cells change keys; updating in place could
            // overwrite a cell not yet moved. The caller must already have detached the removed
            // cells.
            KeyedMap<Long, Cell> hash = new KeyedMap<Long, Cell>();
            Cell cell;
            for (Cell cel : cells.values()) {
                cell = cel;
                // Example: col 2, count 3 drops columns 2, 3 and 4, and column 5 shifts to 2.
                if (cell.col >= col && cell.col < col + count) {
                    owner.dirtyCells.removeElement(cell);
                    owner.volatileCells.removeElement(cell);
                    owner.dependencies.remove(cell);
                } else {
                    cell.shiftColumn(col, -count);
                    hash.put(cellKey(cell.row, cell.col), cell);
                }
            }
            cells = hash;
        }
        public void insertRowRange(int col, int count) {
            KeyedMap<Long, Cell> hash = new KeyedMap<Long, Cell>();
            Cell cel;
            for (Cell cell : cells.values()) {
                cel = cell;
                // shiftColumn moves only cells at or after col, but every cell is re-keyed.
                cel.shiftColumn(col, count);
                hash.put(cellKey(cel.row, cel.col), cel);
            }
            cells = hash;
        }

        // Manipulations along the row index.
        public void deleteColumnRange(int row, int count) {
            // Same as deleteRowRange, along rows.
            KeyedMap<Long, Cell> hash = new KeyedMap<Long, Cell>();
            Cell cell;
            for (Cell cel : cells.values()) {
                cell = cel;
                if (cell.row >= row && cell.row < row + count) {
                    owner.dirtyCells.removeElement(cell);
                    owner.volatileCells.removeElement(cell);
                    owner.dependencies.remove(cell);
                } else {
                    cell.shiftRow(row, -count);
                    hash.put(cellKey(cell.row, cell.col), cell);
                }
            }
            cells = hash;
        }
        public void insertColumnRange(int row, int count) {
            KeyedMap<Long, Cell> newCell = new KeyedMap<Long, Cell>();
            Cell cell;
            for (Cell cel : cells.values()) {
                cell = cel;
                cell.shiftRow(row, count);
                newCell.put(cellKey(cell.row, cell.col), cell);
            }
            cells = newCell;
        }
    }
}
