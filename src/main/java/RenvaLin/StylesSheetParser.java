package RenvaLin;

import java.util.Hashtable;
import java.util.Vector;

class StylesSheetParser extends XmlPartParser
{
  private Hashtable numFmts;
  private Vector cellFormatIds;
  private int parseState = 0;

  public StylesSheetParser(SheetSource sheetSource, Object inner) {
    super(sheetSource, inner);
    this.container.selectPart("xl/styles.xml");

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
        this.reader.getAttribute("numFmtId"), 
        this.reader.getAttribute("formatCode"));
    } else if ((this.parseState == 2) && (name.equals("xf")))
      this.cellFormatIds.addElement(this.reader.getAttribute("numFmtId"));
  }

  @Override
  public void endElement(String name, boolean hasChildren)
  {
    if (name.equals("cellXfs")) {
      this.parseState = 0;
    } else if (name.equals("numFmts"))
      this.parseState = 0;
  }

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
