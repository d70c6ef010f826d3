package RenvaLin;

/**
 * A row read from a sheet: its 0-based index in the sheet.
 */
public class RowInfo {
    public int index;

    public RowInfo(int index) {
        this.index = index;
    }
}
