/*
 * Reads the workbook part of a spreadsheet package and keeps a sheet directory plus workbook-wide
 * settings. The constructor opens xl/workbook.xml and links a SpreadSheet back to this object as
 * its context and data listener. The parse callbacks then record each sheet element, the 1904 date
 * flag and every defined name. Sheet lookups by name or id read the recorded lists. The cell-level
 * callbacks do nothing.
 */
package RenvaLin;

import java.util.Vector;

class WorkbookSheets extends XmlPartReader implements SheetListener,WorkbookContext
{
  /**
   * Each sheet element appends to all three vectors together, so one index refers to the same
   * sheet in each; names are stored upper-cased.
   */
  private Vector<String> sheetNames;
  private Vector<String> sheetIds;
  private Vector<String> sheetRelIds;
  private boolean date1904 = false;

  private SpreadSheet spreadSheet;

  private String definedNameName;
  private String definedNameSheet;
  private String definedNameHidden;
  public WorkbookSheets(SheetSource source, Object expCtx)
  {
    super(source,expCtx);
 
    parser.open("xl/workbook.xml");
    sheetNames = new Vector<String>();        
    sheetIds = new Vector<String>();
    sheetRelIds = new Vector<String>();
    spreadSheet = new SpreadSheet(this);
    spreadSheet.continueOnError = true;
    spreadSheet.addDataListener(this);
  }


  /**
   * Returns the relationship id of the sheet with the specified name.
   * 
   * @param sheetName	sheet name 
   */
  public String getSheetRelId(String sheetName)
  {
    if(  StringUtil.isEmpty(sheetName) )
      throw new ExcelException(553, "You must specify a sheet name");
    
    // Upper-casing the argument matches how names are stored, so "Data" finds the entry recorded
    // as "DATA".
    int index = sheetNames.indexOf(sheetName.toUpperCase());
    if(index > -1)
    	return sheetRelIds.get(index);
    else
    	throw new ExcelException(553, "Sheet not exist: " + sheetName);
  }
  
  
  @Override
  public void startElement(String name, boolean b)
  {
    if(name.equals("sheet"))
    {
      sheetNames.add(ExcelUtils.unescapeXml(attributes.getValue("name")).toUpperCase());
      sheetIds.add(attributes.getValue("sheetId"));
      sheetRelIds.add(attributes.getValue("id"));
    }
    else if(name.equals("workbookPr"))
    {
      // The flag is set only when the attribute is exactly "1"; the same event also switches the
      // SpreadSheet to ignore errors.
      if("1".equals(attributes.getValue("date1904")))
      {
        date1904 = true;
        spreadSheet.ignoreErrors = true;
      }
    }
    else if(name.equals("definedName"))
    {
      // The attributes are kept in fields because endElement receives only the element name but
      // still needs them to define the name.
      definedNameName = attributes.getValue("name");
      definedNameSheet = attributes.getValue("localSheetId");
      definedNameHidden = attributes.getValue("hidden");
      capturing = true;
    }
  }

  @Override
  public void endElement(String name, boolean b)
  {
    if(name.equals("definedName"))
    {
      // A hidden name (hidden="1") is not defined, but the capture state below is still reset.
      if(!"1".equals(definedNameHidden))
      {
        spreadSheet.defineName(
            ExcelUtils.unescapeXml(definedNameName),
            ExcelUtils.unescapeXml(text.toString()),
            true,
            definedNameSheet);
      }
      // Turning off capture and clearing the buffer stops one name's text from running into the
      // next.
      capturing = false;
      text.setLength(0);
    }
  }


  public void defineColumns(String args[],String fmt[])
  {
  }

  @Override
  public void setCellText(int row, int col, int style, String content)
  {
  }

  @Override
  public void setCellType(int row, int col, int style, int content)
  {
  }

  @Override
  public String getSheetName(int sheetIndex)
  {
    // The bound is checked against sheetIds while sheetNames is read; both grow together, so their
    // sizes match.
    if(sheetIndex < 0 || sheetIndex >= sheetIds.size())
    {
      return "";
    }
    return sheetNames.get(sheetIndex);
  }


  @Override
  public int indexOfSheet(String sheetName)
  {
    return sheetNames.indexOf(sheetName.toUpperCase());
  }

  public int getSheetId(String sheetName)
  {
    int index = sheetNames.indexOf(sheetName.toUpperCase());
    try
    {
      // Gives -1 both for an unknown name and, through the default and the catch, for an id that
      // is not a number.
      return(index > -1) ? StringUtil.toInt(sheetIds.get(index), -1) : -1;
    }
    catch(Exception e)
    {
      return -1;
    }
  }

  public String getSheetNameById(int sheetNumber)
  {
    // Ids are stored as text, so the number is matched by its decimal form: 3 matches "3" but not
    // "03".
    int index = sheetIds.indexOf(sheetNumber+"");
    if(index >-1)
    {
      return sheetNames.get(index);
    }
    return "";
  }

  @Override
  public int getLastRow(int sheetNumber)
  {
    return 1048575;
  }

  @Override
  public int getLastColumn(int sheetNumber)
  {
    return 16383;
  }

  @Override
  public Object getValue(int row, int col, int sheet)
  {
    return null;
  }

  @Override
  public Object invoke(Object args[])
  {
    return null;
  }


  public String getNamedText(String name)
  {
    return spreadSheet.getNamedText(name);
  }

  public boolean isDate1904()
  {
    return date1904;
  }
  
  @Override
  public void notify(String type, String target, String parts[]){}

  @Override
  public void reportError(int code, String message){}
  
}
