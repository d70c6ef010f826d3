/*
 * Holds one cell's formatting values (alignment, number format, font, fill, border, indent, wrap,
 * rotation and a formula string) and records in a bitmask which of them were set. Each setter
 * stores its value and ORs its own bit into the public dirtyFlags. copy() and clone() build a
 * separate instance with the same values and flags, while sameAs() compares values and ignores the
 * flags.
 */
package RenvaLin;

public class CellStyle2 
{
	/**
	 * Setters change an instance in place, so changing this shared instance changes it for every
	 * holder of the reference; copy() gives an instance that can be changed on its own.
	 */
	public static final CellStyle2 DEFAULT = new CellStyle2();
	
	private int horizontal = 0;
	private int vertical   = 0;
	
	private String numberFormat = "0";
	
	private int fontFamily = 0;
	private String fontName = "Calibri";
	private double   fontSize = 11f;
	/**
	 * Colors are kept as one string of key=value pairs separated by semicolons; the default lists
	 * the keys auto, indexed, rgb, tint and theme, each with an empty value.
	 */
	private String fontColor = "auto=;indexed=;rgb=;tint=;theme=";
	
	private int    fontScheme = 0;
	private String fillColor = "auto=;indexed=;rgb=;tint=;theme=";
	private String borderColor = "auto=;indexed=;rgb=;tint=;theme=";
	private String borderStyle = "none";
	private int indent = 0;
	private boolean wrapText = false;
	private int rotation = 0;
	
	private String formula = "";

	/**
	 * Bits set by the setters: horizontal 0x1, vertical 0x2, numberFormat 0x4, fontFamily 0x8,
	 * fontName 0x10, fontSize 0x20, fontScheme 0x40, fillColor 0x80, borderColor 0x100, indent
	 * 0x400, wrapText 0x800, fontColor 0x1000, rotation 0x2000, borderStyle 0x4000, formula
	 * 0x8000. No method here clears a bit, so setFontSize(11) on a fresh style still leaves 0x20
	 * set even though 11 is the default.
	 */
	public int dirtyFlags = 0;
	
	public CellStyle2()
	{
		
	}
	
	/**
	 * Copies field by field, including dirtyFlags; strings are shared by reference, and because
	 * String is immutable a later setter on either instance leaves the other unchanged.
	 */
	public CellStyle2 copy()
	{
		CellStyle2 style = new CellStyle2();
		
		style.horizontal   = horizontal;
		style.vertical     = vertical;
		 
		style.numberFormat = numberFormat;
		
		style.fontFamily = fontFamily;
		style.fontName = fontName;
		style.fontSize = fontSize;
		style.fontColor = fontColor;
		
		style.fontScheme = fontScheme;
		style.fillColor = fillColor;
		style.borderColor = borderColor;
		style.borderStyle = borderStyle;
		
		style.indent = indent;
		style.wrapText = wrapText;
		
		style.dirtyFlags = dirtyFlags;
		style.rotation = rotation;
		
		style.formula = formula;
		
		return style;
	}
	
	/**
	 * Delegates to copy(), so it never reaches Object.clone and never throws the declared
	 * exception.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return copy();
	}
	
	/**
	 * Compares every formatting field but not dirtyFlags, so two styles reached through different
	 * setters still match. A null argument, or a null string field on this instance, throws
	 * NullPointerException, and because fontSize uses ==, a NaN size never matches.
	 */
	public boolean sameAs(CellStyle2 value)
	{
		return (horizontal == value.horizontal &&
			    vertical == value.vertical &&
			numberFormat.equals(value.numberFormat) &&
			  fontFamily == value.fontFamily &&
			  fontScheme == value.fontScheme &&
			  fontSize == value.fontSize &&
			  fontColor.equals(value.fontColor) &&
			  fontName.equals(value.fontName) &&
			  borderColor.equals(value.borderColor) &&
			  formula.equals(value.formula) &&
			  fillColor.equals(value.fillColor) &&
			  wrapText == value.wrapText &&
			  indent == value.indent &&
			  rotation == value.rotation &&
			  borderStyle.equals(value.borderStyle));
	}
	
	public int getHorizontal() {
		return horizontal;
	}

	public void setHorizontal(int horizontal) {
		this.horizontal = horizontal;
		
		dirtyFlags |= 1;
	}

	public int getVertical() 
	{
		return vertical;
	}

	public void setVertical(int vertical) {
		this.vertical = vertical;
		
		dirtyFlags |= 2;
	}

	public String getFillColor() {
		return fillColor;
	}

	public void setFillColor(String fillColor) {
		this.fillColor = fillColor;
		
		dirtyFlags |= 0x80;
	}

	public int getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(int fontFamily) {
		this.fontFamily = fontFamily;
		
		dirtyFlags |= 0x8;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
		
		dirtyFlags |= 0x10;
	}

	public double getFontSize() {
		return fontSize;
	}

	public void setFontSize(double fontSize) 
	{
		this.fontSize = fontSize; 
		
		dirtyFlags |= 0x20;
	}

	public String getFontColor() 
	{
		return fontColor;
	}

	public void setFontColor(String fontColor) 
	{
		this.fontColor = fontColor;
		
		dirtyFlags |= 0x1000;
	}

	public int getFontScheme() 
	{
		return fontScheme;
	}

	public void setFontScheme(int fontScheme) 
	{
		this.fontScheme = fontScheme;
		
		dirtyFlags |= 0x40;
	}

	public boolean isWrapText() {
		return wrapText;
	}

	public void setWrapText(boolean wrapText) {
		this.wrapText = wrapText;
		
		dirtyFlags |= 0x800;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
		
		dirtyFlags |= 0x2000;
	}

	public String getBorderColor() 
	{ 
		return borderColor;
	}

	public void setBorderColor(String borderColor) 
	{
		this.borderColor = borderColor;
		
		dirtyFlags |= 0x100;
	}

	public String getBorderStyle() {
		return borderStyle;
	}

	public void setBorderStyle(String borderStyle) {
		this.borderStyle = borderStyle;
		
		dirtyFlags |= 0x4000;
	}

	public String getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(String numberFormat) {
		this.numberFormat = numberFormat;
		
		dirtyFlags |= 0x4;
	}
	
	public int getIndent() 
	{
		return indent;
	}

	public void setIndent(int indent) 
	{
		this.indent = indent; 
		
		dirtyFlags |= 0x400;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
		
		dirtyFlags |= 0x8000;
	}
}
