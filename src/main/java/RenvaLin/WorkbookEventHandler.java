package RenvaLin;

/**
 * Receives the events of a workbook's calculation.
 */
interface WorkbookEventHandler {
    void onFormulaError(int error, String info);

    void onCustomFunction(String functionName, String location, String[] args);
}
