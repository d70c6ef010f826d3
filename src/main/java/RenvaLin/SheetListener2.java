package RenvaLin;

/** Hears the records a sheet writer adds (with the offset after them) or skips. */
interface SheetListener2 {
  void onRecordAdded(String sheetName, String tableName, String sheetType, int rowIndex, String recordId, long nextOffset, String status);

  void onRecordSkipped(String sheetName, String tableName, String sheetType, int rowIndex);
}
