package RenvaLin;

import java.util.Hashtable;
import java.util.Locale;

/**
 * How an operation opens a workbook (ExcelFileExtensions.createOptions fills it from the operation's
 * input): the file or stream, the handle of a workbook kept open for the connection, the reading modes
 * and the header/orientation settings of its sheets.
 */
public class ExcelOptions {
    public String fileName = null;
    public Object stream = null;
    public boolean useStream = false;
    /** Handle of the workbook kept open by Workbooks under it; "" when the workbook is opened for one operation. */
    public String handle = "";
    public boolean closeFile = true;
    public String logFile = "";
    public boolean overwrite = false;
    public boolean readEmptyAsNull = false;
    public boolean readNullAsEmpty = false;
    public boolean ignoreCalcError = false;
    public boolean hasCrossSheetReferences = false;
    public Locale locale = Locale.US;
    /** A range that limits the tables of the sheets ("A1:F100"); "" for the used range. */
    public String dimension = "";
    public String[] nullValues = new String[0];
    /** "vertical" (columns are fields) or "horizontal" (rows are fields). */
    public String orientation = "vertical";
    public boolean hasHeaders = false;
    public Hashtable<String, Boolean> sheetHasHeaders = new Hashtable<String, Boolean>();
    public Hashtable<String, String> sheetOrientations = new Hashtable<String, String>();
    /** Rows scanned to detect column types; 0 for none, -1 for the column formats. */
    public int typeDetectionRows = -1;
}
