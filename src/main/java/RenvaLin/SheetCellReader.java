/*
 * Streams one worksheet XML part and hands its cells out one at a time. The constructor maps the
 * sheet name to its part path and opens the inherited parser. The startElement and endElement
 * callbacks then collect each cell's position, type, style and captured text into CellRecord
 * entries in a buffer, and also record column styles and the dimension reference. nextCell drains
 * that buffer and drives the parser forward to refill it, and the cell getters read the current
 * record, so they need a prior successful nextCell.
 */
package RenvaLin;

import java.util.Vector;

class SheetCellReader
        extends XmlPartReader
{
    

    /**
     * Zero-based row, taken from the 1-based "r" attribute of the row being read.
     */
    private int currentRow = -1;
    private int currentColumn = -1;

    /**
     * Records parsed but not yet returned; cellIndex marks the one last returned and starts at -1,
     * so the first increment reads index 0.
     */
    private Vector cells = new Vector()      ;

    private CellRecord currentCell = null;
    private int cellIndex = -1;

    private String cellType;
    private String cellStyle;
    private String dimension;
    /**
     * Number format style index per zero-based column, filled from col elements; gaps hold null.
     */
    private Vector columnStyles;

    private String sheetName;
    /**
     * Set to 1 inside an rPh element so that its t text is not captured into the cell value.
     */
    private int inPhonetic = 0;

    
    public SheetCellReader(SheetSource source, Object monitor, String sheetName, WorkbookSheets book, WorkbookRelations relations)
            
              {
        
        super(source, monitor);
        
        String sheetPath = resolveSheetPath(sheetName, book, relations);
        parser.open(sheetPath);
        columnStyles = new Vector();
        this.sheetName = sheetName;
    }

    

    
    /**
     * When the buffer is used up it is replaced and parsing resumes. A false result means the
     * sheet ended with no cells left, and currentCell becomes null so later getters throw.
     */
    public boolean nextCell()
            
              {
        cellIndex++;
        if (cellIndex < cells.size()) {
            currentCell = (CellRecord) cells.elementAt(cellIndex);
            return true;
        } else {
            cells = new Vector();
            cellIndex = 0;
        }

        // keep parsing until the next row produced cells or the sheet ends
        while (parser.readNext() && cells.size() <= 0) {

        }

        if (cells.size() > 0) {
            currentCell = (CellRecord) cells.elementAt(cellIndex);
            return true;
        } else {
            currentCell = null;
            return false;
        }
    }

    public String getSheetName()
            
              {
        
        return sheetName;
    }

    
    public int getColumn()
            
    {
        requireCurrentCell();
        return currentCell.column;
    }

    
    public int getRow()
            
    {
        requireCurrentCell();
        return currentCell.row;
    }

    
    /**
     * For type "n" the format comes from the cell's own style index, or from its column style when
     * the cell has none. An unparsable style falls back to format 0. Example: a cell with no t
     * attribute (so "n") and s="3" looks up getNumberFormat(3) and yields "date" if
     * ExcelUtils.isDateTimeFormat accepts that string. Other types are returned unchanged.
     */
    public String getCellType(StylesSheetParser stylesSheet)
    {
        requireCurrentCell();
        if ("n".equals(currentCell.type)) {
            String nfmt = null;

            if (!StringUtil.isEmpty(currentCell.style)) { 
                try {
                    nfmt = stylesSheet.getNumberFormat(
                            StringUtil.toInt(currentCell.style, 0));
                } catch (Exception ex) {
                    nfmt = stylesSheet.getNumberFormat(0);
                }
            } else {
                
                int col = currentCell.column;
                if (col < columnStyles.size()) {
                    Object obj = columnStyles.get(col);
                    if (obj != null) {
                        nfmt = stylesSheet
                                .getNumberFormat(((Integer) obj).intValue());
                    }
                }
            }
            if (!StringUtil.isEmpty(nfmt) && ExcelUtils.isDateTimeFormat(nfmt)) {
                return "date";
            }
        }
        return currentCell.type;
    }

    
    /**
     * For type "s" the stored value is an index into the shared strings; if the lookup throws,
     * entry 0 is returned instead.
     */
    public String getStringValue(SharedStrings sst)
            
    {
        requireCurrentCell();
        if ("s".equals(currentCell.type) && !StringUtil.isEmpty(currentCell.value)) {
            try {
                return sst
                        .getString(StringUtil.toInt(currentCell.value, 0));
            } catch (Exception ex) {
                return sst.getString(0);
            }
        } else {
            return currentCell.value;
        }
    }

    /**
     * Same lookup as getStringValue, but through getRichString.
     */
    public String getRichStringValue(SharedStrings sst)
            
              {
        requireCurrentCell();
        if ("s".equals(currentCell.type) && !StringUtil.isEmpty(currentCell.value)) {
            try {
                return sst
                        .getRichString(StringUtil.toInt(currentCell.value, 0));
            } catch (Exception ex) {
                return sst.getRichString(0);
            }
        } else {
            return currentCell.value;
        } 
    }

    
    @Override
    public void startElement(String tag, boolean empty)
    {
        if (tag.equals("row")) {
            try {
                // Sheet rows start at 1, so r="1" becomes row 0; a bad value is rethrown as
                // ExcelException.
                currentRow = StringUtil.toInt(attributes.getValue("r"), 0) - 1;
            } catch (Exception ex) {
                throw new ExcelException(ex);
            }
        } else if (tag.equals("c")) {
            // Clears captured text so nothing carries over from the previous cell.
            text.setLength(0);
            currentColumn = ExcelUtils.columnLettersToIndex(attributes.getValue("r"));
            cellType = attributes.getValue("t");
            if (StringUtil.isEmpty(cellType)) {
                // A cell without a t attribute is treated as numeric.
                cellType = "n"; 
            }
            cellStyle = attributes.getValue("s");
        } else if (tag.equals("v")) {
            this.capturing = true;
        } else if (tag.equals("dimension")) {
            dimension = attributes.getValue("ref");
        } else if (tag.equals("col")) {
            String style = attributes.getValue("style");
            String min = attributes.getValue("min");
            String max = attributes.getValue("max");

            // min and max are 1-based and inclusive. For example, min="2" max="4" style="5" stores
            // 5 at columns 1, 2 and 3, growing the vector first so setElementAt stays in range.
            if (!(style.equals("") || min.equals("") ||
                    max.equals(""))) {
                int maxIdx = Integer.parseInt(max);
                int minIdx = Integer.parseInt(min);
                int styleIdx = Integer.parseInt(style);
                for (int i = minIdx - 1; i < maxIdx; i++) {
                    ExcelUtils.ensureVectorSize(columnStyles, i);
                    columnStyles.setElementAt(styleIdx, i);
                }
            }
        } else if (tag.equals("rPh")) { 
            this.inPhonetic = 1;
        } else if (tag.equals("t") && inPhonetic != 1) { 
            this.capturing = true;
        } else if (tag.equals("extLst")) { 
            this.capturing = true;
        }
    }

    
    @Override
    public void endElement(String tag, boolean empty)
    {
        if (tag.equals("v")) {
            this.capturing = false;
        } else if (tag.equals("t")) { 
            this.capturing = false;
        } else if (tag.equals("extLst")) { 
            this.capturing = false;
        } else if (tag.equals("rPh")) { 
            this.inPhonetic = 0;
        } else if (tag.equals("c")) {
            // Only cells that produced text are recorded, so empty cells never reach nextCell.
            // Type, style and the phonetic flag are then cleared for the next cell.
            if (text.length() > 0) {
                CellRecord cr = new CellRecord();
                cr.row = currentRow;
                cr.column = currentColumn;
                cr.value = ExcelUtils.unescapeXml(text.toString());
                cr.type = cellType;
                cr.style = cellStyle;

                cells.add(cr);
            }
            inPhonetic = 0;
            cellStyle = null;
            cellType = null;
        }
    }

    
    public String getDimension()
            
              {
        // Advances the same parser nextCell uses, so cells met before the dimension element are
        // buffered and still returned later. Returns null if the sheet ends without one.
        while (dimension == null && parser.readNext()) {

        }
        return dimension;
    }

    
    /**
     * Returns the normalized number format of a column's style, or null when no col element
     * covered that column.
     */
    public String getColumnStyle(int columnIndex, StylesSheetParser stylesSheet)
    {
        if (columnIndex < columnStyles.size()) {
            Object obj = columnStyles.get(columnIndex);
            if (obj != null) {
                return ExcelUtils.normalizeFormat(
                        stylesSheet
                        .getNumberFormat(((Integer) obj).intValue()));
            }
        }
        return null;
    }

    private void requireCurrentCell()
    {
        if (currentCell == null) {
            throw new ExcelException(551,
                                            "CurrentCell is null, please read first");
        }
    }

    /**
     * Finds the relationship id registered for the sheet name, then that relationship's target
     * path; an unknown name throws error 553.
     */
    private String resolveSheetPath(String sheetName, WorkbookSheets book, WorkbookRelations relations)
    {
        String sheetId = book.getSheetRelId(sheetName);
        if (StringUtil.isEmpty(sheetId)) {
            throw new ExcelException(553, "The sheetId could not be found in workbook: "+sheetName+".");
        }

        String relationId = sheetId;
        return relations.getTarget(relationId);
    }

    /**
     * One parsed cell: zero-based row and column, unescaped text, type code and style index as
     * text.
     */
    class CellRecord {
        public int row;
        public int column;
        public String value;
        public String type;
        public String style;
    }
}
