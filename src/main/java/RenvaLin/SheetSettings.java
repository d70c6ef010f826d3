package RenvaLin;

import java.util.Locale;

/**
 * The settings of a SheetReader: the file or stream of the workbook and how its values are read.
 */
class SheetSettings {
    public String fileName;
    public boolean isStream;
    public Object stream;
    public String logFile;
    /** Keep the file when the workbook is saved (otherwise it may be replaced). */
    public boolean keepFile;
    public boolean loadAllSheets;
    public boolean calcOnLoad;
    public boolean ignoreCalculationErrors;
    public boolean emptyAsNull;
    public boolean nullAsEmpty;
    public String[] nullValues;
    /** -1: values take the type of the cell's style; otherwise the type of the value. */
    public int formatMode;
    public Locale numberFormat = Locale.US;
}
