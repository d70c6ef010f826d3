package RenvaLin;

/**
 * The parts of a cell format that CellStyle2 does not hold: borders, font style, script and underline,
 * the pattern fill and the protection. dirtyFlags tells which groups were set (bits as in
 * CellFormat2.getApplyFlags).
 */
public class CellStyle {
    public static final String NO_COLOR = "auto=;indexed=;rgb=;tint=;theme=";

    public int leftBorder = 0;
    public int rightBorder = 0;
    public int topBorder = 0;
    public int bottomBorder = 0;
    public String leftBorderColor = NO_COLOR;
    public String rightBorderColor = NO_COLOR;
    public String topBorderColor = NO_COLOR;
    public String bottomBorderColor = NO_COLOR;
    public int fontStyle = 0;
    public int fontScript = 0;
    public int underline = 0;
    public String bgColor = NO_COLOR;
    public String fillPattern = "none";
    public String protectionXml = "";
    public int dirtyFlags = 0;

    public CellStyle copy() {
        CellStyle s = new CellStyle();
        s.leftBorder = leftBorder;
        s.rightBorder = rightBorder;
        s.topBorder = topBorder;
        s.bottomBorder = bottomBorder;
        s.leftBorderColor = leftBorderColor;
        s.rightBorderColor = rightBorderColor;
        s.topBorderColor = topBorderColor;
        s.bottomBorderColor = bottomBorderColor;
        s.fontStyle = fontStyle;
        s.fontScript = fontScript;
        s.underline = underline;
        s.bgColor = bgColor;
        s.fillPattern = fillPattern;
        s.protectionXml = protectionXml;
        s.dirtyFlags = dirtyFlags;
        return s;
    }

    public boolean sameAs(CellStyle o) {
        return o != null && leftBorder == o.leftBorder && rightBorder == o.rightBorder && topBorder == o.topBorder
            && bottomBorder == o.bottomBorder && leftBorderColor.equals(o.leftBorderColor)
            && rightBorderColor.equals(o.rightBorderColor) && topBorderColor.equals(o.topBorderColor)
            && bottomBorderColor.equals(o.bottomBorderColor) && fontStyle == o.fontStyle && fontScript == o.fontScript
            && underline == o.underline && bgColor.equals(o.bgColor) && fillPattern.equals(o.fillPattern)
            && protectionXml.equals(o.protectionXml);
    }
}
