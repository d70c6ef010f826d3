package RenvaLin;

/**
 * The whole format of a cell: its number format and text settings (CellStyle2) together with its borders,
 * font style and fill pattern (CellStyle). Either part may be absent (null) when the cell has no own
 * setting for it. getApplyFlags tells the style sheet which groups were set:
 * 0x4 number format, 0x8..0x40/0x1000/0x2000 font, 0x80/0x100/0x4000 fill, 0x200 border,
 * 0x1/0x2/0x400/0x800 alignment, 0x8000 protection.
 */
public class CellFormat2 {
    public static final CellFormat2 DEFAULT_FORMAT = new CellFormat2();

    private CellStyle2 numberFormat;
    private CellStyle style;

    public CellFormat2() {
        this(new CellStyle2(), new CellStyle());
    }

    public CellFormat2(CellStyle2 numberFormat, CellStyle style) {
        this.numberFormat = numberFormat;
        this.style = style;
    }

    public CellStyle2 getNumberFormat() {
        return numberFormat;
    }

    public CellStyle getStyle() {
        return style;
    }

    private CellStyle2 nf() {
        return numberFormat == null ? CellStyle2.DEFAULT : numberFormat;
    }

    private CellStyle st() {
        return style == null ? new CellStyle() : style;
    }

    private CellStyle2 nfw() {
        if (numberFormat == null)
            numberFormat = new CellStyle2();
        return numberFormat;
    }

    private CellStyle stw(int flag) {
        if (style == null)
            style = new CellStyle();
        style.dirtyFlags |= flag;
        return style;
    }

    public CellFormat2 copy() {
        return new CellFormat2(numberFormat == null ? null : numberFormat.copy(), style == null ? null : style.copy());
    }

    public boolean isSameAs(CellFormat2 other) {
        return other != null && nf().sameAs(other.nf()) && st().sameAs(other.st());
    }

    public int getApplyFlags() {
        int d = numberFormat == null ? 0 : numberFormat.dirtyFlags;
        int flags = d & (0x1 | 0x2 | 0x4 | 0x8 | 0x10 | 0x20 | 0x40 | 0x80 | 0x400 | 0x800 | 0x1000);
        if ((d & (0x100 | 0x4000)) != 0)
            flags |= 0x200;
        if ((d & 0x2000) != 0)
            flags |= 0x400;
        if (style != null)
            flags |= style.dirtyFlags;
        return flags;
    }

    /** The number format code; "" is General. */
    public String getFormatCode() {
        String code = nf().getNumberFormat();
        return code == null || code.equals("0") ? "" : code;
    }

    public void setFormatCode(String code) {
        nfw().setNumberFormat(code == null || code.length() == 0 ? "0" : code);
    }

    public String getFontName() { return nf().getFontName(); }
    public void setFontName(String name) { nfw().setFontName(name); }
    public double getFontSize() { return nf().getFontSize(); }
    public void setFontSize(double size) { nfw().setFontSize(size); }
    public String getFontColor() { return nf().getFontColor(); }
    public void setFontColor(String color) { nfw().setFontColor(color); }
    public int getFontStyle() { return st().fontStyle; }
    public void setFontStyle(int value) { stw(0x10).fontStyle = value; }
    public int getFontScript() { return st().fontScript; }
    public void setFontScript(int value) { stw(0x10).fontScript = value; }
    public int getUnderline() { return st().underline; }
    public void setUnderline(int value) { stw(0x10).underline = value; }

    public String getFgColor() { return nf().getFillColor(); }
    public void setFgColor(String color) { nfw().setFillColor(color); }
    public String getBgColor() { return st().bgColor; }
    public void setBgColor(String color) { stw(0x80).bgColor = color; }
    public String getFillPattern() { return st().fillPattern; }
    public void setFillPattern(String pattern) { stw(0x80).fillPattern = pattern; }

    public int getLeftBorderStyle() { return st().leftBorder; }
    public void setLeftBorderStyle(int value) { stw(0x200).leftBorder = value; }
    public String getLeftBorderColor() { return st().leftBorderColor; }
    public void setLeftBorderColor(String color) { stw(0x200).leftBorderColor = color; }
    public int getRightBorderStyle() { return st().rightBorder; }
    public void setRightBorderStyle(int value) { stw(0x200).rightBorder = value; }
    public String getRightBorderColor() { return st().rightBorderColor; }
    public void setRightBorderColor(String color) { stw(0x200).rightBorderColor = color; }
    public int getTopBorderStyle() { return st().topBorder; }
    public void setTopBorderStyle(int value) { stw(0x200).topBorder = value; }
    public String getTopBorderColor() { return st().topBorderColor; }
    public void setTopBorderColor(String color) { stw(0x200).topBorderColor = color; }
    public int getBottomBorderStyle() { return st().bottomBorder; }
    public void setBottomBorderStyle(int value) { stw(0x200).bottomBorder = value; }
    public String getBottomBorderColor() { return st().bottomBorderColor; }
    public void setBottomBorderColor(String color) { stw(0x200).bottomBorderColor = color; }

    public int getHorizontalAlign() { return nf().getHorizontal(); }
    public void setHorizontalAlign(int value) { nfw().setHorizontal(value); }
    public int getVerticalAlign() { return nf().getVertical(); }
    public void setVerticalAlign(int value) { nfw().setVertical(value); }
    public boolean isWrapText() { return nf().isWrapText(); }
    public void setWrapText(boolean value) { nfw().setWrapText(value); }
    public int getTextRotation() { return nf().getRotation(); }
    public void setTextRotation(int value) { nfw().setRotation(value); }

    public String getProtectionXml() { return st().protectionXml; }
    public void setProtectionXml(String xml) {
        stw(xml == null || xml.length() == 0 ? 0 : 0x8000).protectionXml = xml == null ? "" : xml;
    }
}
