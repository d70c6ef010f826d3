package RenvaLin;

/**
 * The borders of the style sheet, addressed by their index (borderId). A border is a CellFormat: its four
 * sides, the raw xml of the other border elements in format, and diagonalDown/diagonalUp/outline in
 * strike/bold/italic.
 */
public class BorderTable extends StyleTable<CellFormat> {
    @Override
    protected boolean same(CellFormat a, CellFormat b) {
        return a.matches(b);
    }

    @Override
    protected void appendXml(StringBuffer sb, CellFormat item) {
        sb.append("<border");
        if (item.strike)
            sb.append(" diagonalDown=\"1\"");
        if (item.bold)
            sb.append(" diagonalUp=\"1\"");
        if (item.italic)
            sb.append(" outline=\"1\"");
        sb.append(">");
        sb.append(item.leftBorder.toXml("left")).append(item.rightBorder.toXml("right"));
        sb.append(item.topBorder.toXml("top")).append(item.bottomBorder.toXml("bottom"));
        if (item.format.indexOf("<diagonal") < 0)
            sb.append("<diagonal/>");
        sb.append(item.format);
        sb.append("</border>");
    }
}
