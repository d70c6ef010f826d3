package RenvaLin;

/**
 * A number format of the style sheet: its id and format code (as written in styles.xml).
 */
public class NumFmt {
    public String id;
    public String code;

    public NumFmt(String id, String code) {
        this.id = id == null ? "" : id;
        this.code = code == null ? "" : code;
    }

    public String toXml() {
        return "<numFmt numFmtId=\"" + id + "\" formatCode=\"" + code + "\"/>";
    }
}
