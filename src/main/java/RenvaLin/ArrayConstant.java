/*
 * Wraps a two-dimensional array of cell values as a formula operand. Evaluation hands the same
 * array to a RangeReference whatever the cell position, and getText renders it in brace form with
 * rows split by semicolons and cells by commas, so rows ["x","y"] and ["z"] give {"x","y";"z"}.
 */
package RenvaLin;

class ArrayConstant extends FormulaValue {   
    private Object[][] m_val;
   
    public ArrayConstant(Object[][] vals, SpreadSheet context) {
    	super(context);
        m_val = vals;
        super.context = context;
    }

    @Override
    protected Object evaluateWith(int col, int row, 
                                    int sheetIndex, FormatCursor fc) {
        return new RangeReference(m_val);
    }

    /**
     * Gets the text.
     */
    @Override
    public String getText(int col, int row, int currentSheet) {
        StringBuffer txt = new StringBuffer();
        txt.append("{");
        for (int i=0;i<m_val.length;i++) {
            if (i > 0)
                txt.append(";");
            Object[] cells = m_val[i];
            for (int j=0; j<cells.length;j++) { 
                if (j > 0)
                    txt.append(",");
                if (cells[j] instanceof String) {
                    txt.append("\"");
                    
					// Doubling each quote keeps a string such as a"b readable as one literal,
					// written as "a""b".
					String s = (String)cells[j];
					
					// Escape quotes for the string literal
					s = s.replaceAll("\"", "\"\"");
					
					txt.append(s);
                    txt.append("\"");
                } else {
                    txt.append(SpreadsheetUtils.toText(cells[j]));
                }
            }
        }
        txt.append("}");
        return txt.toString();
    }
    
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Each row array is copied, so changing a clone's rows leaves the original untouched; the
		// cell objects themselves are shared.
		Object[][] clonedm_val = new Object[m_val.length][];
		for (int i = 0; i < clonedm_val.length; i++) {
			clonedm_val[i] = new Object[m_val[i].length];
			System.arraycopy(m_val[i], 0, clonedm_val[i], 0, m_val[i].length);
		}
		return new ArrayConstant(clonedm_val, context);
	}
}
