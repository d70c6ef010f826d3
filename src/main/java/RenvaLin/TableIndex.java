package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads the table parts (xl/tables/tableN.xml) of one worksheet: each table's display name and the
 * range it covers, as "Sheet!A1:C9".
 */
final class TableIndex extends BaseXmlHandler {
    private final String sheetName;
    private final Hashtable<String, String> entries = new Hashtable<String, String>();

    public TableIndex(PackageContext context, Object lock, String sheetName, ArrayList<String> tablePaths) {
        super(context, lock);
        this.sheetName = sheetName;
        if (tablePaths != null) partPaths.addAll(tablePaths);
    }

    @Override
    public void startElement(String localName, boolean empty) {
        if (localName.equals("table")) {
            String name = attributes.getValue("displayName");
            if (StringUtil.isEmpty(name)) name = attributes.getValue("name");
            String ref = attributes.getValue("ref");
            if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(ref)) {
                entries.put(StringUtil.unescape(name), CellRefUtil.quoteSheetName(sheetName) + "!" + ref);
            }
        }
    }

    /** The tables of the sheet: name to range. */
    public Hashtable<String, String> getEntries() {
        return entries;
    }
}
