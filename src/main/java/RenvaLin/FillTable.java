package RenvaLin;

/**
 * The fills of the style sheet, addressed by their index (fillId).
 */
public class FillTable extends StyleTable<FillInfo> {
    @Override
    protected boolean same(FillInfo a, FillInfo b) {
        return a.sameAs(b);
    }

    @Override
    protected void appendXml(StringBuffer sb, FillInfo item) {
        sb.append(item.toXml());
    }
}
