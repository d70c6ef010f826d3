package RenvaLin;

/**
 * The last change of rows or columns made to a spreadsheet, which references are adjusted to.
 * type: 1 columns removed, 2 columns inserted, 3 rows inserted, 4 rows removed (as SpreadSheet sets it);
 * position is the first column or row changed and count the number of them.
 */
public class RangeChange {
    private int sheet;
    private int type;
    private int position;
    private int count;

    public RangeChange(int sheet, int type, int position, int count) {
        this.sheet = sheet;
        this.type = type;
        this.position = position;
        this.count = count;
    }

    public int getSheet() {
        return sheet;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }
}
