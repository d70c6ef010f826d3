package RenvaLin;

import java.util.Vector;

/**
 * The fills of the style sheet, addressed by their index (fillId).
 */
public class FillTable {
    private Vector items = new Vector();

    public void add(FillInfo fill) {
        items.add(fill);
    }

    public int count() {
        return items.size();
    }

    public FillInfo get(int index) {
        return (FillInfo) items.get(index);
    }

    /** Index of an equal fill, which is added when there is none. */
    public int indexOrAdd(FillInfo fill) {
        for (int i = 0; i < items.size(); i++) {
            if (get(i).sameAs(fill))
                return i;
        }
        items.add(fill);
        return items.size() - 1;
    }

    public void reset() {
        items.clear();
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.size(); i++)
            sb.append(get(i).toXml());
        return sb.toString();
    }
}
