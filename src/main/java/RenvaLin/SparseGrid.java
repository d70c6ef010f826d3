/*
 * Stores a sparse two-dimensional table as a Vector of row Vectors, where a null row or cell means
 * empty, with row and column limits defaulting to 1048576 and 16384. setCell, the insert and
 * delete methods and clear keep a bounding box that toAddress turns into a range address. nextCell
 * walks non-empty cells in a rectangle set by resetIterator or setRange, keeping its position
 * between calls.
 */
package RenvaLin;

import java.util.Vector;

public class SparseGrid {

    private int maxRows = 1048576;
    private int maxColumns = 16384;
    
    private Vector cells = null;
    
    private int iterRow = 0;
    private int iterCol = 0;
    
    /**
     * With these initial zeros the iterator covers only cell (0, 0) until resetIterator or
     * setRange is called.
     */
    private int rangeStartRow = 0;
    private int rangeStartCol = 0;
    private int rangeEndRow = 0;
    private int rangeEndCol = 0;
    
    /**
     * Bounding box of cells set so far; MAX_VALUE and -1 mean no cell. It only grows on setCell,
     * and insert and delete shift it arithmetically without rescanning the data.
     */
    private int minRow = Integer.MAX_VALUE;
    private int minCol = Integer.MAX_VALUE;
    private int maxRow = -1;
    private int maxCol = -1;
    
    public SparseGrid() {
        cells = new Vector();
    }

    public void clear() {
        cells.clear();
        minRow = Integer.MAX_VALUE;
        minCol = Integer.MAX_VALUE;
        maxRow = -1;
        maxCol = -1;
    }
    
    public int getMaxRows(){
        return maxRows;
    }
    
    public int getMaxColumns(){
        return maxColumns;
    }
    
    public Object getCell(int row, int col) {
        Vector rowCells;
        
        rowCells = getRow(row);
        return rowCells == null ? null : getElement(rowCells, col);
    }
    
    public boolean isRowEmpty(int row) {
        return(getRow(row) == null ? true : false);
    }
    
    /**
     * Lowering the limit first deletes everything at or past it, e.g. going from 1048576 to 1000
     * removes rows 1000 onward.
     */
    public void setMaxRows(int maxRows) {
        if (maxRows < getMaxRows()) {
            deleteRows(maxRows, getMaxRows() - maxRows);
        }
        
        this.maxRows = maxRows;
    }

    public void setMaxColumns(int maxCols) {
        if (maxCols < getMaxColumns()) {
            deleteColumns(maxCols, getMaxColumns() - maxCols);
        }
        
        this.maxColumns =  maxCols;
    }
    
    public void setCell(int row, int col, Object cellData) {
        Vector rowCells;
        // Vector.setElementAt throws for an index past the end, so both vectors are grown to cover
        // the target first. The limits are not checked here, and storing null still widens the
        // box.
        ExcelUtils.ensureVectorSize(cells, row);
        
        rowCells = getRow(row);
        if (rowCells == null) {
            rowCells = new Vector();
            cells.setElementAt(rowCells, row);
        }
        
        ExcelUtils.ensureVectorSize(rowCells, col);
        rowCells.setElementAt(cellData, col);
        
        if (row > maxRow) {
            maxRow = row;
        }
        if (row < minRow) {
            minRow = row;
        }
        if (col > maxCol) {
            maxCol = col;
        }
        if (col < minCol) {
            minCol = col;
        }
    }
    
    public void insertColumns(int col, int numCols) {
        Vector rowCells;
        
        for (int i = 0; i < cells.size(); i++) {
            
            rowCells = getRow(i);
            // Rows shorter than col are left alone; in the others the inserted nulls push cells
            // right, and anything past maxColumns is cut off.
            if(rowCells != null && col < rowCells.size()){
                for (int j = 0; j < numCols; j++) {
                    rowCells.insertElementAt(null, col);
                }
            
                if(rowCells.size() > maxColumns){
                    rowCells.setSize(maxColumns);
                }
            }
        }
        // A box spanning columns 2..5 becomes 2..8 after inserting 3 at column 4, and 5..8 after
        // inserting 3 at column 1; an insert past maxCol leaves the box as it is.
        if (col <= maxCol) {
            if (col <= minCol) {
                minCol += numCols;
            }
            maxCol += numCols;
        }
    }
    
    public void insertRows(int row, int numRows) {
        if(row < cells.size()){
            for (int i = 0; i < numRows; i++) {
                cells.insertElementAt(null, row);
            }
            
            if(cells.size() > maxRows){
                cells.setSize(maxRows);
            }
        }
        if (row <= maxRow) {
            if (row <= minRow) {
                minRow += numRows;
            }
            maxRow += numRows;
        }
    }
    
    public void deleteColumns(int col, int numCols) {
        Vector rowCells;
        
        
        for (int i = 0; i < cells.size(); i++) {
            
            rowCells = getRow(i);
            if (rowCells != null && col < rowCells.size()) {
            
                // Stops early when a row runs out of cells.
                for (int j = 0; j < numCols && col < rowCells.size(); j++) {
                    rowCells.removeElementAt(col);
                }
            }
        }
        
        // The box shifts by numCols and is clamped at col: with columns 2..10, deleting 5 at
        // column 1 gives 1..5, and deleting 20 at column 5 gives 2..4.
        if (col <= maxCol) {
            if (col <= minCol) {
                minCol -= numCols;
                if (minCol < col) {
                    minCol = col;
                }
            }
            maxCol -= numCols;
            if (maxCol < col) {
                maxCol = col - 1;
            }
        }
    }
    
    public void deleteRows(int row, int numRows) {
        if(row < cells.size()){
            for (int i = 0; i < numRows && row <cells.size(); i++) {
                cells.removeElementAt(row);
            }
        }
        if (row <= maxRow) {
            if (row <= minRow) {
                minRow -= numRows;
                if (minRow < row) {
                    minRow = row;
                }
            }
            maxRow -= numRows;
            if (maxRow < row) {
                maxRow = row - 1;
            }
        }
    }
    
    public void resetIterator() {
        rangeStartRow = 0;
        rangeStartCol = 0;
        rangeEndRow = getMaxRows() - 1;
        rangeEndCol = getMaxColumns() - 1;
        
        iterRow = rangeStartRow;
        iterCol = rangeStartCol;
    }
    
    public void setRange(CellRange range) {
        rangeStartRow = range.firstRow;
        rangeStartCol = range.firstColumn;
        rangeEndRow = range.lastRow;
        rangeEndCol = range.lastColumn;
        
        iterRow = rangeStartRow;
        iterCol = rangeStartCol;
    }
    
    /**
     * Searches from the saved position row by row, skipping null rows and null cells within the
     * range, and reports the first hit through element 0 of each array. iterCol then moves past
     * the hit so the next call resumes after it; on false the arrays are untouched. With row 0
     * null and row 1 holding [null, X], the first call returns row 1, column 1.
     */
    public boolean nextCell(int[] outRow, int[] outCol, Object[] outCell) {
        Vector rowCells;
        Object cell = null;
        
        while (iterRow < cells.size() && iterRow <= rangeEndRow) {
            rowCells = getRow(iterRow);
            
            if (rowCells == null) {
                iterRow++;
                iterCol = rangeStartCol;
                continue;
            }
            
            while (iterCol < rowCells.size() && iterCol <= rangeEndCol) {
                cell = rowCells.get(iterCol);
                if (cell != null) {
                    break;
                } 
                iterCol++;
            }
            
            if (cell != null){
                break;
            }
            iterRow++;
            iterCol = rangeStartCol;
        }
        
        if(cell != null){
            outCell[0] = cell;
            outRow[0] = iterRow;
            outCol[0] = iterCol;
            iterCol++;
        }
        
        return(cell != null);
    }
    
    public String toAddress() {
        // Falls back to "A1" when no cell has been set since construction or clear.
        if (maxRow >= 0 && maxCol >= 0) {
            return ExcelUtils.toRangeAddress(minRow, minCol, maxRow, maxCol);
        }
        
        return "A1";
    }
    
    /**
     * Out-of-range indexes give null instead of throwing, so reads beyond the stored size look
     * empty.
     */
    private Vector getRow(int row) {
        return(row < cells.size() ? (Vector)cells.get(row) : null);
    }
    
    private Object getElement(Vector line, int pos) {
        return (pos < line.size() ? line.get(pos) : null);
    }
}
