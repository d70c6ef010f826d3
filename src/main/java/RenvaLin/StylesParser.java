/*
 * Reads xl/styles.xml from a spreadsheet package. It keys the custom number format codes from
 * numFmts by id, and stores the numFmtId of each cellXfs xf in document order, so a style index is
 * a position in that list. section records which list is open, and the getters map a style index
 * to a format.
 */
package RenvaLin;

import java.util.Hashtable;
import java.util.Vector;

final class StylesParser extends BaseXmlHandler {
    private Hashtable formatCodes;
    private Vector styleNumFmtIds;
    private int section = 0; // 1 = numFmts, 2 = cellXfs

    public StylesParser(PackageContext env, Object lockTarget) {
        super(env, lockTarget);
        this.partPaths.add("xl/styles.xml");

        this.formatCodes = new Hashtable();
        this.styleNumFmtIds = new Vector();
    }

    @Override
    public void startElement(String name, boolean empty) {
        if (name.equals("cellXfs")) {
            section = 2;
        } else if (name.equals("numFmts")) {
            section = 1;
        } else if (section == 1 && name.equals("numFmt")) {
            formatCodes.put(attributes.getValue("numFmtId"), StringUtil.unescape(attributes.getValue("formatCode")));
        } else if (section == 2 && name.equals("xf")) {
            styleNumFmtIds.addElement(attributes.getValue("numFmtId"));
        }
    }

    @Override
    public void endElement(String name, boolean empty) {
        if (name.equals("cellXfs")) {
            section = 0;
        } else if (name.equals("numFmts")) {
            section = 0;
        }
    }

    public String getFormatCode(int styleIndex) {
        // Custom codes take precedence over NumberFormatTable, and a style without a numFmtId
        // gives null. An index past the end of the list makes Vector.get throw.
        String fmtId = (String) styleNumFmtIds.get(styleIndex);
        if (StringUtil.isEmpty(fmtId))
            return null;
        else if (formatCodes.containsKey(fmtId))
            return (String) formatCodes.get(fmtId);

        return NumberFormatTable.getFormatCode(fmtId);
    }

    public int getNumFmtId(int styleIndex) {
        String fmtId = (String) styleNumFmtIds.get(styleIndex);
        // A style without a numFmtId gives 12; otherwise the type comes from NumberFormatTable.
        if (StringUtil.isEmpty(fmtId))
            return 12;

        return NumberFormatTable.getFormatType(fmtId);
    }
}
