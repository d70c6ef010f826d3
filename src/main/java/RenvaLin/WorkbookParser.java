package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Parse the xl/workbook.xml.
 */
final class WorkbookParser extends BaseXmlHandler {

  /**
   * Internal class to encapsulate attributes of worksheet
   */
  class SheetInfo {
    public String  name;      //sheet name
    public String  sheetId;   //sheetId
    public String  relId;    //related to r:id in xml
    public boolean hidden;
  }

  /**
   *  Internal class to encapsulate attributes of defined name
   */
  class DefinedName {
    public String name;
    public String localSheetId;
    public String reference;
    public boolean hidden;

    private DefinedName() {
    }
  }

  private ArrayList<SheetInfo> sheets = new ArrayList<SheetInfo>();

  private ArrayList<DefinedName> definedNames = new ArrayList<DefinedName>();


  // Flag by date1904
  private boolean date1904 = false;
  

  // Temporary variable to save the value
  private String currentName;
  private String currentLocalSheetId;
  private String currentHidden;

  /**
   * Construct a new <tt>WorkbookParser</tt>
   *
   * @param context pkg package context.
   * @param targetPart the part of workbook.xml
   */
  public WorkbookParser(PackageContext context, Object targetPart) {
    super(context, targetPart);
    // Only xl/workbook.xml is parsed by this handler.
    partPaths.add("xl/workbook.xml");
  }

  /**
   * To get the internal relation id
   * associated to a user-oriented naming of sheet/defined name
   * @param sheetName sheet name
   * @return string of relation Id
   */
  public String getSheetRelId(String sheetName) {
    SheetInfo sheetInfo = null;
    for (int idx = 0; idx < sheets.size(); idx ++) {
      sheetInfo = (SheetInfo)sheets.get(idx);
      // Case-insensitive; the first match wins, and null is returned when none matches.
      if (StringUtil.equalsIgnoreCase(sheetInfo.name, sheetName) == true) {
        return sheetInfo.relId;
      }
    }
    return null;
  }

  /**
   * To get the final relation id associated
   * to a user-oriented naming of sheet/defined name,
   * with logic if it is a defined name, relate to sheet, then relate to relation id
   * @param name sheet name or defined name
   * @param advancedLookup whether defined names are also searched
   * @return string of relation Id
   */
  public String resolveReference(String name, boolean advancedLookup) {
    if(advancedLookup == false) {
      return getSheetRelId(name);
    } else {
      // Sheet names are tried first. A defined name without "!" in its reference is skipped and
      // the search goes on.
      String relId = getSheetRelId(name);
      if(StringUtil.isEmpty(relId) == false) {
        return relId;
      }
      
      DefinedName definedName = null;
      for (int idx = 0; idx < definedNames.size(); idx ++) {
        definedName = (DefinedName)definedNames.get(idx);
        if(StringUtil.equalsIgnoreCase(definedName.name, name) == true) {
          int pos = definedName.reference.indexOf("!");
          if (pos == -1) {
            continue;
          }
          return getSheetRelId(CellRefUtil.normalizeSheetName(definedName.reference.substring(0, pos)));
        }
      }
    }
    return null;
  }

  /**
   * Get list of sheet nodes in workbook.xml
   *
   * @return arraylist of sheet nodes
   */
  public ArrayList<SheetInfo> getSheets() {
    return sheets;
  }

  @Override
  public void startElement(String localName, boolean whitespacePreserve) {
  
    if(localName.equals("sheet")) {
      String nameVal = attributes.getValue("name");
      String sheetIdVal = attributes.getValue("sheetId");
      String idVal = attributes.getValue("id");
      String stateVal = attributes.getValue("state");
  
      SheetInfo info = new SheetInfo();
      // The name is unescaped. Only a state equal to "hidden" (any case) marks the sheet hidden;
      // every other state is visible.
      info.name = StringUtil.unescape(nameVal);
      info.sheetId = sheetIdVal;
      info.relId = idVal;

      if (StringUtil.isEmpty(stateVal) == false &&
          StringUtil.equalsIgnoreCase(stateVal, "hidden") == true) {
        info.hidden = true;
      } else {
        info.hidden = false;
      }

      sheets.add(info);
    } else if(localName.equals("workbookPr")) { 
      String date1904Val = attributes.getValue("date1904");

      // Only the exact value "1" switches to the 1904 date system.
      if("1".equals(date1904Val) == true) {
        this.date1904 = true;
      }
    } else if (localName.equals("definedName") == true) {
      // Remember the attributes of <definedName> and start collecting its text
      currentName = attributes.getValue("name");
      currentLocalSheetId = attributes.getValue("localSheetId");
      currentHidden = attributes.getValue("hidden");
      collectingText = true;
    }
  }

  @Override
  public void endElement(String localName, boolean whitespacePreserve) {
    
    if (localName.equals("definedName") == true) {
      collectingText = false;

      DefinedName dn = new DefinedName();
      dn.name = currentName;
      dn.localSheetId = currentLocalSheetId;
      dn.reference = textBuffer.toString();
      // Only "1" marks a name hidden.
      dn.hidden = StringUtil.equalsIgnoreCase(currentHidden, "1");
      // Names starting with _xlnm. are never stored, so no lookup or map returns them.
      if (StringUtil.startsWith(currentName, "_xlnm.", true) == false) {        
        definedNames.add(dn);        
      }
      // Cleared so the next definedName starts with empty text.
      textBuffer.setLength(0);
    }    
  }

  /**
   * To find the defined name mapping with a reference range value
   * @param name text of defined name or its sheet-specific naming pattern
   * @return range value for the defined name  
   * eg. defined name is "Items", sheet name is "Sheet", so the combined lookup name string is "Sheet!Items" <br>
   * 1. for finding the defined name, could be "Items" or "Sheet!Items" <br>
   * 2. suppose there are 2 entities &lt;definedName&gt;Sheet!$E$1:$E$2&lt;/definedName&gt; (local to "Sheet")
   * and &lt;definedName&gt;$C$1:$C$2&lt;/definedName&gt;,
   * then the Name String "Sheet!Items" will have the range value "Sheet!$E$1:$E$2"
   * @throws Exception standard exception for class function propagation
   */
  public String lookupDefinedName(String name) throws Exception {
    String sheetName = null, definedName = name;
    // Only a name with exactly one "!" is split into sheet and defined name; otherwise the whole
    // string is looked up with no sheet.
    if(name.contains("!")) {
      String[] sheetNameContainer = null;
      sheetNameContainer = name.split("!");
      if(sheetNameContainer != null && sheetNameContainer.length == 2) {
        sheetName = sheetNameContainer[0];      
        definedName = sheetNameContainer[1];
      }
    } 

    DefinedName entity = null;
    int ixWs = -1;
    for (int idx = 0; idx < definedNames.size(); idx ++) {
      entity = (DefinedName)definedNames.get(idx);
      if (StringUtil.equalsIgnoreCase(entity.name, definedName) == true) {
        // An unqualified lookup returns the first match, sheet-local or not.
        if(sheetName == null) {
          return entity.reference;
        }        
        // localSheetId is an index into sheets in document order. A name without it never matches
        // a sheet-qualified lookup.
        ixWs = StringUtil.toInt(entity.localSheetId, -1);
        if(ixWs != -1 && ixWs < sheets.size() && 
            StringUtil.equalsIgnoreCase(sheetName, ((SheetInfo)sheets.get(ixWs)).name) == true) {
          return entity.reference;
        }
      }
    }
    return null;
  }

  /**
   * To constitute a mapping between defined name into a reference range value
   * <br>
   * 1. hidden names and _xlnm.* names are ignored, as are references containing #REF! or an invalid sheet or range
   * <br>
   * 2. entry key is the defined name, prefixed with "Sheet!" for a sheet-local name
   * @return collection of mapping value
   */
  public Hashtable<String, String> buildDefinedNameMap() throws ProviderException {
    Hashtable<String, String> map = new Hashtable<String, String>();
    
    if (definedNames != null) {
      for (int idx = 0; idx < definedNames.size(); idx++) {
        DefinedName entity = (DefinedName)definedNames.get(idx);
        StringBuilder keyBuilder = new StringBuilder();

        if(entity.hidden == false && isReferenceValid(entity.reference, entity.localSheetId)) {
          if(StringUtil.isEmpty(entity.localSheetId) == true) {
            keyBuilder.append(entity.name);
          } else {
            // isReferenceValid has already indexed sheets with this id inside its catch, so an
            // out-of-range id never reaches here.
            keyBuilder.append(sheets.get(StringUtil.toInt(entity.localSheetId)).name)
              .append("!").append(entity.name);
          }
          // Keys are normalized; a later name with the same key replaces an earlier one.
          map.put(StringUtil.normalize(keyBuilder.toString()), entity.reference);
        }
      }
    }

    return map;
  }

  private boolean isReferenceValid(String reference, String localSheetId) {
    String sheetName = null, rightpart = null;
    String[] separate = null;
    boolean ret = false;

    int pos = reference.indexOf("!");
    try {
      // References without "!" or containing #REF! are invalid.
      if(pos != -1 && reference.contains("#REF!") == false) {
        sheetName = CellRefUtil.normalizeSheetName(reference.substring(0, pos));
        if(StringUtil.isEmpty(localSheetId) == false && 
            StringUtil.equalsIgnoreCase(sheetName, sheets.get(StringUtil.toInt(localSheetId)).name) == false) {
          return ret;
        }
        rightpart = reference.substring(pos + 1);
        // One cell or a two-cell range is accepted. More parts, or any parse exception, leave ret
        // false.
        separate = StringUtil.split(rightpart, ":");
        // parsing throws when a cell reference is invalid
        if(separate.length == 2) {
          CellRefUtil.parseCell(separate[0]);
          CellRefUtil.parseCell(separate[1]);
          ret = true;
        } else if(separate.length == 1) {
          CellRefUtil.parseCell(separate[0]);
          ret = true;
        }
      }
    } catch (Exception e) {
      // invalid reference
    }
    return ret;
  }

  /**
   * To identify the Worksheet's citing system
   * is 1900 or 1904 based
   * @return true is 1904-based while false is 1900-based
   */
  public boolean isDate1904() {    
    return date1904;
  }
}
