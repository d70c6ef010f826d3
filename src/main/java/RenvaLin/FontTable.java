package RenvaLin;

/**
 * The fonts of the style sheet, addressed by their index (fontId).
 */
public class FontTable extends StyleTable<FontInfo> {
    @Override
    protected boolean same(FontInfo a, FontInfo b) {
        return a.sameAs(b);
    }

    @Override
    protected void appendXml(StringBuffer sb, FontInfo item) {
        sb.append(item.toXml());
    }
}
