package RenvaLin;

import java.util.Vector;

/**
 * The table parts (xl/tables/tableN.xml) of a sheet: each kept as its xml, with the id, name and range
 * read from its &lt;table&gt; element and the relationship id it is written under.
 */
public class TableParts {

    private static class TablePart extends XmlHandler {
        String path;
        String xml;
        int id;
        String name = "";
        String ref = "";
        String relationId = "";

        protected void startElement(String uri, String localName, String qName, boolean isEmpty) {
            if (localName.equals("table")) {
                id = StringUtil.toInt(getAttribute("id"), 0);
                name = getAttribute("displayName");
                if (name.length() == 0)
                    name = getAttribute("name");
                ref = getAttribute("ref");
            }
        }
    }

    private Vector parts = new Vector();

    public void load(String path, ZipPackage.Entry entry) {
        TablePart part = new TablePart();
        part.path = path;
        part.xml = XmlHandler.decode(entry.data);
        part.parse(part.xml);
        parts.add(part);
    }

    private TablePart get(int index) {
        return (TablePart) parts.get(index);
    }

    public int getCount() {
        return parts.size();
    }

    public int getTableId(int index) {
        return get(index).id;
    }

    public String getName(int index) {
        return get(index).name;
    }

    public String getRef(int index) {
        return get(index).ref;
    }

    public String getRelationId(int index) {
        return get(index).relationId;
    }

    public void setRelationId(int index, String relationId) {
        get(index).relationId = relationId;
    }

    public String getXml(int index) {
        return get(index).xml;
    }

    public void clear() {
        parts.clear();
    }
}
