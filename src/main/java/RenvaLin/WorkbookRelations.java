/*
 * Reads the workbook's relationships part, maps each Relationship Id, upper-cased, to its Target,
 * and resolves ids to package paths.
 */
package RenvaLin;

import java.util.Hashtable;

class WorkbookRelations extends XmlPartReader
{
    private Hashtable relationships;
    
    public WorkbookRelations(final SheetSource source, final Object lockProvider) {
        super(source, lockProvider);
        this.parser.open("xl/_rels/workbook.xml.rels");
        this.relationships = new Hashtable();
    }
    
    @Override
    public void startElement(final String name, final boolean closed) {
        if (name.equals("Relationship")) {
            // Upper-casing here and in getTarget makes lookups ignore case.
            this.relationships.put(this.attributes.getValue("Id").toUpperCase(), this.attributes.getValue("Target"));
        }
    }
    
    public String getTarget(final String refId) {
        if (this.relationships.containsKey(refId.toUpperCase())) {
            final String target = (String)this.relationships.get(refId.toUpperCase());
            // A leading slash marks a package-root path and is dropped; other targets are relative
            // to xl, so "worksheets/sheet1.xml" becomes "xl/worksheets/sheet1.xml", and unknown
            // ids throw code 553.
            if (target.startsWith("/")) {
                return target.substring(1);
            }
            return "xl/" + target;
        }
        else {
            throw new ExcelException(553, "Cannot find the target in workbook.xml.rels: " + refId + ".");
        }
    }
}
