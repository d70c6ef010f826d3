package RenvaLin;

/**
 * A fill of the style sheet (&lt;fill&gt;): a pattern fill with its colors, or a gradient kept as xml.
 */
public class FillInfo {
    public String patternType = "";
    public String fgColor = "auto=;indexed=;rgb=;tint=;theme=";
    public String bgColor = "auto=;indexed=;rgb=;tint=;theme=";
    public String gradientXml = "";

    public boolean sameAs(FillInfo other) {
        return other != null && pattern(patternType).equals(pattern(other.patternType)) && fgColor.equals(other.fgColor)
            && bgColor.equals(other.bgColor) && gradientXml.equals(other.gradientXml);
    }

    private static String pattern(String p) {
        return p.equals("") ? "none" : p;
    }

    public String toXml() {
        if (gradientXml.length() > 0)
            return "<fill>" + gradientXml + "</fill>";
        String fg = ExcelUtils.toXmlElement("fgColor", fgColor);
        String bg = ExcelUtils.toXmlElement("bgColor", bgColor);
        StringBuffer sb = new StringBuffer("<fill><patternFill patternType=\"").append(pattern(patternType)).append("\"");
        if (fg.length() + bg.length() == 0)
            sb.append("/>");
        else
            sb.append(">").append(fg).append(bg).append("</patternFill>");
        return sb.append("</fill>").toString();
    }
}
