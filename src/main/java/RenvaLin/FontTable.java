package RenvaLin;

import java.util.Vector;

/**
 * The fonts of the style sheet, addressed by their index (fontId).
 */
public class FontTable {
    private Vector items = new Vector();

    public void add(FontInfo font) {
        items.add(font);
    }

    public int count() {
        return items.size();
    }

    public FontInfo get(int index) {
        return (FontInfo) items.get(index);
    }

    /** Index of an equal font, which is added when there is none. */
    public int indexOrAdd(FontInfo font) {
        for (int i = 0; i < items.size(); i++) {
            if (get(i).sameAs(font))
                return i;
        }
        items.add(font);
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
