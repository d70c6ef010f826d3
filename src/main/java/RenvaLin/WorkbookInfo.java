package RenvaLin;

/**
 * What a workbook tells about itself as a whole: its file, whether its dates count from 1904, the
 * sheet shown first and whether it is protected from changes.
 */
class WorkbookInfo {
  public String fileName;
  public boolean date1904;
  public int activeSheet;
  public boolean protectedStructure;
}
