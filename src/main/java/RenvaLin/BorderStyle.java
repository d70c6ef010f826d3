package RenvaLin;

/**
 * One side of a cell border: the line style name ("thin", "double"...; "" for none) and the color
 * ("auto=;indexed=;rgb=;tint=;theme=").
 */
public class BorderStyle {
    public String style = "";
    public String color = "auto=;indexed=;rgb=;tint=;theme=";

    public boolean sameAs(BorderStyle other) {
        return other != null && normalize(style).equals(normalize(other.style)) && color.equals(other.color);
    }

    private static String normalize(String s) {
        return s == null || s.equals("none") ? "" : s;
    }

    /** The side element, e.g. &lt;left style="thin"&gt;&lt;color rgb="FF000000"/&gt;&lt;/left&gt;. */
    public String toXml(String side) {
        String s = normalize(style);
        if (s.length() == 0)
            return "<" + side + "/>";
        return "<" + side + " style=\"" + s + "\">" + ExcelUtils.toXmlElement("color", color) + "</" + side + ">";
    }
}
