package RenvaLin;

/**
 * How WorkbookReader.openSheet reads a sheet: the rows to skip at its start, the dimension to
 * take instead of the sheet's own ("A1:D20"), and the value flags.
 */
class ReadOptions {
    public int skipTop = 0;
    public String dimension;
    public Settings flags = new Settings();
}
