/*
 * Holds per-workbook state: workbook info, sheet names, a hidden and a read-only flag, and four
 * FillState slots that start out Empty.
 */
package RenvaLin;

class CellFormatState
{
    public CellFormatState()
    {
        this.dataValue = FillState.Empty;
        this.formatValue = FillState.Empty;
        this.labelValue = FillState.Empty;
        this.errorValue = FillState.Empty;
    }

    public WorkbookInfo workbookInfo;
    public String[] sheetNames;
    public boolean hidden;

    public FillState dataValue;
    public FillState formatValue;
    public FillState labelValue;
    public FillState errorValue;
    public boolean readOnly;

    /**
     * Resets only the four FillState slots to Empty; workbookInfo, sheetNames, hidden and readOnly
     * keep their current values.
     */
    public void resetValues()
    {
        this.dataValue = FillState.Empty;
        this.formatValue = FillState.Empty;
        this.labelValue = FillState.Empty;
        this.errorValue = FillState.Empty;
    }
}
