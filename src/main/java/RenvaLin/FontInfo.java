package RenvaLin;

/**
 * A font of the style sheet (&lt;font&gt;), with the values as written in styles.xml.
 */
public class FontInfo {
    public String name = "";
    public String size = "";
    public String bold = "";
    public String italic = "";
    public String strike = "";
    public String underline = "";
    public String vertAlign = "";
    public String color = "auto=;indexed=;rgb=;tint=;theme=";
    public String extraXml = "";

    public boolean sameAs(FontInfo other) {
        if (other == null)
            return false;
        double[] a = { 0 };
        double[] b = { 0 };
        boolean sameSize = size.equals(other.size)
            || (ExcelUtils.tryParseDouble(size, a) && ExcelUtils.tryParseDouble(other.size, b) && a[0] == b[0]);
        return sameSize && name.equals(other.name) && flag(bold) == flag(other.bold) && flag(italic) == flag(other.italic)
            && flag(strike) == flag(other.strike) && underlineOf(underline).equals(underlineOf(other.underline))
            && vertAlign.equals(other.vertAlign) && color.equals(other.color) && extraXml.equals(other.extraXml);
    }

    private static boolean flag(String value) {
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    private static String underlineOf(String value) {
        return value.equals("") ? "none" : value;
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer("<font>");
        if (flag(bold))
            sb.append("<b/>");
        if (flag(italic))
            sb.append("<i/>");
        if (flag(strike))
            sb.append("<strike/>");
        if (!underlineOf(underline).equals("none"))
            sb.append(underline.equals("single") ? "<u/>" : "<u val=\"" + underline + "\"/>");
        if (vertAlign.length() > 0)
            sb.append("<vertAlign val=\"").append(vertAlign).append("\"/>");
        if (size.length() > 0)
            sb.append("<sz val=\"").append(size).append("\"/>");
        sb.append(ExcelUtils.toXmlElement("color", color));
        if (name.length() > 0)
            sb.append("<name val=\"").append(name).append("\"/>");
        sb.append(extraXml);
        sb.append("</font>");
        return sb.toString();
    }
}
