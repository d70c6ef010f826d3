package RenvaLin;

/** Where a sheet writer reports each record it writes or skips: the sheet, whether it starts the sheet, the next offset, a status and a message. */
public interface WriterContext {
  void reportRecord(String sheetName, boolean first, long nextOffset, String status, String message);
}
