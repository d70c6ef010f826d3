/*
 * Reads and writes the styles part of a SpreadsheetML workbook. As an XmlHandler it receives start
 * and end callbacks, tracks the enclosing container in section, and fills tables of number
 * formats, fonts, fills, borders and cell formats; colors, dxfs, tableStyles, cellStyles and
 * extLst are kept as raw XML. getStyle resolves a cellXfs index into a CellFormat2 through those
 * tables, and addStyle goes the other way, interning a CellFormat2's parts with indexOrAdd and
 * returning the index of the resulting cell format. toXml writes every table back and supplies
 * default content for parts that were never read, and reset empties all tables and caches.
 */
package RenvaLin;

import java.util.Vector;

/**
 * Parsing is driven by the startElement and endElement overrides below; the tables built there are
 * read by getStyle, grown by addStyle and ensureDefaultStyle, and written out by toXml.
 */
public class StyleSheet extends XmlHandler
   {
   // 0 = top level, 1 = cellStyleXfs, 2 = cellXfs, 3 = borders, 4 = fonts, 5 = fills, 6 = numFmts,
   // 7..10 = left/right/top/bottom inside a border
   private int section=0;
   /**
    * Objects under construction between an element's start and its end; endElement stores each one
    * in its table and sets the field back to null.
    */
   private FontInfo  currentFont;
   private FillInfo  currentFill;
   private CellFormat currentBorder;
   private CellFormat3 currentXf;
   /**
    * Entries of cellStyleXfs in read order; only entry 0 is interpreted (for the default style),
    * and toXml writes the whole list back unchanged.
    */
   private Vector cellStyleXfList = new Vector();
   /**
    * Style built from the first cellStyleXfs entry when cellStyles closes; stays null if nothing
    * was read or the result equals CellFormat2.DEFAULT_FORMAT.
    */
   private CellFormat2 defaultStyle;
   /**
    * One-entry cache for getStyle: the last index asked for and a private copy of its result.
    */
   private int    cachedStyleIndex = -1;
   private CellFormat2 cachedStyle = null;
   /**
    * One-entry memo for addStyle: a copy of the last style added and the cellXfs index it got, so
    * adding the same style again skips all table lookups.
    */
   private int    lastStyleIndex    = -1;
   private CellFormat2 lastStyle    = null;

   /**
    * Raw XML of parts that are not parsed; toXml writes them back as captured, or default markup
    * where the value is null.
    */
   private String colorsXml;
   private String cellStylesXml;
   private String dxfsXml;
   private String tableStylesXml;
   private String extLstXml;

   /**
    * Index-based tables; ids stored in cell formats are positions in these tables, so entries are
    * only appended (indexOrAdd) and never reordered.
    */
   private FontTable   fonts   = new FontTable();
   private BorderTable borders = new BorderTable();
   private NumFmtTable numFmts = new NumFmtTable();
   private FillTable   fills   = new FillTable();
   private CellXfTable cellXfs = new CellXfTable();

   /**
    * Maps a format code, as it appears in the XML text (quotes held as &quot;), to a display
    * category such as Number, Currency or Date&Time.
    */
   public static final KeyedMap<String, String>  formatNames = new KeyedMap<>();
   /**
    * Maps a built-in numFmtId, as a decimal string, to its format code; ids not listed here have
    * no built-in code in this table.
    */
   public static final KeyedMap<String, String> builtinFormatCodes = new KeyedMap<>();
   /**
    * Static, so it is shared by every StyleSheet, and reset sets it back to 200 for all of them.
    */
   public static int cacheLimit=200;

   /**
    * Both tables are filled once when the class loads; neither init method depends on the other.
    */
   static
   {
      initBuiltinFormatCodes();
      initFormatNames();
   }

   /**
    * Clears the table first, so a repeated call leaves the same contents rather than stacking
    * entries.
    */
   private static void initBuiltinFormatCodes()
   {
      builtinFormatCodes.clear();
      // Id 0 (General) has an empty code, which formatNames maps back to the General category.
      builtinFormatCodes.put("0",""); // General
      builtinFormatCodes.put("1","0"); // 0
      builtinFormatCodes.put("2","0.00"); //0.00
      builtinFormatCodes.put("3","#,##0"); //#,##0
      builtinFormatCodes.put("4","#,##0.00"); //#,##0.00
      builtinFormatCodes.put("9","0%"); //0%
      builtinFormatCodes.put("10","0.00%"); //0.00%
      builtinFormatCodes.put("11","0.00E+00"); //0.00E+00
      builtinFormatCodes.put("12","# ?/?"); //# ?/?
      builtinFormatCodes.put("13","# ??/??"); //# ??/??
      builtinFormatCodes.put("14","m/d/yyyy"); //m/d/yyyy*
      builtinFormatCodes.put("15","d-mmm-yy"); //d-mmm-yy
      builtinFormatCodes.put("16","d-mmm"); //d-mmm
      builtinFormatCodes.put("17","mmm-yy"); //mmm-yy
      builtinFormatCodes.put("18","h:mm AM/PM"); //h:mm AM/PM
      builtinFormatCodes.put("19","h:mm:ss AM/PM"); //h:mm:ss AM/PM
      builtinFormatCodes.put("20","h:mm"); //h:mm
      builtinFormatCodes.put("21","h:mm:ss"); //h:mm:ss
      builtinFormatCodes.put("22","m/d/yyyy h:mm"); //m/d/yyyy h:mm*
      builtinFormatCodes.put("31","yyyy/m/d");
      builtinFormatCodes.put("37","#,##0_);(#,##0)"); //#,##0 ;(#,##0);
      builtinFormatCodes.put("38","#,##0_);[Red](#,##0)"); //#,##0 ;[Red](#,##0);
      builtinFormatCodes.put("39","#,##0.00_);(#,##0.00)"); //#,##0.00 ;(#,##0.00);)
      builtinFormatCodes.put("40","#,##0.00_);[Red](#,##0.00)"); //#,##0.00 ;[Red](#,##0.00);)
      builtinFormatCodes.put("45","mm:ss"); //mm:ss
      builtinFormatCodes.put("46","[h]:mm:ss"); //[h]:mm:ss
      builtinFormatCodes.put("47","mm:ss.0"); //mm:ss.0
      builtinFormatCodes.put("48","##0.0E+0"); //##0.0E+0
      builtinFormatCodes.put("49","@"); //@
   }

   /**
    * Clears and refills the code-to-category table; a code put twice simply keeps the later value.
    */
   private static void initFormatNames()
   {
      formatNames.clear();
      formatNames.put("","General");
      formatNames.put("0","General");
      formatNames.put("0.00%","Percentage");
      formatNames.put("0.00E+00","Scientific");

      formatNames.put("# ?/?","Fraction");
      formatNames.put("# ??/??","Fraction");
      formatNames.put("m/d/yyyy","Date&Time");
      formatNames.put("d-mmm-yy","Date&Time");
      formatNames.put("d-mmm","Date&Time");
      formatNames.put("yyyy/m/d","Date&Time");
      formatNames.put("0.00;[Red]0.00","Number");
      formatNames.put("0.00_);\\(0.00\\)","Number");
      formatNames.put("0.00_);[Red]\\(0.00\\)","Number");
      formatNames.put("#,##0.00;[Red]#,##0.00","Number");
      // These keys hold the entity form &quot; because codes are compared as they occur in the XML
      // text; a code holding a literal quote mark will not match them.
      formatNames.put("&quot;$&quot;#,##0.00","Currency");
      formatNames.put("&quot;$&quot;#,##0.00;[Red]&quot;$&quot;#,##0.00","Currency");
      formatNames.put("mmm-yy","Date&Time");
      formatNames.put("[$-F800]dddd\\,\\ mmmm\\ dd\\,\\ yyyy","Date&Time");
      formatNames.put("m/d;@","Date&Time");
      formatNames.put("m/d/yy;@","Date&Time");
      formatNames.put("mm/dd/yy;@","Date&Time");
      formatNames.put("[$-409]d\\-mmm;@","Date&Time");
      formatNames.put("[$-409]d\\-mmm\\-yy;@","Date&Time");
      formatNames.put("[$-409]mmm\\-yy;@","Date&Time");
      formatNames.put("[$-409]mmmm\\-yy;@","Date&Time");
      formatNames.put("[$-409]mmmm\\ d\\,\\ yyyy;@","Date&Time");
      formatNames.put("[$-409]m/d/yy\\ h:mm\\ AM/PM;@","Date&Time");
      formatNames.put("h:mm AM/PM","Date&Time");
      formatNames.put("h:mm:ss AM/PM","Date&Time");
      formatNames.put("h:mm","Date&Time");
      formatNames.put("m/d/yy\\ h:mm;@","Date&Time");
      formatNames.put("[$-409]mmmmm;@","Date&Time");
      formatNames.put("[$-409]mmmmm\\-yy;@","Date&Time");
      formatNames.put("[$-409]d\\-mmm\\-yy;@","Date&Time");
      formatNames.put("m/d/yyyy;@","Date&Time");
      formatNames.put("yyyy/m/d;@","Date&Time");
      formatNames.put("[$-409]d\\-mmm\\-yyyy;@","Date&Time");
      formatNames.put("[$-F400]h:mm:ss\\ AM/PM","Date&Time");
      formatNames.put("h:mm;@","Date&Time");
      formatNames.put("[$-409]h:mm\\ AM/PM;@","Date&Time");
      formatNames.put("h:mm:ss;@","Date&Time");
      formatNames.put("[$-409]h:mm:ss\\ AM/PM;@","Date&Time");
      formatNames.put("mm:ss.0;@","Date&Time");
      formatNames.put("[h]:mm:ss;@","Date&Time");
      formatNames.put("[$-40C]d\\-mmm;@","Date&Time");
      formatNames.put("#\\ ???/???","Fraction");
      formatNames.put("#\\ ?/2","Fraction");
      formatNames.put("#\\ ?/4","Fraction");
      formatNames.put("#\\ ?/8","Fraction");
      formatNames.put("#\\ ??/16","Fraction");
      formatNames.put("#\\ ?/10","Fraction");
      formatNames.put("#\\ ??/100","Fraction");
      formatNames.put("00000","Special");
      formatNames.put("0.00","Number");
      formatNames.put("00000\\-0000","Special");
      formatNames.put("[&lt;=9999999]###\\-####;\\(###\\)\\ ###\\-####","Special");
      formatNames.put("000\\-00\\-0000","Special");
      formatNames.put("h:mm:ss","Date&Time");
      formatNames.put("m/d/yyyy h:mm","Date&Time");
      formatNames.put("#,##0","Number");
      formatNames.put("#,##0_);(#,##0)","Number");
      formatNames.put("#,##0_);[Red](#,##0)","Number");
      formatNames.put("#,##0.00_);(#,##0.00)","Number");
      formatNames.put("#,##0.00","Number");
      formatNames.put("#,##0.00_);[Red](#,##0.00)","Number");
      formatNames.put("_(* #,##0_);_(* \\(#,##0\\);_(* &quot;-&quot;_);_(@_)","Number");
      formatNames.put("_(&quot;$&quot;* #,##0_);_(&quot;$&quot;* \\(#,##0\\);_(&quot;$&quot;* &quot;-&quot;_);_(@_)","Currency");
      formatNames.put("_(* #,##0.00_);_(* \\(#,##0.00\\);_(* &quot;-&quot;??_);_(@_)","Number");
      formatNames.put("_(&quot;$&quot;* #,##0.00_);_(&quot;$&quot;* \\(#,##0.00\\);_(&quot;$&quot;* &quot;-&quot;??_);_(@_)","Currency");
      formatNames.put("mm:ss","Date&Time");
      formatNames.put("[h]:mm:ss","Date&Time");
      formatNames.put("mm:ss.0","Date&Time");
      formatNames.put("##0.0E+0","Scientific");
      formatNames.put("@","Text");
      formatNames.put("&quot;$&quot;#,##0_);\\(&quot;$&quot;#,##0\\)","Currency");
      formatNames.put("&quot;$&quot;#,##0_);[Red]\\(&quot;$&quot;#,##0\\)","Currency");
      formatNames.put("&quot;$&quot;#,##0.00_);\\(&quot;$&quot;#,##0.00\\)","Currency");
      formatNames.put("&quot;$&quot;#,##0.00_);[Red]\\(&quot;$&quot;#,##0.00\\)","Currency");
      formatNames.put("&quot;\u00a5&quot;#,##0.00","Currency");
      formatNames.put("0%","Percentage");

      formatNames.put("[$-409]dd\\-mmm\\-yy;@","Date&Time");
      formatNames.put("0.0000","Number");
      formatNames.put("0.0","Number");
      formatNames.put("0.000","Number");
      formatNames.put("0.00000","Number");
      formatNames.put("0.000000","Number");
      formatNames.put("0.0000000","Number");
      formatNames.put("0.00000000","Number");

      formatNames.put("&quot;$&quot;#,##0.00;\\-&quot;$&quot;#,##0.00","Currency");
      formatNames.put("\\$#,##0_);\\(\\$#,##0\\)","Currency");
      formatNames.put("\\$#,##0_);[Red]\\(\\$#,##0\\)","Currency");
      formatNames.put("\\$#,##0.00_);[Red]\\(\\$#,##0.00\\)","Currency");
      formatNames.put("#,##0_-\\ &quot;\\&quot;;#,##0\\-\\ &quot;\\&quot;","Currency");
      formatNames.put("#,##0_-\\ &quot;\\&quot;;[Red]#,##0\\-\\ &quot;\\&quot;","Currency");
      formatNames.put("#,##0.00_-\\ &quot;\\&quot;;#,##0.00\\-\\ &quot;\\&quot;","Currency");
      formatNames.put("#,##0.00_-\\ &quot;\\&quot;;[Red]#,##0.00\\-\\ &quot;\\&quot;","Currency");
      formatNames.put("###.#","Number");
   }

   /**
    * Returns the built-in code for an id such as "14" (giving m/d/yyyy), or null for an id absent
    * from the table, such as "5".
    */
   public static String getBuiltinFormatCode(String id)
   {
      if (builtinFormatCodes.containsKey(id))
         return builtinFormatCodes.get(id);
      else
         return null;
   }

   /**
    * Reverse lookup by linear scan over the keys; each code appears once in the table, so the id
    * found is unique. Example: "0%" finds "9"; a code not in the table returns null without
    * scanning.
    */
   public static String getBuiltinFormatId(String code)
   {
      if (builtinFormatCodes.containsValue(code))
         {
         for (String key : builtinFormatCodes.keys())
            {
            if (builtinFormatCodes.get(key).equals(code))
               return key;
            }
         }
      else
         return null;
      return null;
   }

   /**
    * Exact table hits win, e.g. "0%" gives Percentage; otherwise a code that
    * ExcelUtils.detectValueType reports as "date" counts as Date&Time, and anything else is
    * Unknown.
    */
   public static String getFormatCategory(String code)
   {
      if (formatNames.containsKey(code))
         return formatNames.get(code);
      else if (ExcelUtils.detectValueType(code).equals("date"))
         return "Date&Time";
      else
         return "Unknown";
   }

   /**
    * Switches section on entering a container and creates the object for a font, fill, border or
    * xf; closing these is handled by endElement.
    */
   @Override
   protected void startElement(String namespaceURI,String localName, String qName, boolean isRoot)
   {
      // Container names are tested before "font", "fill" and "border" so that "fonts" and the rest
      // only change section and never create an object.
      if (localName.equals("cellStyleXfs"))
         section = 1;
      else if (localName.equals("cellXfs"))
         section = 2;
      else if (localName.equals("fonts"))
         section = 4;
      else if (localName.equals("fills"))
         section = 5;
      else if (localName.equals("borders"))
         section = 3;
      else if (localName.equals("numFmts"))
         section = 6;
      else if (localName.equals("left") && (section == 3))
         section = 7;
      else if (localName.equals("right") && (section == 3))
         section = 8;
      else if (localName.equals("top") && (section == 3))
         section = 9;
      else if (localName.equals("bottom") && (section == 3))
         section = 10;
      else if (localName.equals("font"))
         currentFont = new FontInfo();
      else if (localName.equals("fill"))
         currentFill = new FillInfo();
      else if (localName.equals("border"))
         currentBorder = new CellFormat();
      else if (localName.equals("xf"))
         currentXf = new CellFormat3();
      else if (localName.equals("gradientFill")
              || localName.equals("start")
              || localName.equals("end")
              || localName.equals("vertical")
              || localName.equals("horizontal")
              || localName.equals("diagonal")
              || localName.equals("protection")
              || localName.equals("extLst")
              || localName.equals("cellStyles")
              || localName.equals("colors")
              || localName.equals("dxfs")
              || localName.equals("tableStyles"))
         {
         // these elements are kept as raw XML
         startCapture();
         }
   }

   /**
    * Does most of the work: child elements close before their parent, so leaf values are written
    * into the current object first and the parent's close then stores that object in its table.
    */
   @Override
   protected void endElement(String namespaceURI,String localName, String qName, boolean isRoot)
      {
      // Any failure, for example a child arriving with no current object, is rethrown as
      // ExcelException from the catch below.
      try
         {
         // <styleSheet>
         if (localName.equals("cellStyleXfs"))
            section=0;
         else if (localName.equals("cellXfs"))
            section=0;
         else if (localName.equals("fonts"))
            section=0;
         else if (localName.equals("fills"))
            section=0;
         else if (localName.equals("borders"))
            section=0;
         else if (localName.equals("numFmts"))
            section=0;
         else if (localName.equals("numFmt") && (section==6))
            {
            // Each numFmt is stored with its own id and code, so later lookups by numFmtId resolve
            // to this code.
            NumFmt n = new NumFmt(getAttribute("numFmtId"),getAttribute("formatCode"));
            numFmts.add(n);
            }
         else if (localName.equals("font") && (section==4))
            {
            // By the time the font closes, its children have set currentFont: a b, i or strike
            // without val counts as on ("1"), a u without val as "single", and color becomes an
            // auto/indexed/rgb/tint/theme string.
            fonts.add(currentFont);
            currentFont=null;
            }
         else if (localName.equals("sz") && (section==4))
            currentFont.size = getAttribute("val");
         else if (localName.equals("name") && (section==4))
            currentFont.name = getAttribute("val");
         else if (localName.equals("b") && (section==4))
            currentFont.bold = (getAttribute("val").equals("") ? "1" : getBooleanAttribute("val"));
         else if (localName.equals("i") && (section==4))
            currentFont.italic = (getAttribute("val").equals("") ? "1" : getBooleanAttribute("val"));
         else if (localName.equals("strike") && (section==4))
            currentFont.strike = (getAttribute("val").equals("") ? "1" : getBooleanAttribute("val"));
         else if (localName.equals("vertAlign") && (section==4))
            currentFont.vertAlign = getAttribute("val");
         else if (localName.equals("u") && (section==4))
            currentFont.underline = (getAttribute("val").equals("") ? "single" : getAttribute("val"));
         else if (localName.equals("color") && (section==4))
            currentFont.color = ExcelUtils.formatMessage("auto={0};indexed={1};rgb={2};tint={3};theme={4}",getAttribute("auto"),getAttribute("indexed"),getAttribute("rgb"),getAttribute("tint"),getAttribute("theme"));
         else if (localName.equals("charset") && (section == 4))
            {
            // These font children are not parsed into fields; their captured markup is appended to
            // extraXml so the font keeps them.
            currentFont.extraXml += getCapturedXml();
            }
         else if (localName.equals("family") && (section == 4))
            {
            currentFont.extraXml += getCapturedXml();
            }
         else if (localName.equals("outline") && (section == 4))
            {
            currentFont.extraXml += getCapturedXml();
            }
         else if (localName.equals("shadow") && (section == 4))
            {
            currentFont.extraXml += getCapturedXml();
            }
         else if (localName.equals("condense") && (section == 4))
            {
            currentFont.extraXml += getCapturedXml();
            }
         else if (localName.equals("extend") && (section == 4))
            {
            currentFont.extraXml += getCapturedXml();
            }
         else if (localName.equals("scheme") && (section == 4))
            {
            currentFont.extraXml += getCapturedXml();
            }
         else if (localName.equals("fill") && (section==5))
            {
            // patternFill, fgColor, bgColor and gradientFill have already filled currentFill;
            // colors use the same auto/indexed/rgb/tint/theme string as fonts.
            fills.add(currentFill);
            currentFill = null;
            }
         else if (localName.equals("patternFill") && (section==5))
            currentFill.patternType=getAttribute("patternType");
         else if (localName.equals("fgColor") && (section==5))
            currentFill.fgColor = ExcelUtils.formatMessage("auto={0};indexed={1};rgb={2};tint={3};theme={4}",getAttribute("auto"),getAttribute("indexed"),getAttribute("rgb"),getAttribute("tint"),getAttribute("theme"));
         else if (localName.equals("bgColor") && (section==5))
            currentFill.bgColor = ExcelUtils.formatMessage("auto={0};indexed={1};rgb={2};tint={3};theme={4}",getAttribute("auto"),getAttribute("indexed"),getAttribute("rgb"),getAttribute("tint"),getAttribute("theme"));
         else if (localName.equals("gradientFill") && (section==5))
            currentFill.gradientXml = getCapturedXml();
         else if (localName.equals("border") && (section==3))
            {
            // Border-level attributes are kept in the CellFormat flags: diagonalDown in strike,
            // diagonalUp in bold and outline in italic.
            if (getAttribute("diagonalDown").equals("1"))
               currentBorder.strike = true;
            if (getAttribute("diagonalUp").equals("1"))
               currentBorder.bold = true;
            if (getAttribute("outline").equals("1"))
               currentBorder.italic = true;
            // Side styles and colors were set while section was 7 to 10; start, end, vertical,
            // horizontal and diagonal were appended to format as raw XML.
            borders.add(currentBorder);
            currentBorder = null;
            }
         else if (localName.equals("left") && (section==7))
            {
            // A side without a style attribute keeps whatever style the new CellFormat started
            // with; the color of the side was set by a color child read in section 7.
            if (getAttribute("style").length()>0)
               currentBorder.leftBorder.style=getAttribute("style");
            // Going back to 3 lets the next side element switch section again; without it a
            // following right, top or bottom would not be recognised.
            section=3;
            }
         else if (localName.equals("right") && (section==8))
            {
            if (getAttribute("style").length()>0)
               currentBorder.rightBorder.style=getAttribute("style");
            section=3;
            }
         else if (localName.equals("top") && (section==9))
            {
            if (getAttribute("style").length()>0)
               currentBorder.topBorder.style=getAttribute("style");
            section=3;
            }
         else if (localName.equals("bottom") && (section==10))
            {
            if (getAttribute("style").length()>0)
               currentBorder.bottomBorder.style=getAttribute("style");
            section=3;
            }
         else if (localName.equals("start") && (section==3))
            currentBorder.format += getCapturedXml();
         else if (localName.equals("end") && (section==3))
            currentBorder.format += getCapturedXml();
         else if (localName.equals("vertical") && (section==3))
            currentBorder.format += getCapturedXml();
         else if (localName.equals("horizontal") && (section==3))
            currentBorder.format += getCapturedXml();
         else if (localName.equals("diagonal") && (section==3))
         {
            // An empty <diagonal/> is dropped; a diagonal with content, including any color inside
            // it, is kept only as raw XML because section stays 3 there.
            if (!getCapturedXml().trim().equals("<diagonal/>"))
               currentBorder.format += getCapturedXml();
         }
         else if (localName.equals("color") && (section==7))
            currentBorder.leftBorder.color = ExcelUtils.formatMessage("auto={0};indexed={1};rgb={2};tint={3};theme={4}",getAttribute("auto"),getAttribute("indexed"),getAttribute("rgb"),getAttribute("tint"),getAttribute("theme"));
         else if (localName.equals("color") && (section==8))
            currentBorder.rightBorder.color = ExcelUtils.formatMessage("auto={0};indexed={1};rgb={2};tint={3};theme={4}",getAttribute("auto"),getAttribute("indexed"),getAttribute("rgb"),getAttribute("tint"),getAttribute("theme"));
         else if (localName.equals("color") && (section==9))
            currentBorder.topBorder.color = ExcelUtils.formatMessage("auto={0};indexed={1};rgb={2};tint={3};theme={4}",getAttribute("auto"),getAttribute("indexed"),getAttribute("rgb"),getAttribute("tint"),getAttribute("theme"));
         else if (localName.equals("color") && (section==10))
            currentBorder.bottomBorder.color = ExcelUtils.formatMessage("auto={0};indexed={1};rgb={2};tint={3};theme={4}",getAttribute("auto"),getAttribute("indexed"),getAttribute("rgb"),getAttribute("tint"),getAttribute("theme"));
         else if (localName.equals("xf") && ((section==1) || (section==2)))
            {
            // Attributes are read when the xf closes, after its alignment, protection and extLst
            // children have set their parts of currentXf.
            currentXf.numFmtId = getAttribute("numFmtId");
            currentXf.fontId = getAttribute("fontId");
            if (currentXf.fontId.length()==0)   // fontId is optional: font 0
               currentXf.fontId = "0";
            currentXf.fillId = getAttribute("fillId");
            currentXf.borderId = getAttribute("borderId");
            currentXf.xfId=getAttribute("xfId");
            // Each boolean is set only when the attribute is exactly "1"; any other value leaves
            // the CellFormat3 default.
            if (getAttribute("quotePrefix").equals("1"))
               currentXf.quotePrefix = true;
            if (getAttribute("pivotButton").equals("1"))
               currentXf.pivotButton = true;
            if (getAttribute("applyNumberFormat").equals("1"))
               currentXf.applyNumberFormat=true;
            if (getAttribute("applyFont").equals("1"))
               currentXf.applyFont = true;
            if (getAttribute("applyFill").equals("1"))
               currentXf.applyFill = true;
            if (getAttribute("applyBorder").equals("1"))
               currentXf.applyBorder = true;
            if (getAttribute("applyAlignment").equals("1"))
               currentXf.applyAlignment = true;
            // applyProtection is kept in the protectionLocked field.
            if (getAttribute("applyProtection").equals("1"))
               currentXf.protectionLocked = true;
            // The same xf markup serves both lists; section tells whether it belongs to
            // cellStyleXfs (1) or cellXfs (2).
            if (section==1)
               cellStyleXfList.add(currentXf);
            else
               cellXfs.add(currentXf);
            currentXf = null;
            }
            else if (localName.equals("alignment") && ((section==1) || (section==2)))
               {
               // Flags are set only for "1"; the string attributes are copied as read, and an
               // empty result later means the attribute was absent (textRotation "" becomes 0).
               if (getAttribute("wrapText").equals("1"))
                  currentXf.wrapText=true;
               if (getAttribute("justifyLastLine").equals("1"))
                  currentXf.justifyLastLine=true;
               if (getAttribute("shrinkToFit").equals("1"))
                  currentXf.shrinkToFit=true;
               currentXf.textRotation=getAttribute("textRotation");
               currentXf.horizontal=getAttribute("horizontal");
               currentXf.vertical=getAttribute("vertical");
               currentXf.indent=getAttribute("indent");
               currentXf.relativeIndent=getAttribute("relativeIndent");
               currentXf.readingOrder=getAttribute("readingOrder");
               }
            else if (localName.equals("protection") && ((section==1) || (section==2)))
               currentXf.protectionXml = getCapturedXml();
            else if (localName.equals("extLst") && ((section==1) || (section==2)))
               currentXf.extensionXml = getCapturedXml();
            // </styleSheet>
            else if (localName.equals("cellStyles"))
               {
               //<cellStyles count="1">
               //<cellStyle name="Normal" xfId="0" builtinId="0" />
               //</cellStyles>
               if (cellStyleXfList.size()>0)
                  {
                  // The first cellStyleXfs entry is turned into a CellFormat2 in the same way
                  // getStyle does for cellXfs, except font, fill and border are always resolved,
                  // even for id 0.
                  CellFormat3 xf = (CellFormat3)cellStyleXfList.get(0);
                  CellFormat2 def = new CellFormat2();
                  def.setFormatCode(numFmts.lookupNumFmt(xf.numFmtId));
                  // fontOf adds a default font when the table is empty and falls back to font 0
                  // for an id past the end.
                  FontInfo f = fontOf(xf.fontId);
                  def.setFontName(f.name);
                  // One-element array used as an out parameter: the size is set only when f.size
                  // parses as a number.
                  double[] siz={0};
                  if (ExcelUtils.tryParseDouble(f.size,siz))
                     def.setFontSize(siz[0]);
                  def.setFontStyle(ExcelUtils.parseBinaryFlags(f.bold,f.italic));
                  def.setFontScript(ExcelUtils.fontPositionFromString(f.strike, f.vertAlign));
                  def.setFontColor(f.color);
                  def.setUnderline(ExcelUtils.underlineFromString(f.underline));
                  // Fill and border are looked up only when the xf names an id; otherwise def
                  // keeps the values from its constructor.
                  if ((xf.fillId!=null) && (xf.fillId.length()>0))
                     {
                     FillInfo bg = (FillInfo)fills.get(StringUtil.toInt(xf.fillId,0));
                     def.setBgColor(bg.bgColor);
                     def.setFgColor(bg.fgColor);
                     if (!bg.patternType.equals(""))
                        def.setFillPattern(bg.patternType);
                     }
                  if ((xf.borderId != null) && (xf.borderId.length() > 0))
                     {
                     CellFormat b = (CellFormat)borders.get(StringUtil.toInt(xf.borderId, 0));
                     def.setLeftBorderStyle(ExcelUtils.borderStyleFromString(b.leftBorder.style));
                     def.setLeftBorderColor(b.leftBorder.color);
                     def.setRightBorderStyle(ExcelUtils.borderStyleFromString(b.rightBorder.style));
                     def.setRightBorderColor(b.rightBorder.color);
                     def.setTopBorderStyle(ExcelUtils.borderStyleFromString(b.topBorder.style));
                     def.setTopBorderColor(b.topBorder.color);
                     def.setBottomBorderStyle(ExcelUtils.borderStyleFromString(b.bottomBorder.style));
                     def.setBottomBorderColor(b.bottomBorder.color);
                     }
                  def.setWrapText(xf.wrapText);
                  def.setTextRotation(xf.textRotation.equals("") ? 0 : StringUtil.toInt(xf.textRotation,0));
                  def.setProtectionXml(xf.protectionXml);
                  def.setHorizontalAlign(ExcelUtils.horizontalAlignFromString(xf.horizontal));
                  def.setVerticalAlign(ExcelUtils.verticalAlignFromString(xf.vertical));
                  // Only a style that differs from the built-in default is remembered, so
                  // getDefaultStyle returns null when the workbook's normal style is the default.
                  if (!def.isSameAs(CellFormat2.DEFAULT_FORMAT))
                     defaultStyle = def;
                  }
               // The whole cellStyles element is also kept as raw XML for toXml.
               cellStylesXml = getCapturedXml();
               }
            else if (localName.equals("colors") && (section == 0))
               colorsXml = getCapturedXml();
            else if (localName.equals("dxfs") && (section == 0))
               dxfsXml = getCapturedXml();
            else if (localName.equals("tableStyles") && (section == 0))
               tableStylesXml = getCapturedXml();
            else if (localName.equals("extLst") && (section == 0))
               extLstXml = getCapturedXml();
         }
      catch (Exception ex)
         {
         // Wraps any exception so callers of the parser see a single exception type.
         throw new ExcelException(ex);
         }
      }

   /**
    * Copies the four side styles and colors of a style into a new border entry, converting style
    * codes to their XML names; flags and raw diagonal XML stay at their defaults.
    */
   private CellFormat toBorderInfo(CellFormat2 style)
   {
      CellFormat b = new CellFormat();
      b.leftBorder.style = ExcelUtils.borderStyleToString(style.getLeftBorderStyle());
      b.leftBorder.color = style.getLeftBorderColor();
      b.rightBorder.style = ExcelUtils.borderStyleToString(style.getRightBorderStyle());
      b.rightBorder.color = style.getRightBorderColor();
      b.topBorder.style = ExcelUtils.borderStyleToString(style.getTopBorderStyle());
      b.topBorder.color = style.getTopBorderColor();
      b.bottomBorder.style = ExcelUtils.borderStyleToString(style.getBottomBorderStyle());
      b.bottomBorder.color = style.getBottomBorderColor();
      return b;
   }

   /**
    * Builds a font entry from a style for indexOrAdd; codes outside the ranges handled below leave
    * the FontInfo defaults for those fields.
    */
   private FontInfo toFontInfo(CellFormat2 style)
   {
      FontInfo f = new FontInfo();
      f.name=style.getFontName();
      f.size=style.getFontSize() + "";
      // strike,vertalign ...
      if (style.getFontScript() == 0)
         {
         // Script codes map as follows: 0 no strike, 1 strike, 2 superscript, 3 subscript, 4
         // strike plus superscript, 5 strike plus subscript; vertAlign is set only for 2 to 5.
         f.strike = "0";
         }
      else if (style.getFontScript() == 1)
         {
         f.strike = "1";
         }
      else if (style.getFontScript() == 5)
         {
         f.strike = "1";
         f.vertAlign = "subscript";
         }
      else if (style.getFontScript() == 4)
         {
         f.strike = "1";
         f.vertAlign = "superscript";
         }
      else if (style.getFontScript() == 2)
         {
         f.strike = "0";
         f.vertAlign = "superscript";
         }
      else if (style.getFontScript() == 3)
         {
         f.strike = "0";
         f.vertAlign = "subscript";
         }
      // b,i ...
      if (style.getFontStyle() == 0)
         {
         // Font style is a two-bit value, bit 1 bold and bit 2 italic: 0 none, 1 bold, 2 italic, 3
         // both.
         f.bold = "0";
         f.italic = "0";
         }
      else if (style.getFontStyle() == 1)
         {
         f.bold = "1";
         f.italic = "0";
         }
      else if (style.getFontStyle() == 2)
         {
         f.bold = "0";
         f.italic = "1";
         }
      else if (style.getFontStyle() == 3)
         {
         f.bold = "1";
         f.italic = "1";
         }

      if (style.getUnderline() == 0)
         {
         // Underline codes 0 to 4 become the XML names none, single, double, singleAccounting and
         // doubleAccounting.
         f.underline = "none";
         }
      else if (style.getUnderline() == 1)
         {
         f.underline = "single";
         }
      else if (style.getUnderline() == 2)
         {
         f.underline = "double";
         }
      else if (style.getUnderline() == 3)
         {
         f.underline = "singleAccounting";
         }
      else if (style.getUnderline() == 4)
         {
         f.underline = "doubleAccounting";
         }
      
      // The color string is copied as is, in the same auto/indexed/rgb/tint/theme form that the
      // parser produces.
      f.color = style.getFontColor();
      return f;
   }

   /**
    * Builds a fill entry from a style; the pattern is upgraded to solid when the style names a
    * color but no pattern.
    */
   private FillInfo toFillInfo(CellFormat2 style)
   {
      FillInfo fi = new FillInfo();
      fi.fgColor = style.getFgColor();
      fi.bgColor = style.getBgColor();
      fi.patternType = style.getFillPattern();
      // The comparison string is the color template with every part empty. Example: pattern "none"
      // with bgColor holding rgb=FFFF0000 becomes "solid"; with both colors empty it stays "none".
      if (fi.patternType.equals("none") && ((!fi.bgColor.equals("auto=;indexed=;rgb=;tint=;theme=")) || (!fi.fgColor.equals("auto=;indexed=;rgb=;tint=;theme="))))
         fi.patternType = "solid";
      return fi;
   }

   /** The font of an xf; a style sheet without fonts (other programs may write none) gets the default font as font 0. */
   private FontInfo fontOf(String fontId)
   {
   if (fonts.count()==0)
      fonts.add(toFontInfo(CellFormat2.DEFAULT_FORMAT));
   // Example: with three fonts, fontId "7" gives index 7, which is past the end, so font 0 is
   // returned.
   int i = StringUtil.toInt(fontId,0);
   return fonts.get(i < fonts.count() ? i : 0);
   }

   /**
    * Empties every table, the raw XML parts, the default style and both caches; the static
    * cacheLimit is also set back to 200 for all instances.
    */
   public void reset()
   {
   fonts.reset();
   fills.reset();
   borders.reset();
   numFmts.reset();
   cellXfs.reset();
   cellStyleXfList.clear();
   cellStylesXml = null;
   extLstXml = null;
   colorsXml = null;
   dxfsXml = null;
   tableStylesXml = null;
   defaultStyle = null;
   cachedStyleIndex = -1;
   cachedStyle = null;
   lastStyleIndex = -1;
   lastStyle = null;
   cacheLimit = 200;
   }

   /**
    * Null unless a cellStyles element was read whose first cellStyleXfs entry differs from
    * CellFormat2.DEFAULT_FORMAT.
    */
   public CellFormat2 getDefaultStyle()
   {
   return defaultStyle;
   }

   /**
    * Makes sure cellXfs has an entry built from the default style (the one read, or
    * CellFormat2.DEFAULT_FORMAT), then adds the gray125 fill.
    */
   public void ensureDefaultStyle()
   {
   CellFormat2 basis;
   CellFormat b;
   FillInfo fi;
   FontInfo f;
   NumFmt n;
   int borderIndex, fontIndex, fillIndex;

   // Each part is interned with indexOrAdd, so calling this twice adds nothing the second time.
   basis = defaultStyle != null ? defaultStyle : CellFormat2.DEFAULT_FORMAT;
   b = toBorderInfo(basis);
   fi = toFillInfo(basis);
   f = toFontInfo(basis);
   n = new NumFmt("",basis.getFormatCode());
   borderIndex = borders.indexOrAdd(b);
   fontIndex = fonts.indexOrAdd(f);
   fillIndex = fills.indexOrAdd(fi);
   CellFormat3 def = new CellFormat3();
   def.borderId = "" + borderIndex;
   def.fillId = "" + fillIndex;
   def.fontId = "" + fontIndex;
   def.numFmtId = "" + numFmts.indexOrAdd(n);
   // With empty tables, this xf gets index 0 and refers to font, fill, border and number format 0.
   cellXfs.indexOrAdd(def);
   // The gray125 fill is added after the default fill, so on an empty fill table it lands at index
   // 1, the position SpreadsheetML readers expect for it.
   FillInfo gray125 = new FillInfo();
   gray125.patternType = "gray125";
   gray125.fgColor = "auto=;indexed=;rgb=;tint=;theme=";
   gray125.bgColor = "auto=;indexed=;rgb=;tint=;theme=";
   gray125.gradientXml = "";
   fills.indexOrAdd(gray125);
   }

   /**
    * Writes the parts in the order the SpreadsheetML schema requires: numFmts, fonts, fills,
    * borders, cellStyleXfs, cellXfs, cellStyles, dxfs, tableStyles, colors, extLst.
    */
   public String toXml()
   {
      StringBuffer ret = new StringBuffer();
      ret.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n");
      ret.append("<styleSheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:mc=\"http://schemas.openxmlformats.org/markup-compatibility/2006\" mc:Ignorable=\"x14ac x16r2 xr\" xmlns:x14ac=\"http://schemas.microsoft.com/office/spreadsheetml/2009/9/ac\" xmlns:x16r2=\"http://schemas.microsoft.com/office/spreadsheetml/2015/02/main\" xmlns:xr=\"http://schemas.microsoft.com/office/spreadsheetml/2014/revision\">");
      // numFmts is written even when empty, with count 0.
      ret.append(ExcelUtils.formatMessage("<numFmts count=\"{0}\">",new String[]{ExcelUtils.formatInteger(numFmts.count())}));
      ret.append(numFmts.toXml());
      ret.append("</numFmts>");
      // This adds a font to the table as a side effect, so a later fontOf or addStyle sees it at
      // index 0.
      if (fonts.count()==0)   // a style sheet read without fonts: font 0 is the default font
         fonts.add(toFontInfo(CellFormat2.DEFAULT_FORMAT));
      ret.append(ExcelUtils.formatMessage("<fonts count=\"{0}\">",new String[]{ExcelUtils.formatInteger(fonts.count())}));
      ret.append(fonts.toXml());
      ret.append("</fonts>");
      ret.append(ExcelUtils.formatMessage("<fills count=\"{0}\">",new String[]{ExcelUtils.formatInteger(fills.count())}));
      ret.append(fills.toXml());
      ret.append("</fills>");
      ret.append(ExcelUtils.formatMessage("<borders count=\"{0}\">",new String[]{ExcelUtils.formatInteger(borders.count())}));
      ret.append(borders.toXml());
      ret.append("</borders>");
      // With no cellStyleXfs read, one plain xf pointing at entry 0 of each table is written so
      // that xfId 0 and the Normal cell style below resolve.
      if (cellStyleXfList.size()==0)
      {
         ret.append("  <cellStyleXfs count=\"1\"> <xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\" /></cellStyleXfs>");
      }
      else {
         ret.append(ExcelUtils.formatMessage("<cellStyleXfs count=\"{0}\">",new String[]{ExcelUtils.formatInteger(cellStyleXfList.size())}));
         for (int i = 0;i<cellStyleXfList.size();i++)
            ((CellFormat3)cellStyleXfList.get(i)).writeXml(ret);
         ret.append("</cellStyleXfs>");
      }
      // Counts are taken from the same tables whose XML follows, so each count matches the number
      // of entries written.
      ret.append(ExcelUtils.formatMessage("<cellXfs count=\"{0}\">",new String[]{ExcelUtils.formatInteger(cellXfs.count())}));
      ret.append(cellXfs.toXml());
      ret.append("</cellXfs>");

      // the cellStyles tag needs valid content when no style sheet was read
      if (cellStylesXml == null)
         ret.append(" <cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\" />" + "</cellStyles>");
      else
         ret.append(cellStylesXml);

      // Empty dxfs and default tableStyles are written when none were read; colors and extLst are
      // written only if captured.
      if (dxfsXml == null)
         ret.append("<dxfs count=\"0\" />");
      else
         ret.append(dxfsXml);
      if (tableStylesXml == null)
         ret.append("<tableStyles count=\"0\" defaultTableStyle=\"TableStyleMedium9\" defaultPivotStyle=\"PivotStyleLight16\" />");
      else
         ret.append(tableStylesXml);
      if (colorsXml != null)
         ret.append(colorsXml);
      if (extLstXml != null)
         ret.append(extLstXml);
      ret.append("</styleSheet>");
      return ret.toString();
   }


        /**
         * Results are copies, so a caller that changes the returned style cannot alter the cached
         * one.
         */
        public CellFormat2 getStyle(int xfIndex)
   {
      try
         {
         // Cache hit: repeated calls for the same index skip all table lookups; the cache starts
         // at -1, which no stored index matches.
         if (xfIndex == cachedStyleIndex)
            return cachedStyle.copy();
         // A document with no cellXfs gets a default entry here, so index 0 can be resolved.
         if (cellXfs.count()==0)   // documents without a default/normal cell style
            ensureDefaultStyle();
         CellFormat3 cf = (CellFormat3)cellXfs.get(xfIndex);
         CellFormat2 ret = new CellFormat2();
         ret.setFormatCode((numFmts.lookupNumFmt(cf.numFmtId))+"");
         // Font, fill and border id "0" are not looked up, leaving the CellFormat2 constructor
         // values; only other ids read the tables.
         if (!cf.fontId.equals("0"))
            {
            FontInfo f = fontOf(cf.fontId);
            ret.setFontName(f.name);
            double[] siz={0};
            if (ExcelUtils.tryParseDouble(f.size,siz))
               ret.setFontSize(siz[0]);
            ret.setFontStyle(ExcelUtils.parseBinaryFlags(f.bold,f.italic));
            ret.setFontScript(ExcelUtils.fontPositionFromString(f.strike, f.vertAlign));
            ret.setFontColor(f.color);
            ret.setUnderline(ExcelUtils.underlineFromString(f.underline));
            }
         if (!cf.fillId.equals("0"))
            {
            // A fill with an empty patternType leaves the pattern of ret as constructed.
            FillInfo bg = (FillInfo)fills.get(StringUtil.toInt(cf.fillId,0));
            ret.setBgColor(bg.bgColor);
            ret.setFgColor(bg.fgColor);
            if (!bg.patternType.equals(""))
               ret.setFillPattern(bg.patternType);
            }
         if (!cf.borderId.equals("0"))
            {
            CellFormat b = (CellFormat)borders.get(StringUtil.toInt(cf.borderId,0));
            ret.setLeftBorderStyle(ExcelUtils.borderStyleFromString(b.leftBorder.style));
            ret.setLeftBorderColor(b.leftBorder.color);
            ret.setRightBorderStyle(ExcelUtils.borderStyleFromString(b.rightBorder.style));
            ret.setRightBorderColor(b.rightBorder.color);
            ret.setTopBorderStyle(ExcelUtils.borderStyleFromString(b.topBorder.style));
            ret.setTopBorderColor(b.topBorder.color);
            ret.setBottomBorderStyle(ExcelUtils.borderStyleFromString(b.bottomBorder.style));
            ret.setBottomBorderColor(b.bottomBorder.color);
            }
         ret.setWrapText(cf.wrapText);
         ret.setTextRotation(cf.textRotation.equals("") ? 0 : StringUtil.toInt(cf.textRotation,0));
         ret.setProtectionXml(cf.protectionXml);
         ret.setHorizontalAlign(ExcelUtils.horizontalAlignFromString(cf.horizontal));
         ret.setVerticalAlign(ExcelUtils.verticalAlignFromString(cf.vertical));
         // The cache holds its own copy, so the ret handed back stays independent of it.
         cachedStyleIndex = xfIndex;
         cachedStyle = ret.copy();
         return ret;
         }
      catch (RuntimeException ex)
         {
         throw new ExcelException(ex);
         }
   }

   /**
    * Interns a style into the tables and returns its cellXfs index; equal styles get the same
    * index because every table uses indexOrAdd.
    */
   public int addStyle(CellFormat2 style)
      {
      int index;
      // Fast path: a style equal to the previous call returns the stored index without building
      // anything.
      if (style.isSameAs(lastStyle))
         {
         return lastStyleIndex;
         }
      else
         {
         // Flag groups decide which parts are written. Example: 0x0204 sets applyBorder (0x0200)
         // and applyNumFmt (0x0004), so font, fill and alignment keep the CellFormat3 defaults.
         int applyFlags = style.getApplyFlags();
         boolean applyFont = (applyFlags & ( 0x0008 | 0x0010 | 0x0020 | 0x0040 | 0x1000 |0x2000)) > 0 ;
         boolean applyFill = (applyFlags & ( 0x0080 | 0x0100 | 0x4000)) > 0;
         boolean applyBorder = (applyFlags & 0x0200) > 0;
         boolean applyNumFmt = (applyFlags & 0x0004) > 0;
         boolean applyAlignments = (applyFlags & (0x0001 | 0x0002 | 0x0800 | 0x0400)) > 0;
         boolean protectLocked = (applyFlags & 0x8000) > 0;
         CellFormat3 s = new CellFormat3();

         if (applyFont)
            {
            index = fonts.indexOrAdd(toFontInfo(style));
            s.fontId = index + "";
            // Index 0 is the default font, so an xf that points at it does not mark applyFont;
            // fill, border and number format follow the same rule.
            s.applyFont = (index != 0);
            }
         if (applyFill)
            {
            index = fills.indexOrAdd(toFillInfo(style));
            s.fillId = index + "";
            s.applyFill = (index != 0);
            }
         if (applyBorder)
            {
            index = borders.indexOrAdd(toBorderInfo(style));
            s.borderId = index + "";
            s.applyBorder = index != 0;
            }
         if (applyNumFmt)
            {
            s.numFmtId = numFmts.indexOrAdd(new NumFmt("",style.getFormatCode())) + "";
            // A format code that resolves to id 0 leaves applyNumberFormat false, like the id-0
            // rule above.
            s.applyNumberFormat = !s.numFmtId.equals("0");
            }
         if (applyAlignments)
            {
            // A rotation of 0 or less is not written, so textRotation stays empty.
            if (style.getTextRotation() > 0)
               s.textRotation = style.getTextRotation() + "";
            s.wrapText = style.isWrapText();
            s.horizontal = ExcelUtils.horizontalAlignToString(style.getHorizontalAlign());
            s.vertical = ExcelUtils.verticalAlignToString(style.getVerticalAlign());
            // Alignment is marked as applied only when some value was written, e.g. no wrap, no
            // rotation and empty horizontal and vertical names leave it false.
            s.applyAlignment = s.wrapText || (!s.textRotation.equals("")) || (!s.vertical.equals("")) || (!s.horizontal.equals(""));
            }
         if (protectLocked)
            {
            s.protectionXml = style.getProtectionXml();
            }

         // A copy is memoised so that a caller changing its style afterwards does not change what
         // the fast path compares against.
         lastStyle = style.copy();
         lastStyleIndex = cellXfs.indexOrAdd(s);
         return lastStyleIndex;
         }
      }
   }
