/*
 * Holds one cell format record of a spreadsheet style sheet and writes it back as an xf element.
 * The four id fields start at "0" while xfId starts empty and is then left out of the output. The
 * apply flags decide which apply attributes appear and whether an alignment child is written at
 * all, and isSameAs compares the formatting values while ignoring those flags.
 */
package RenvaLin;

class CellFormat3
{
  public String numFmtId = "";
  public String fontId = "";
  public String fillId = "";
  public String borderId = "";
  public String xfId = "";
  public boolean quotePrefix = false;
  public boolean pivotButton = false;

  public boolean applyNumberFormat = false;
  public boolean applyFont = false;
  public boolean applyFill = false;
  public boolean applyBorder = false;
  public boolean applyAlignment = false;
  public boolean protectionLocked = false;

  public boolean wrapText = false;
  public boolean justifyLastLine = false;
  public boolean shrinkToFit = false;
  public String textRotation = "";
  public String horizontal = "";
  public String vertical = "";
  public String indent = "";
  public String relativeIndent = "";
  public String readingOrder = "";
  public String protectionXml = "";

  public String extensionXml = "";

  public CellFormat3()
  {
    numFmtId = "0";
    fillId = "0";
    fontId = "0";
    borderId = "0";
  }

  /**
   * Ignores xfId, quotePrefix, pivotButton, protectionLocked and every apply flag, so formats
   * differing only there compare equal; a null other never does. This format's string fields must
   * not be null, since each is compared with equals.
   */
  public boolean isSameAs(CellFormat3 other)
  {
    if (other == null) return false;
    return (this.numFmtId.equals(other.numFmtId)) && 
      (this.fontId.equals(other.fontId)) && 
      (this.fillId.equals(other.fillId)) && 
      (this.borderId.equals(other.borderId)) && 
      (this.textRotation.equals(other.textRotation)) && 
      (this.wrapText == other.wrapText) && 
      (this.justifyLastLine == other.justifyLastLine) && 
      (this.shrinkToFit == other.shrinkToFit) && 
      (this.indent.equals(other.indent)) && 
      (this.relativeIndent.equals(other.relativeIndent)) && 
      (this.readingOrder.equals(other.readingOrder)) && 
      (this.protectionXml.equals(other.protectionXml)) && 
      (this.extensionXml.equals(other.extensionXml)) && 
      (this.horizontal.equals(other.horizontal)) && 
      (this.vertical.equals(other.vertical));
  }

  /**
   * Values are inserted without escaping, and protectionXml and extensionXml are appended raw, so
   * they must already be well-formed XML. Alignment values are written only when applyAlignment is
   * set, even if horizontal or others are filled. With only applyFont set and default ids the
   * result is <xf applyFont="1" fontId="0" fillId="0" borderId="0" numFmtId="0"> </xf>.
   */
  public void writeXml(StringBuffer sheetText)
  {
    sheetText.append("<xf");
    if (this.applyNumberFormat)
      sheetText.append(" applyNumberFormat=\"1\"");
    if (this.applyFont)
      sheetText.append(" applyFont=\"1\"");
    if (this.applyFill)
      sheetText.append(" applyFill=\"1\"");
    if (this.applyBorder)
      sheetText.append(" applyBorder=\"1\"");
    if (this.applyAlignment)
      sheetText.append(" applyAlignment=\"1\"");
    sheetText.append(ExcelUtils.formatMessage(" fontId=\"{0}\" fillId=\"{1}\" borderId=\"{2}\" numFmtId=\"{3}\"", new String[] { this.fontId, this.fillId, this.borderId, this.numFmtId }));
    if (!this.xfId.equals(""))
      sheetText.append(" xfId=\"" + this.xfId + "\"");
    sheetText.append(">");
    if (this.applyAlignment) {
      sheetText.append("<alignment ");
      if (!this.horizontal.equals(""))
        sheetText.append(" horizontal=\"" + this.horizontal + "\"");
      if (!this.vertical.equals(""))
        sheetText.append(" vertical=\"" + this.vertical + "\"");
      if (!this.textRotation.equals(""))
        sheetText.append(" textRotation=\"" + this.textRotation + "\"");
      if (this.wrapText)
        sheetText.append(" wrapText=\"1\"");
      if (!this.indent.equals(""))
        sheetText.append(" indent=\"" + this.indent + "\"");
      if (!this.relativeIndent.equals(""))
        sheetText.append(" relativeIndent=\"" + this.relativeIndent + "\"");
      if (this.justifyLastLine)
        sheetText.append(" justifyLastLine=\"1\"");
      if (this.shrinkToFit)
        sheetText.append(" shrinkToFit=\"1\"");
      if (!this.readingOrder.equals(""))
        sheetText.append(" readingOrder=\"" + this.readingOrder + "\"");
      sheetText.append("/>");
    }
    sheetText.append(this.protectionXml);
    sheetText.append(this.extensionXml);
    sheetText.append(" </xf>");
  }
}
