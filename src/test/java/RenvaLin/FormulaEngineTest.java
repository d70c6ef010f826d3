package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

public class FormulaEngineTest {

    /** Two sheets, "Sheet1" and "Data 2", whose cells hold the values put in. */
    private static class Book implements WorkbookContext {
        final Map<String, Object> cells = new HashMap<String, Object>();
        final String[] names = { "Sheet1", "Data 2" };

        public String getSheetName(int sheetIndex) {
            return sheetIndex >= 0 && sheetIndex < names.length ? names[sheetIndex] : null;
        }

        public int indexOfSheet(String sheetName) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(sheetName)) {
                    return i;
                }
            }
            return -1;
        }

        public Object getValue(int sheet, int row, int col) {
            return cells.get(sheet + ":" + row + ":" + col);
        }

        public int getLastRow(int sheet) {
            return 99;
        }

        public int getLastColumn(int sheet) {
            return 25;
        }

        public void setCellText(int sheet, int row, int col, String text) {
        }

        public void setCellType(int sheet, int row, int col, int type) {
        }
    }

    private final Book book = new Book();
    private final SpreadSheet sheet = new SpreadSheet(book);

    /** Value of the formula standing in cell C10 of Sheet1. */
    private Object eval(String formula) throws FormulaException {
        return new FormulaParser(sheet).parse(0, 9, 2, formula).evaluate(9, 2, 0);
    }

    @Test
    public void operatorPrecedence() throws FormulaException {
        assertEquals(7.0, eval("1+2*3"));
        assertEquals(9.0, eval("(1+2)*3"));
        assertEquals(3.0, eval("10-4-3"));          // left to right
        assertEquals(64.0, eval("2^3^2"));          // ^ also left to right, as in Excel
        assertEquals(4.0, eval("-2^2"));            // negation binds tighter than ^
        assertEquals(0.05, eval("10%/2"));
        assertEquals("33", eval("1+2&3"));          // & after +
        assertEquals(Boolean.TRUE, eval("1+1=2"));  // comparison last
        assertEquals(Boolean.TRUE, eval("\"abc\"=\"ABC\""));
        assertEquals("(1+2)*-A1", sheet.evaluateFormula("(1+2)*-A1", 0).getText(0, 0, 0));
    }

    @Test
    public void referencesAndRanges() throws FormulaException {
        book.cells.put("0:0:0", 1.0);   // A1
        book.cells.put("0:1:0", 2.0);   // A2
        book.cells.put("0:2:0", "x");   // A3
        book.cells.put("1:0:1", 5.0);   // 'Data 2'!B1
        assertEquals(3.0, eval("A1+A2"));
        assertEquals(6.0, eval("'Data 2'!B1+$A$1"));
        assertEquals(2.0, eval("COUNT(A1:A5)"));
        assertEquals(3.0, eval("COUNTA(A:A)"));
        assertEquals(5.0, eval("SUMPRODUCT(A1:A2,A1:A2)"));
        assertEquals(2.0, eval("COUNTIF(A1:A3,\">=1\")"));
        assertEquals(19.0, eval("ROW()+COLUMNS(A1:C1)*3"));  // C10 is in row 10

        // relative references keep their offset from the formula's cell
        FormulaValue f = sheet.evaluateFormula("A1+$A$1", 0);
        assertEquals("B2+$A$1", f.getText(1, 1, 0));
        assertEquals("'Data 2'!A1:B2", sheet.evaluateFormula("'Data 2'!A1:B2", 0).getText(0, 0, 0));

        // a formula cell is calculated when referred to
        sheet.setCellFormula(0, 4, 0, "A1*10");     // A5
        sheet.calculate(false);
        assertEquals(12.0, eval("A5+A2"));
    }

    @Test
    public void cellReferencesGivenToFunctionsAndFormulaCells() throws FormulaException {
        book.cells.put("0:0:0", 1.0);   // A1
        book.cells.put("0:2:0", "x");   // A3
        assertEquals(5.0, eval("ROW(A5)"));
        assertEquals(3.0, eval("COLUMN(C1)+ROWS(A1)+COLUMNS(A1)-2"));
        assertEquals(Boolean.TRUE, eval("ISREF(A5)"));
        assertEquals(Boolean.FALSE, eval("ISREF(5)"));
        assertEquals(1.0, eval("SUM(A1,A3)"));                           // text in a cell is left out
        assertSame(ErrorValues.VALUE_ERROR, eval("SUM(A1,\"x\")"));      // text given directly is not
        assertEquals(1.0, eval("SUM(A1:A500)"));                        // past the used cells, within the grid
        assertEquals(1.0, eval("IF(FALSE,,1)"));
        assertEquals(0.0, eval("IF(TRUE,,1)"));
        assertEquals(Boolean.FALSE, eval("IF(FALSE,1)"));
        assertEquals(2.0, eval("IF(Z99,1,2)"));                         // an empty condition is FALSE
        assertSame(ErrorValues.DIV_ZERO_ERROR, eval("IF(1/0,1,2)"));
        // a formula ending in one cell holds that cell's value; an empty cell gives 0
        sheet.setCellFormula(0, 4, 0, "INDEX(A1:A3,3)");   // A5
        sheet.setCellFormula(0, 5, 0, "Z99");              // A6
        sheet.calculate(false);
        assertEquals("x", eval("A5"));
        assertEquals(0.0, eval("A6"));
    }

    @Test
    public void errorValuesAndParseErrors() throws FormulaException {
        assertSame(ErrorValues.DIV_ZERO_ERROR, eval("1/0"));
        assertSame(ErrorValues.VALUE_ERROR, eval("\"a\"+1"));
        assertSame(ErrorValues.NUM_ERROR, eval("SQRTPI(-1)"));
        assertSame(ErrorValues.NA_ERROR, eval("#N/A*2"));                // errors pass through operators
        assertSame(ErrorValues.REF_ERROR, eval("Nowhere!A1"));           // unknown sheet
        assertEquals(Boolean.TRUE, eval("ISERROR(1/0)"));
        assertEquals(2.0, eval("ERROR.TYPE(1/0)"));
        assertEquals(Boolean.FALSE, eval("ISERR(NA())"));

        assertThrows(FormulaParseException.class, () -> eval("1+"));
        assertThrows(FormulaParseException.class, () -> eval("(1+2"));
        assertThrows(FormulaParseException.class, () -> eval("ABS(1,2)"));     // too many arguments
        assertThrows(FormulaParseException.class, () -> eval("{1,2;3}"));      // ragged array constant
        sheet.continueOnError = true;
        assertSame(FormulaValue.DEFAULT_VALUE, sheet.evaluateFormula("1 2", 0));
    }
}
