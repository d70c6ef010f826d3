package RenvaLin;

/**
 * The cell formats (cellXfs) of the style sheet; the index of a format is the s attribute of a cell.
 */
public class CellXfTable extends StyleTable<CellFormat3> {
    @Override
    protected boolean same(CellFormat3 a, CellFormat3 b) {
        return a.isSameAs(b);
    }

    @Override
    protected void appendXml(StringBuffer sb, CellFormat3 item) {
        item.writeXml(sb);
    }
}
