package RenvaLin;

/**
 * Cell-by-cell access to the sheets of a workbook: open it, select a sheet and a cell, read and
 * write the cell.
 */
interface SheetAccess {
    void openWorkbook() throws ProviderException;

    void closeWorkbook();

    void setCalcOnLoad(boolean calcOnLoad) throws ProviderException;

    void loadRange(String rangeAddress) throws ProviderException;

    void selectSheet(String sheet) throws ProviderException;

    void selectSheetOrThrow(String sheetName) throws ProviderException;

    SheetInfo[] getSheetInfos();

    String getNamedRange(String name);

    String getRefDimension();

    String getStringValue(String type);

    String getFormattedValue();

    String getFormatType();

    void setColumn(int column);

    void setRow(int row);

    void setString(String value) throws ProviderException;

    void setFormat(String format) throws ProviderException;

    void setText(String text) throws ProviderException;

    void setCellFormula(String value) throws ProviderException;

    void recalculate();

    void setBounds(int width, int height) throws ProviderException;

    void setMargin(int top, int bottom) throws ProviderException;

    void setPadding(int left, int right) throws ProviderException;

    void setOffset(int left, int top) throws ProviderException;
}
