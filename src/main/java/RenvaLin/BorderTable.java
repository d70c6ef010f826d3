package RenvaLin;

import java.util.Vector;

/**
 * The borders of the style sheet, addressed by their index (borderId). A border is a CellFormat: its four
 * sides, the raw xml of the other border elements in format, and diagonalDown/diagonalUp/outline in
 * strike/bold/italic.
 */
public class BorderTable {
    private Vector items = new Vector();

    public void add(CellFormat border) {
        items.add(border);
    }

    public int count() {
        return items.size();
    }

    public CellFormat get(int index) {
        return (CellFormat) items.get(index);
    }

    public int indexOrAdd(CellFormat border) {
        for (int i = 0; i < items.size(); i++) {
            if (get(i).matches(border))
                return i;
        }
        items.add(border);
        return items.size() - 1;
    }

    public void reset() {
        items.clear();
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            CellFormat b = get(i);
            sb.append("<border");
            if (b.strike)
                sb.append(" diagonalDown=\"1\"");
            if (b.bold)
                sb.append(" diagonalUp=\"1\"");
            if (b.italic)
                sb.append(" outline=\"1\"");
            sb.append(">");
            sb.append(b.leftBorder.toXml("left")).append(b.rightBorder.toXml("right"));
            sb.append(b.topBorder.toXml("top")).append(b.bottomBorder.toXml("bottom"));
            if (b.format.indexOf("<diagonal") < 0)
                sb.append("<diagonal/>");
            sb.append(b.format);
            sb.append("</border>");
        }
        return sb.toString();
    }
}
