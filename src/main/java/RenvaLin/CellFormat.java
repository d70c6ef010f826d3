/*
 * Holds one cell's style, made of four border styles, a format string and bold, italic and strike
 * flags, and tells whether two styles are identical.
 */
package RenvaLin;

class CellFormat
{
    public BorderStyle leftBorder;
    public BorderStyle rightBorder;
    public BorderStyle topBorder;
    public BorderStyle bottomBorder;
    public String format;
    public boolean bold;
    public boolean italic;
    public boolean strike;
    
    public CellFormat() {
        this.leftBorder = null;
        this.rightBorder = null;
        this.topBorder = null;
        this.bottomBorder = null;
        this.format = "";
        this.bold = false;
        this.italic = false;
        this.strike = false;
        // Each side gets its own BorderStyle, so matches can call sameAs on every border without
        // null checks.
        this.leftBorder = new BorderStyle();
        this.rightBorder = new BorderStyle();
        this.topBorder = new BorderStyle();
        this.bottomBorder = new BorderStyle();
    }
    
    public boolean matches(final CellFormat other) {
        // Returns false for a null argument; otherwise every border, the format text and all three
        // flags must agree.
        return other != null && this.leftBorder.sameAs(other.leftBorder) && this.rightBorder.sameAs(other.rightBorder) && this.topBorder.sameAs(other.topBorder) && this.bottomBorder.sameAs(other.bottomBorder) && this.format.equals(other.format) && this.bold == other.bold && this.strike == other.strike && this.italic == other.italic;
    }
}
