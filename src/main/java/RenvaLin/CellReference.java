package RenvaLin;

/**
 * A formula node for a reference to one cell (A1, $B$2, Sheet2!C3, R[1]C[-1]).
 * Its value is the value of the cell it points at, calculated first if that cell holds
 * a formula.
 */
class CellReference extends FormulaValue {
    private CellRefPart rowRef;
    private CellRefPart colRef;
    /** The sheet named in the reference, or -1 for the formula's own sheet. */
    private int sheetIndex;

    public CellReference(CellRefPart rowRef, CellRefPart colRef, int sheetIndex, SpreadSheet context) {
        super(context);
        this.rowRef = rowRef;
        this.colRef = colRef;
        this.sheetIndex = sheetIndex;
    }

    public CellRefPart getRowRef() {
        return rowRef;
    }

    public CellRefPart getColRef() {
        return colRef;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    @Override
    protected Object evaluateWith(int row, int col, int sheet, FormatCursor cursor) {
        int r = rowRef.resolve(row);
        int c = colRef.resolve(col);
        if (r < 0 || c < 0) {
            return ErrorValues.REF_ERROR;
        }
        int s = sheetIndex == -1 ? sheet : sheetIndex;
        SpreadSheet.Cell cell = context.getOrCreateCell(s, r, c, false);
        if (cell != null && cell.hasFormula()) {
            return cell.evaluate();
        }
        return context.context.getValue(s, r, c);
    }

    /** The cell as a one-cell range, for a function argument that takes a reference. */
    public Object toReference(int row, int col, int sheet) {
        int r = rowRef.resolve(row);
        int c = colRef.resolve(col);
        if (r < 0 || c < 0) {
            return ErrorValues.REF_ERROR;
        }
        return new RangeReference(new CellRange2(sheetIndex == -1 ? sheet : sheetIndex, r, c, r, c), context);
    }

    @Override
    public String getText(int row, int col, int sheet) {
        return formatRef(rowRef, colRef, row, col, sheetIndex, sheet, context);
    }

    /**
     * The text of a reference for a formula in cell (row, col): A1 form, or R1C1 form while
     * the spreadsheet is in read mode. The sheet name is written when sheetIndex is not -1.
     */
    public static String formatRef(CellRefPart rowPart, CellRefPart colPart, int row, int col,
            int sheetIndex, int currentSheet, SpreadSheet context) {
        StringBuffer sb = new StringBuffer();
        if (sheetIndex != -1) {
            String name = context.context.getSheetName(sheetIndex);
            if (name == null) {
                return ErrorValues.REF_ERROR.getErrorText();
            }
            if (!SpreadsheetUtils.isValidName(name)) {
                name = "'" + name.replace("'", "''") + "'";
            }
            sb.append(name).append('!');
        }
        if (context.inReadMode) {
            if (rowPart != CellRefPart.ANY) {
                sb.append('R').append(r1c1(rowPart));
            }
            if (colPart != CellRefPart.ANY) {
                sb.append('C').append(r1c1(colPart));
            }
            return sb.toString();
        }
        if (colPart != CellRefPart.ANY) {
            int c = colPart.resolve(col);
            if (c < 0) {
                return ErrorValues.REF_ERROR.getErrorText();
            }
            sb.append(colPart.isRelative() ? "" : "$").append(SpreadsheetUtils.indexToColumnLetters(c));
        }
        if (rowPart != CellRefPart.ANY) {
            int r = rowPart.resolve(row);
            if (r < 0) {
                return ErrorValues.REF_ERROR.getErrorText();
            }
            sb.append(rowPart.isRelative() ? "" : "$").append(r + 1);
        }
        return sb.toString();
    }

    private static String r1c1(CellRefPart part) {
        if (!part.isRelative()) {
            return String.valueOf(part.getValue() + 1);
        }
        return part.getValue() == 0 ? "" : "[" + part.getValue() + "]";
    }

    /**
     * Follows the spreadsheet's last row/column insertion or deletion for a formula in cell
     * (row, col) of sheet, as it was before the edit: the reference keeps pointing at the
     * same cell, and gives #REF! when that cell was deleted.
     */
    @Override
    public FormulaValue resolve(int row, int col, int sheet) {
        return shift(row, col, sheet, false);
    }

    /**
     * As resolve, for the end corner of a range: with expand, rows or columns inserted right
     * after the corner are taken into the range.
     */
    public FormulaValue adjustRef(int row, int col, int sheet, boolean expand) {
        return shift(row, col, sheet, expand);
    }

    private FormulaValue shift(int row, int col, int sheet, boolean expand) {
        RangeChange edit = context.getLastEdit();
        if (edit == null) {
            return this;
        }
        // change types: 1 = columns deleted, 2 = columns inserted, 3 = rows inserted, 4 = rows deleted
        int type = edit.getType();
        boolean columns = type == 1 || type == 2;
        boolean delete = type == 1 || type == 4;
        CellRefPart part = columns ? colRef : rowRef;
        if (part == CellRefPart.ANY) {
            return this;
        }
        int start = edit.getPosition();
        int count = edit.getCount();
        int base = columns ? col : row;
        int target = part.resolve(base);
        int newTarget = target;
        int newBase = base;
        if (edit.getSheet() == (sheetIndex == -1 ? sheet : sheetIndex)) {
            if (delete) {
                if (target >= start && target < start + count) {
                    return new ConstantExpression(ErrorValues.REF_ERROR, context);
                }
                if (target >= start + count) {
                    newTarget = target - count;
                }
            } else if (target >= start || (expand && target == start - 1)) {
                newTarget = target + count;
            }
        }
        if (edit.getSheet() == sheet) {
            if (delete && base >= start + count) {
                newBase = base - count;
            } else if (!delete && base >= start) {
                newBase = base + count;
            }
        }
        part.setValue(part.isRelative() ? newTarget - newBase : newTarget);
        return this;
    }

    /** Registers the formula cell as depending on the referenced cell. */
    @Override
    public void onEnter(SpreadSheet.Cell cell) {
        int r = rowRef.resolve(cell.row);
        int c = colRef.resolve(cell.col);
        if (r >= 0 && c >= 0) {
            int s = sheetIndex == -1 ? cell.sheet : sheetIndex;
            context.dependencies.add(cell, new CellRange2(s, r, c, r, c));
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return new CellReference(rowRef.copy(), colRef.copy(), sheetIndex, context);
    }
}
