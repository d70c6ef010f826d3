package RenvaLin;

import java.util.Vector;

class WorkbookSheets extends XmlPartReader implements SheetListener,WorkbookContext
{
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
 
    a.a("xl/workbook.xml");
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
    
    int index = sheetNames.indexOf(sheetName.toUpperCase());
    if(index > -1)
    	return sheetRelIds.get(index);
    else
    	throw new ExcelException(553, "Sheet not exist: " + sheetName);
  }
  
  
  @Override
  public void a(String name, boolean b)
  {
    if(name.equals("sheet"))
    {
      sheetNames.add(ExcelUtils.unescapeXml(super.b.h("name")).toUpperCase());
      sheetIds.add(super.b.h("sheetId"));
      sheetRelIds.add(super.b.h("id"));
    }
    else if(name.equals("workbookPr"))
    {
      if("1".equals(super.b.h("date1904")))
      {
        date1904 = true;
        spreadSheet.ignoreErrors = true;
      }
    }
    else if(name.equals("definedName"))
    {
      definedNameName = super.b.h("name");
      definedNameSheet = super.b.h("localSheetId");
      definedNameHidden = super.b.h("hidden");
      super.e = true;
    }
  }

  @Override
  public void b(String name, boolean b)
  {
    if(name.equals("definedName"))
    {
      if(!"1".equals(definedNameHidden))
      {
        spreadSheet.defineName(
            ExcelUtils.unescapeXml(definedNameName),
            ExcelUtils.unescapeXml(super.c.toString()),
            true,
            definedNameSheet);
      }
      super.e = false;
      super.c.setLength(0);
    }
  }


  @Override
  public void a(String args[],String fmt[])
  {
  }

  @Override
  public void a(int row, int col, int style, String content)
  {
  }

  @Override
  public void a(int row, int col, int style, int content)
  {
  }

  @Override
  public String b(int sheetIndex)
  {
    if(sheetIndex < 0 || sheetIndex >= sheetIds.size())
    {
      return "";
    }
    return sheetNames.get(sheetIndex);
  }


  @Override
  public int a(String sheetName)
  {
    int index = sheetNames.indexOf(sheetName.toUpperCase());
    try
    {
      return(index > -1) ? StringUtil.toInt(sheetIds.get(index), -1) : -1;
    }
    catch(Exception e)
    {
      return -1;
    }
  }

  @Override
  public String c(int sheetNumber)
  {
    int index = sheetIds.indexOf(sheetNumber+"");
    if(index >-1)
    {
      return sheetNames.get(index);
    }
    return "";
  }

  @Override
  public int d(int sheetNumber)
  {
    return 1048575;
  }

  @Override
  public int e(int sheetNumber)
  {
    return 16383;
  }

  @Override
  public Object a(int row, int col, int sheet)
  {
    return null;
  }

  @Override
  public Object a(Object args[])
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
  public void a(String type, String target, String parts[]){}
  
}
