package RenvaLin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The ranges each formula cell refers to, so that the cells depending on a changed cell can be found.
 */
public class DependencyIndex {
    private Hashtable references = new Hashtable();

    /** Records that the formula of cell refers to range. */
    public void add(SpreadSheet.Cell cell, CellRange2 range) {
        Vector ranges = (Vector) references.get(cell);
        if (ranges == null) {
            ranges = new Vector();
            references.put(cell, ranges);
        }
        if (!ranges.contains(range))
            ranges.add(range);
    }

    public void remove(SpreadSheet.Cell cell) {
        references.remove(cell);
    }

    public void clear() {
        references.clear();
    }

    /** The formula cells and the ranges they refer to. */
    public Hashtable getReferences() {
        return references;
    }

    /** The formula cells whose referenced ranges contain the cell, or null when there are none. */
    public List getDependents(int sheet, int row, int col) {
        Vector found = null;
        for (Enumeration e = references.keys(); e.hasMoreElements();) {
            SpreadSheet.Cell cell = (SpreadSheet.Cell) e.nextElement();
            Vector ranges = (Vector) references.get(cell);
            for (int i = 0; i < ranges.size(); i++) {
                CellRange2 r = (CellRange2) ranges.get(i);
                if (r.getSheet() == sheet && row >= r.getFirstRow() && row <= r.getLastRow()
                        && col >= r.getFirstColumn() && col <= r.getLastColumn()) {
                    if (found == null)
                        found = new Vector();
                    found.add(cell);
                    break;
                }
            }
        }
        return found;
    }
}
