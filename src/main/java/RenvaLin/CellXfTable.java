package RenvaLin;

import java.util.Vector;

/**
 * The cell formats (cellXfs) of the style sheet; the index of a format is the s attribute of a cell.
 */
public class CellXfTable {
    private Vector items = new Vector();

    public void add(CellFormat3 xf) {
        items.add(xf);
    }

    public int count() {
        return items.size();
    }

    public CellFormat3 get(int index) {
        return (CellFormat3) items.get(index);
    }

    public int indexOrAdd(CellFormat3 xf) {
        for (int i = 0; i < items.size(); i++) {
            if (get(i).isSameAs(xf))
                return i;
        }
        items.add(xf);
        return items.size() - 1;
    }

    public void reset() {
        items.clear();
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.size(); i++)
            get(i).writeXml(sb);
        return sb.toString();
    }
}
