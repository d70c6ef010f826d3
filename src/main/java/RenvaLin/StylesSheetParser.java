/*
 * Reads xl/styles.xml to map cell format indexes to number format codes. parseState is 1 inside
 * numFmts and 2 inside cellXfs: custom numFmt codes are stored by id, and each xf under cellXfs
 * records its numFmtId in document order. getNumberFormat looks up the id at an xf index,
 * preferring a custom code over the built-in table.
 */
package RenvaLin;

import java.util.Hashtable;
import java.util.Vector;

class StylesSheetParser extends XmlPartReader
{
  private Hashtable numFmts;
  private Vector cellFormatIds;
  private int parseState = 0;

  public StylesSheetParser(SheetSource sheetSource, Object inner) {
    super(sheetSource, inner);
    this.parser.open("xl/styles.xml");

    this.numFmts = new Hashtable();
    this.cellFormatIds = new Vector();
  }

  @Override
  public void startElement(String name, boolean hasChildren) {
    if (name.equals("cellXfs")) {
      this.parseState = 2;
    } else if (name.equals("numFmts")) {
      this.parseState = 1;
    } else if ((this.parseState == 1) && (name.equals("numFmt"))) {
      this.numFmts.put(
        this.attributes.getValue("numFmtId"), 
        this.attributes.getValue("formatCode"));
    } else if ((this.parseState == 2) && (name.equals("xf")))
      this.cellFormatIds.addElement(this.attributes.getValue("numFmtId"));
  }

  @Override
  public void endElement(String name, boolean hasChildren)
  {
    if (name.equals("cellXfs")) {
      this.parseState = 0;
    } else if (name.equals("numFmts"))
      this.parseState = 0;
  }

  /**
   * The index must be below the number of recorded xf elements, or Vector.get throws; an empty id
   * gives null. Example: if xf 3 has numFmtId 164 and a numFmt 164 was read, its formatCode is
   * returned.
   */
  public String getNumberFormat(int index)
  {
    String formatId = (String)this.cellFormatIds.get(
      index);
    if (StringUtil.isEmpty(formatId)) {
      return null;
    }
    if (this.numFmts.containsKey(formatId)) {
      return (String)this.numFmts.get(formatId);
    }
    return 
      StyleSheet.getBuiltinFormatCode(formatId);
  }
}
