/*
 * Reports sheet record events to the inherited writer while a sheet state is attached and not
 * cancelled; isActive holds only while a state is set and not finished.
 */
package RenvaLin;

class CloudSheetWriter extends BaseSheetWriter implements SheetListener2 {
    private SheetState sheetState;

    public CloudSheetWriter(WriterContext context) {
        super(context);
    }

    public void setSheetState(SheetState state) {
        this.sheetState = state;
    }

    @Override
    protected boolean isActive() {
        return sheetState != null && !sheetState.isFinished();
    }

    @Override
    public void onRecordAdded(String sheetName, String tableName, String sheetType, int rowIndex,
                              String recordId, long nextOffset, String status) {
        if (this.writer != null && !sheetState.cancelled) {
            // Row 1 is flagged true here; a skipped record always reports true with offset 0.
            this.writer.reportRecord(sheetName, rowIndex == 1, nextOffset, "", "");
        }
    }

    @Override
    public void onRecordSkipped(String sheetName, String tableName, String sheetType, int rowIndex) {
        if (this.writer != null && !sheetState.cancelled) {
            this.writer.reportRecord(sheetName, true, 0L, "", "");
        }
    }
}
