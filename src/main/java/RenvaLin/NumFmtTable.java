package RenvaLin;

import java.util.Vector;

/**
 * The custom number formats of the style sheet (ids from 164 on); built-in ids are resolved through
 * StyleSheet's table of built-in codes.
 */
public class NumFmtTable {
    private Vector items = new Vector();

    public void add(NumFmt numFmt) {
        items.add(numFmt);
    }

    public int count() {
        return items.size();
    }

    /** The format code of a number format id ("" for General or an unknown id). */
    public String lookupNumFmt(String id) {
        for (int i = 0; i < items.size(); i++) {
            NumFmt n = (NumFmt) items.get(i);
            if (n.id.equals(id))
                return n.code;
        }
        String code = StyleSheet.getBuiltinFormatCode(id);
        return code == null ? "" : code;
    }

    /** The id of a format code: a built-in id, the id of an equal custom format, or a new custom id. */
    public int indexOrAdd(NumFmt numFmt) {
        String builtin = StyleSheet.getBuiltinFormatId(numFmt.code);
        if (builtin != null)
            return StringUtil.toInt(builtin, 0);
        int next = 164;
        for (int i = 0; i < items.size(); i++) {
            NumFmt n = (NumFmt) items.get(i);
            int id = StringUtil.toInt(n.id, 0);
            if (n.code.equals(numFmt.code))
                return id;
            if (id >= next)
                next = id + 1;
        }
        items.add(new NumFmt(String.valueOf(next), numFmt.code));
        return next;
    }

    public void reset() {
        items.clear();
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.size(); i++)
            sb.append(((NumFmt) items.get(i)).toXml());
        return sb.toString();
    }
}
