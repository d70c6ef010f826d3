/*
 * Reads relationship entries from an XML part and answers lookups on them. startElement stores the
 * Id, Type and Target attributes of each Relationship element in three parallel vectors, so one
 * index names one entry in all three. add appends the same way, and clear empties all three
 * together. Lookups by id compare case-insensitively and throw ExcelException 501 for an empty id
 * or no match, while type lookups turn each Type URI into a small code through typeOf and compare
 * codes.
 */
package RenvaLin;

import java.util.Vector;

class Relationships extends XmlHandler {
    /**
     * ids, types and targets must stay the same length; every writer shown here appends to or
     * clears all three together.
     */
    private Vector ids = null;
    private Vector types = null;
    private Vector targets = null;

    public Relationships() {
        this.ids = new Vector();
        this.types = new Vector();
        this.targets = new Vector();
    }

    public void clear() {
        this.ids.clear();
        this.types.clear();
        this.targets.clear();
    }

    public void add(String id, String type, String target) {
        this.ids.add(id);
        this.types.add(type);
        this.targets.add(target);
    }

    public String getTargetById(String id) {
        // Returns the target of the first entry whose id matches ignoring case, e.g. "RID3" finds
        // an entry stored as "rId3".
        if (StringUtil.isEmpty(id)) {
            throw new ExcelException(501, "The sheet relationship Id is null or empty.");
        } else {
            for(int index = 0; index < this.ids.size(); ++index) {
                if (id.equalsIgnoreCase((String)this.ids.get(index))) {
                    return (String)this.targets.get(index);
                }
            }

            throw new ExcelException(501, "Target of relationship cannot be found: " + id + ".");
        }
    }

    public String getTypeById(String id) {
        // Same search as getTargetById, but returns the type URI; a miss gives the same
        // target-not-found message.
        if (StringUtil.isEmpty(id)) {
            throw new ExcelException(501, "The sheet relationship Id is null or empty.");
        } else {
            for(int index = 0; index < this.ids.size(); ++index) {
                if (id.equalsIgnoreCase((String)this.ids.get(index))) {
                    return (String)this.types.get(index);
                }
            }

            throw new ExcelException(501, "Target of relationship cannot be found: " + id + ".");
        }
    }

    public String getTargetByType(int type) {
        // Returns the first matching target, or an empty string when no entry has that code;
        // getTargetsByType returns all matches in order.
        for(int index = 0; index < this.types.size(); ++index) {
            if (type == this.typeOf((String)this.types.get(index))) {
                return (String)this.targets.get(index);
            }
        }

        return "";
    }

    public Vector getTargetsByType(int type) {
        Vector found = new Vector();

        for(int index = 0; index < this.types.size(); ++index) {
            if (type == this.typeOf((String)this.types.get(index))) {
                found.add(this.targets.get(index));
            }
        }

        return found;
    }

    public String getIdAt(int index) {
        // An index outside 0 to size()-1 makes Vector.get throw.
        return (String)this.ids.get(index);
    }

    public int size() {
        return this.ids.size();
    }

    public String getTargetAt(int index, int type) {
        // Returns null when the entry at index has a different type code.
        return this.typeOf((String)this.types.get(index)) == type ? (String)this.targets.get(index) : null;
    }

    private int typeOf(String type) {
        // URIs are matched exactly, case included; any URI not listed maps to 11, so asking for 11
        // returns every unrecognised type.
        if (type.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments")) {
            return 4;
        } else if (type.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/table")) {
            return 5;
        } else if (type.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings")) {
            return 3;
        } else if (type.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles")) {
            return 1;
        } else if (type.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme")) {
            return 2;
        } else if (type.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/vmlDrawing")) {
            return 6;
        } else if (type.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/printerSettings")) {
            return 7;
        } else if (type.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/drawing")) {
            return 8;
        } else if (type.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart")) {
            return 9;
        } else if (type.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image")) {
            return 10;
        } else if (type.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable")) {
            return 12;
        } else {
            return type.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheDefinition") ? 13 : 11;
        }
    }

    @Override
    protected void startElement(String namespace, String localName, String qualifiedName, boolean selfClosing) {
        // Any other element is ignored.
        if (localName.equals("Relationship")) {
            this.ids.add(this.getAttribute("Id"));
            this.types.add(this.getAttribute("Type"));
            this.targets.add(this.getAttribute("Target"));
        }

    }

    @Override
    protected void endElement(String namespace, String localName, String qualifiedName, boolean selfClosing) {
    }
}
