package RenvaLin;

/**
 * A pivot table of a sheet: its part (xl/pivotTables/...) and the relationships of that part, both kept
 * as they were read.
 */
public class PivotTable {

    /** A part kept as its xml text. */
    public static class RawPart extends XmlHandler {
        private String xml = "";

        public void load(ZipPackage.Entry entry) {
            xml = decode(entry.data);
        }

        public String toXml() {
            return xml;
        }

        public void clear() {
            xml = "";
        }
    }

    public RawPart content = new RawPart();
    public RawPart rels = new RawPart();
    private String fileName = "";
    private String relsFileName = "";

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRelsFileName() {
        return relsFileName;
    }

    public void setRelsFileName(String relsFileName) {
        this.relsFileName = relsFileName;
    }

    public void clear() {
        content.clear();
        rels.clear();
        fileName = "";
        relsFileName = "";
    }
}
