/*
 * Static helpers for the Excel provider: deciding whether a connection targets an Open XML
 * workbook, turning connection properties into ExcelOptions, opening sheets, and building unique
 * column names and column indexes. createOptions is the central path: it calls
 * applyHeaderLocation, which parses its setting with parseProperties, then applyTypeDetection, and
 * then copies the file or stream, handle, value modes, locale and null markers. The first
 * getColumns opens a workbook with those options, loads it, finds the sheet through openSheet and
 * splitSheetAndRange, and releases the workbook in finally. resolveColumnIndexes and writeRow
 * share the convention that index -1 stands for RowId and is skipped on write.
 */
package RenvaLin;

import java.io.InputStream;
import java.sql.Types;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

public class ExcelFileExtensions
{
  /**
   * In AUTO mode the lower-cased file extension is looked up in this list.
   */
  public final static String[] SUPPORTED_EXTENSIONS = { ".xlsx", ".xlsm" };

  /**
   * Created once when the class loads and shared by every caller through this static field.
   */
  protected static ExcelCache sharedCache = new ExcelCache();

  /**
   * The checks run in order: an open handle wins, then a stream source, then the version and
   * extension. A version of exactly "2007" forces true, "AUTO" (the default when version is unset)
   * tests the extension, and any other version gives false. A file with no extension throws even
   * when the version is "2007".
   */
  protected static boolean isOpenXml(Connection2 connection) throws ProviderException
  {
    String fileHandle = connection.getProperty("handle");
    if ((!StringUtil.isEmpty(fileHandle)) && Workbooks.isOpen(fileHandle))
    {
      return true;
    }

    if (isStreamSource(connection))
      return true;

    String version = getStringOrDefault(connection, "version", "AUTO");
    String filename = StringUtil.getExtension(connection.getProperty("file"));
    if (StringUtil.isEmpty(filename))
    {
      throw JapaneseMessages.createError("ExcelException",
                        "You must specify an Excel file: Set the URI property to an .xlsx file or .xlsm file.",
                        new Object[0]);
    }

    boolean openXml = false;
    if (version.compareTo("2007") == 0)
      openXml = true;
    else if (version.compareTo("AUTO") == 0)
    {
      openXml = ((filename != null) && (Arrays.asList(
        SUPPORTED_EXTENSIONS).indexOf(filename.toLowerCase()) > -1));
    }

    return openXml;
  }

  protected static boolean isStreamSource(Connection2 connection)
        throws ProviderException
  {
    // Only the runtime type matters: a file property holding an InputStream marks a stream source.
    Object sourceObject = connection.getProperty("file");
    return (sourceObject instanceof InputStream);
  }

  /**
   * Names are compared without regard to case, and the array is changed in place and also
   * returned. Example: {"Name","name","name1"} becomes {"Name","name1","name11"}, because the
   * third entry collides with the "name1" stored for the second entry.
   */
  protected static String[] makeUniqueNames(String[] args)
  {
    StringTable table = new StringTable();

    String str;
    for (int i = 0; i < args.length; i++)
    {
      str = args[i];

      // Make sure the string is unique. If it isn't, append a number that
      // causes it to be unique. If the new uniquely numbered string is
      // also not unique, then increment the eccentricity number until
      // it is unique.
      int eccentricity = 0;
      String s = str.toLowerCase();
      while (table.containsKey(s))
        s = str.toLowerCase() + (++eccentricity);

      if (eccentricity > 0)
        str += eccentricity;

      // We store the unique string as the key and an empty string as the value.
      args[i] = str;
      // The key is stored lower-cased so that later names collide regardless of case.
      table.put(str.toLowerCase(), "");
    }

    return args;
  }

  /**
   * Within the file/stream branch exactly one of fileName and stream is set. The locale is
   * resolved from "Current", so it is always the JVM default and the Locale.US fallback is never
   * used.
   */
  protected static ExcelOptions createOptions(Connection2 connection)
      throws ProviderException
  {
    String str;

    ExcelOptions options = new ExcelOptions();

    // Resolve the header location settings, given as [key1=value1;key2=value2;...]
    applyHeaderLocation(connection, options);

    applyTypeDetection(connection, options);

    Object fileObject = connection.getProperty("file");
    if (fileObject instanceof InputStream)
    {
      options.useStream = true;
      options.fileName = null;
      options.stream = fileObject;
    }
    else
    {
      options.useStream = false;
      options.fileName = connection.getProperty("file");
      options.stream = null;
    }

    options.handle = connection.getProperty("handle");

    // CloseFile defaults to true when unset or unparsable; overwrite defaults to false.
    options.closeFile = StringUtil.toBoolean(connection.getProperty("CloseFile"), true);
    options.logFile = getStringOrDefault(connection, "logfile", "");

    options.overwrite = StringUtil.toBoolean(connection.getProperty("overwrite"), false);

    options.readEmptyAsNull = false;
    options.readNullAsEmpty = false;
    // Only "readasnull" (any case) turns this on; any other value leaves it false, and the same
    // holds for "readasempty" below.
    str = connection.getProperty("emptyvaluemode");
    if (!StringUtil.isEmpty(str) &&
        str.toLowerCase().equals("readasnull"))
      options.readEmptyAsNull = true;

    str = connection.getProperty("nullvaluemode");
    if (!StringUtil.isEmpty(str) &&
        str.toLowerCase().equals("readasempty"))
      options.readNullAsEmpty = true;

    options.ignoreCalcError = StringUtil.toBoolean(connection.getProperty("ignorecalcerror"), false);

    options.hasCrossSheetReferences = false;

    if (StringUtil.toBoolean(connection.getProperty("hascrosssheetreferences"), false))
      options.hasCrossSheetReferences = true;

    options.locale = resolveLocale("Current", Locale.US);

    options.dimension = connection.getProperty("Dimension");

    // NullValues is a comma-separated list of strings to be read as null.
    options.nullValues = StringUtil.split(connection.getProperty("NullValues"),',');

    return options;
  }

  protected static Hashtable<String, String> parseProperties(String text)
        throws ProviderException
  {
    // An entry without a value is stored under default_property_key_name.
    Hashtable<String, String> list = new Hashtable<String, String>();

    if (StringUtil.isEmpty(text))
      return list;

    // Keys are passed through StringUtil.normalize. A later pair with the same key overwrites an
    // earlier one, and when several pairs have no value only the last one's key is kept under the
    // default key.
    Vector keys = new Vector (), values = new Vector ();
    StringUtil.parsePairs (text, keys, values);
    for (int i = 0; i < keys.size(); i++)
    {
      String key = StringUtil.normalize ((String) keys.elementAt (i));
      String value = (String) values.elementAt (i);
      if (StringUtil.isEmpty (value))
        list.put("default_property_key_name", key);
      else
        list.put(key, value);
    }

    return list;
  }

  protected static Vector<SheetColumn> getColumns(Connection2 connection, String workbookName)
      throws ProviderException
  {
    Workbook reader = null;

    try
    {
      // A fresh workbook is opened and loaded for every call; the finally block releases it even
      // when the sheet lookup throws.
      reader = Workbooks.open(createOptions(connection), false);
      reader.load();

      return openSheet(reader, workbookName).getColumns();
    }
    finally
    {
      if (reader != null)
      {
        reader.release();
        reader = null;
      }
    }
  }

  /**
   * The output columns of a sheet's header cells: the names given in "headernames", else the
   * field name, else the address name (column letter), made unique next to RowId; and the type.
   */
  protected static Vector<ColumnDef> getColumns(Connection2 connection, Vector<CellInfo> headerCells)
      throws ProviderException
  {
    String[] given = new String[0];
    if (!StringUtil.isEmpty(connection.getProperty("headernames")))
      given = StringUtil.split(connection.getProperty("headernames"), ",");

    // Slot 0 holds RowId so that a header with the same name gets numbered. Example: header names
    // {"RowId", ""} at columns A and B give names {"RowId","RowId","B"}, which become
    // {"RowId","RowId1","B"}, and the returned columns are RowId1 and B.
    String[] names = new String[headerCells.size() + 1];
    names[0] = "RowId";
    for (int i = 0; i < headerCells.size(); i++)
    {
      CellInfo cell = headerCells.elementAt(i);
      // headernames apply by position; header cells past the end of that list fall back to the
      // cell's own name, and then to its address.
      String name = i < given.length ? given[i] : cell.name;
      names[i + 1] = StringUtil.isEmpty(name) ? cell.address : name;
    }
    names = makeUniqueNames(names);

    Vector<ColumnDef> columns = new Vector<ColumnDef>();
    for (int i = 0; i < headerCells.size(); i++)
      columns.add(new ColumnDef(names[i + 1], headerCells.elementAt(i).type));
    return columns;
  }

  /**
   * The output lines up with args, and args matched by no key stay null. Keys and values are
   * semicolon lists paired by position, and only the first matching arg gets each value; for
   * example, args {"a","b"} with "B;x" and "2;9" give {null,"2"}.
   */
  protected static String[] mapValues(String[] args, String oldValue, String newValue)
  {
    String[] output = new String[args.length];

    if (!StringUtil.isEmpty(oldValue))
    {
      String[] keys = StringUtil.split(oldValue, ";");
      String[] values = StringUtil.split(newValue, ";");

      if (keys == null)
        return output;

      for (int i = 0; i < keys.length; i++)
      {
        String search = keys[i];
        for (int j = 0; j < args.length; j++)
        {
          if (StringUtil.equalsIgnoreCase(search, args[j]))
          {
            output[j] = values[i];
            break;
          }
        }
      }
    }

    return output;
  }

  protected static int[] resolveColumnIndexes(Sheet sheet,
                                              String[] columnNames)
      throws ProviderException
  {
    // A null list yields an empty array.
    if (columnNames == null)
      return new int[0];

    // Read the columns of the sheet once, then search them for each
    // column name
    Vector sheetCols = sheet.getColumns();
    int[] indexes = new int[columnNames.length];

    boolean found;
    for (int i = 0; i < columnNames.length; i++)
    {
      found = false;
      for (int j = 0; j < sheetCols.size(); j++)
      {
        SheetColumn sheetColumn = (SheetColumn) sheetCols.elementAt(j);
        if (StringUtil.equalsIgnoreCase(sheetColumn.name, columnNames[i]))
        {
          found = true;
          indexes[i] = sheetColumn.index;
          break;
        }
      }

      if (!found)
      {
        // -1 marks RowId, and writeRow skips that index. Any other name not found among the
        // sheet's columns is passed to sheet.resolveColumn.
        if (StringUtil.equalsIgnoreCase("RowId", columnNames[i]))
        {
          // RowId is not an Excel column name!
          indexes[i] = -1;
        }
        else
          indexes[i] = sheet.resolveColumn(columnNames[i]);
      }
    }
    return indexes;
  }

  protected static String newUniqueId()
  {
    // The hash of a random UUID is a 32-bit int, so the result has at most eight hex digits.
    return Integer.toHexString(UUID.randomUUID().hashCode());
  }

  protected static String[] getValues(Connection2 connection, String name)
        throws ProviderException
  {
    AttributeReader attributes = connection.getProperties();
    int count = attributes.count(name);
    String[] output = new String[count];
    for (int i = 0; i < count; i++)
    {
      String value = attributes.get(name, i);
      // Entries that are the same object as DataMarkers.MISSING stay null in the output; the
      // others are read a second time from the attribute list.
      if (DataMarkers.MISSING != value)
        output[i] = attributes.get(name, i);
    }
    return output;
  }

  protected static String[] splitSheetAndRange(Workbook database, String virtualPath)
        throws ProviderException
  {
    String sheetName = virtualPath;
    String rangeName = "";
    int pos = -1;
    // "Sheet#Range" splits at the first '#'. Otherwise the path is looked up as a defined name;
    // for example, an address "Sheet1!$A$1:$B$5" yields the normalized sheet name and range
    // "A1:B5". If the name does not resolve, or the address has no '!' after its first character,
    // the whole path is the sheet name and the range stays empty.
    if ((pos = virtualPath.indexOf('#')) > -1)
    {
      sheetName = virtualPath.substring(0, pos);
      rangeName = virtualPath.substring(pos + 1);
    }
    else
    {
      String address = database.resolveName(virtualPath);
      if (!StringUtil.isEmpty(address))
      {
        pos = address.indexOf("!");
        if (pos > 0)
        {
          sheetName = CellRefUtil.normalizeSheetName(address.substring(0, pos));
          rangeName = StringUtil.replace(address.substring(pos + 1), "$", "");
        }
      }
    }

    return (new String[] { sheetName, rangeName });
  }

  protected static Sheet openSheet(Workbook database, String virtualPath)
      throws ProviderException
  {
    String[] sheetAndRange = splitSheetAndRange(database, virtualPath);
    Sheet sheet = database.getSheet(sheetAndRange[0]);
    // A range is set on the sheet only when one was found.
    if (!StringUtil.isEmpty(sheetAndRange[1]))
    {
      sheet.setRange(sheetAndRange[1]);
    }
    return sheet;
  }

  protected static int increment(int value)
  {
    return (value + 1);
  }

  protected static int decrement(int value)
  {
    return (value - 1);
  }

  protected void writeRow(RowCursor cursor,
                                 int rowIndex,
                                 int[] columnIndexes,
                                 String[] row,
                                 String[] columnTypes,
                                 boolean allowFormula)
        throws ProviderException
  {
    // Column indexes pair with row and columnTypes by position; -1 entries such as RowId are
    // skipped.
    cursor.moveToRow(rowIndex);

    for (int i = 0; i < columnIndexes.length; i++)
    {
      if (columnIndexes[i] == -1)
        continue;

      cursor.moveToColumn(columnIndexes[i]);

      // A value is written as a formula only when allowFormula is set and it starts with '='; the
      // '=' is stripped. Null values skip this check.
      if ((row[i] != null) && row[i].startsWith("=") && allowFormula)
      {
        cursor.setFormula(row[i].substring(1));
        continue;
      }

      // The column type of the source, when given, sets the type of the
      // cell on the destination
      String type;
      if (columnTypes != null && columnTypes.length > i)
        type = sqlTypeToName(StringUtil.toInt(columnTypes[i], Types.VARCHAR));
      else
        type = "string";

      cursor.setType(type);
      cursor.setValue(row[i]);
    }
  }

  protected static String getStringOrDefault(Connection2 connection,
                                             String key, String defaultValue)
        throws ProviderException
  {
    String output = connection.getProperty(key);
    // Both a missing and an empty property fall back to the default.
    if (StringUtil.isEmpty(output))
      output = defaultValue;
    return (output);
  }

  private static void applyHeaderLocation(Connection2 connection,
					  ExcelOptions options)
        throws ProviderException
  {
    // An unset property becomes "NONE", which parses to a single default entry.
    Hashtable<String, String> headerLocationTable = parseProperties(
      getStringOrDefault(connection, "headerlocation", "NONE"));
    Enumeration<String> e = headerLocationTable.keys();

    // These defaults stand when no default entry is given; the per-sheet tables start empty on
    // every call.
    options.orientation = "vertical";
    options.hasHeaders = false;
    options.sheetHasHeaders = new Hashtable<String, Boolean>();
    options.sheetOrientations = new Hashtable<String, String>();

    while (e.hasMoreElements())
    {
      String key = StringUtil.normalize(e.nextElement());
      if (!headerLocationTable.containsKey(key))
        continue;

      String headerLocation = headerLocationTable.get(key).toLowerCase();

      // top gives vertical with headers, left gives horizontal with headers, and nonevertical
      // gives horizontal without; none and unrecognized values keep vertical without headers.
      String columnOrientation = "vertical";
      boolean hasHeaders = false;

      if (headerLocation.compareTo("top") == 0)
      {
        columnOrientation = "vertical";
        hasHeaders = true;
      }
      else if (headerLocation.compareTo("none") == 0)
      {
        columnOrientation = "vertical";
        hasHeaders = false;
      }
      else if (headerLocation.compareTo("left") == 0)
      {
        columnOrientation = "horizontal";
        hasHeaders = true;
      }
      else if (headerLocation.compareTo("nonevertical") == 0)
      {
        columnOrientation = "horizontal";
        hasHeaders = false;
      }

      // The default entry sets the workbook-wide settings; every other key is treated as a sheet
      // name with its own settings.
      if (StringUtil.equalsIgnoreCase("default_property_key_name", key))
      {
        options.orientation = columnOrientation;
        options.hasHeaders = hasHeaders;
        continue;
      }

      options.sheetHasHeaders.put(key, hasHeaders);
      options.sheetOrientations.put(key, columnOrientation);
    }
  }

  private static void applyTypeDetection(Connection2 connection, ExcelOptions options)
        throws ProviderException
  {
    // -1 is the value for an unset scheme, for "columnformat" and for any unrecognized scheme;
    // "none" gives 0, and "rowscan" takes rowScandepth, falling back to -1 if that is unparsable.
    options.typeDetectionRows = -1;

    String detectionScheme = getStringOrDefault(connection, "typedetectionscheme", "");

    if (!StringUtil.isEmpty(detectionScheme))
    {
      if (StringUtil.equalsIgnoreCase(detectionScheme, "none"))
        options.typeDetectionRows = 0;

      else if (StringUtil.equalsIgnoreCase(detectionScheme, "rowscan"))
        options.typeDetectionRows = StringUtil.toInt(connection.getProperty(
          "rowScandepth"), -1);

      else if (StringUtil.equalsIgnoreCase(detectionScheme, "columnformat"))
        options.typeDetectionRows = -1;
    }
  }

  private static Locale resolveLocale(String locale, Locale defaultValue)
      throws ProviderException
  {
    // "Current" returns the JVM default. Other names have '-' turned into '_' and are matched
    // without regard to case against Locale.toString (for example, "en-US" matches en_US); no
    // match throws, and an empty name returns defaultValue.
    Locale realLocale = null;

    if (!StringUtil.isEmpty(locale))
    {
      if (locale.equalsIgnoreCase("Current"))
        return Locale.getDefault();

      locale = locale.replace("-", "_");
      Locale[] locales = Locale.getAvailableLocales();
      boolean found = false;
      for (Locale availableLocale : locales)
      {
        if (locale.equalsIgnoreCase(availableLocale.toString()))
        {
          realLocale = availableLocale;
          found = true;
          break;
        }
      }
      if (!found)
      {
        throw JapaneseMessages.createError("GetRealException",
                                "The culture setting [{0}] is not supported.",
                                new Object[]{locale});
      }
    }
    else
      realLocale = defaultValue;

    return realLocale;
  }

  private static String sqlTypeToName(int type)
  {
    String typeName = "";
    // Numeric codes map to "double", date and time codes to "datetime", and BOOLEAN to "bool";
    // every other code, VARCHAR included, maps to "string".
    switch (type)
    {
      case Types.INTEGER:
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.DECIMAL:
      case Types.SMALLINT:
      case Types.BIGINT:
      case Types.TINYINT:
        typeName = "double";
        break;

      case Types.VARCHAR:
        typeName = "string";
        break;

      case Types.DATE:
      case Types.TIMESTAMP:
      case Types.TIME:
        typeName = "datetime";
        break;

      case Types.BOOLEAN:
        typeName = "bool";
        break;

      default:
        typeName = "string";
        break;
    }
    return typeName;
  }
}
