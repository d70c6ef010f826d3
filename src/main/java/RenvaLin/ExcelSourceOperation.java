/*
 * Turns a connection's Excel settings into the property set (props) that later Excel operations
 * read, checking the settings as it goes. initialize must be called first: it stores the context
 * and calls configure, which loads the connection and query and then sets the fields that
 * applyTableDefinitions, downloadExcelFile and findSchemaProperties read. configure builds the
 * list of workbook files from a local path, a local folder, a cloud download or the ExcelFile
 * property. It then copies options, works out header locations, adds query criteria, ordering and
 * limits, and can open a file handle that it stores on the connection for reuse. The static
 * openStreams table and streamLock are shared by every instance, and closeStream uses both.
 */
package RenvaLin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
   This class contains common routines used by the excel connectors 
*/
public class ExcelSourceOperation {
  // holds opened streams. The key is the hashcode, the value is the stream
  private final static Hashtable openStreams = new Hashtable();
  // lock to protect access to openStreams
  private final static Object streamLock = new Object(); 

	/**
	 * Set by initialize, and the source of the "connection" and "query" attributes, the Table and
	 * TableName properties, and the OpenFileAction call in configure.
	 */
	protected Connection2 context = null;
	/**
	 * Created in initialize and filled by configure, applyTableDefinitions and downloadExcelFile;
	 * each value lands here as a string.
	 */
	protected AttributeReader props = null;
	protected ConnectionBase connection = null;
  protected CriteriaBuilder queryBuilder = null;
  protected ArgumentList query = null;
  protected ReaderFactory sheetReader;
  /**
   * Assigned only when the LogFile property is non-blank; otherwise it stays null.
   */
  protected LogWriter logger = null;  
  
  /**
   * The context must be stored before configure runs, because configure reads the connection and
   * query from it right away.
   */
  public void initialize(Connection2 c) throws ProviderException {
    this.context = c;
    this.props = ConfigCopier.create();
    
    configure(props);
  }

  /**
     Determines if a table corresponding to a spreadsheet
     exists in this excel workbook.
  */
  public static boolean tableExists(ConnectionBase connection, String table) throws ProviderException {
    // Names are compared case-insensitively; a null table list gives false. Any exception,
    // including one from listTables itself, is rethrown wrapped as a ProviderException named
    // "TableExistException".
    try {
			TableInfo []tables = connection.listTables(null, null, null);
      if (tables != null) {
        for (int i = 0; i < tables.length; i++) {
          if (StringUtil.equalsIgnoreCase(tables[i].getName(), table)) {
            return true;
          }
        }
        return false;
      } else {
        return false;
      }
    } catch (Exception e) {
      throw new ProviderException("TableExistException", "", e);
    }
  }

  /**
   * Each step writes into props, and several later steps read what earlier ones wrote. Every
   * validation error is thrown before the file handle is opened at the end, so a rejected
   * configuration opens nothing.
   */
  protected void configure(AttributeReader props) throws ProviderException {
    queryBuilder = new CriteriaBuilder();
    
    connection = (ConnectionBase)context.getAttribute("connection");
    query = (ArgumentList)context.getAttribute("query");
	  sheetReader = new ReaderFactory(connection, query);

    String uri;
    int rowScanDepth;
    String temp;

    // If set to true, Excel files in subfolders are listed as well.
    boolean includeSubdirectories = connection.getBoolean(
        "IncludeSubdirectories", false);    
    
    boolean aggregateFiles = connection.getBoolean(
        "AggregateFiles", false);

    // BufferChanges defaults to true while AggregateFiles defaults to false. Turning on
    // AggregateFiles therefore also needs BufferChanges set to false explicitly, or the check
    // below throws.
    boolean bufferChanges = StringUtil.toBoolean(connection.get("BufferChanges"), true);
    
    if (aggregateFiles && bufferChanges) {
      throw JapaneseMessages.createError("ExecuteOperationException", 
          StringUtil.format("The property {0} must be set to {1} when the property {2} is set to {3}", new String[] { 
            "BufferChanges", "false", "AggregateFiles", "true"}));
    }    

    if (aggregateFiles) {
      props.set("AggregateFiles", "true");
    } else {
      props.set("AggregateFiles", "false");
    }    
    
    // CloseFile is always the opposite of bufferChanges, so buffered changes keep the workbook
    // open between reads.
    if (bufferChanges) {
      // Keep the file open after reading
      props.set("CloseFile", "false");
    } else {
      // Close the file after reading it
      props.set("CloseFile", "true");
    }
    
    // Read only after AggregateFiles and CloseFile are set, since props is passed in here.
    uri = SourcePaths.getDataSourceUri(connection, props);
    
    ArrayList fileList = new ArrayList();    
    
    if (!StringUtil.isBlank(uri)) {
    	props.set("URI", uri);
    	String extension = StringUtil.getExtension(uri);
    	// UNKNOWN is rejected and LOCAL_FILE is handled as a path; every other storage type is
    	// treated as a cloud source that must name one workbook.
    	StorageType storageType = UriSchemes.detectType(uri, connection);
    	
    	if (storageType == StorageType.UNKNOWN) {
        throw JapaneseMessages.createError("ExecuteOperationException", 
            StringUtil.format("The value \"{0}\" is not supported in the URI.", new String[] {uri}));
    	} else if (storageType == StorageType.LOCAL_FILE) {
        if (StringUtil.startsWith(uri, "file://", true)) {
          uri = uri.substring(7);
        }
        
        // A folder is accepted only with AggregateFiles; its workbooks are gathered recursively
        // when IncludeSubdirectories is set.
        if (StringUtil.isDirectory(uri)) {
          if (aggregateFiles) {
            try {
              fileList = listExcelFiles(uri, includeSubdirectories, fileList);
            } catch (Exception e) {
              // An error occurred while listing the files
              throw JapaneseMessages.createError("ExecuteOperationException", 
                  StringUtil.format("Failed to list the xlsx or xlsm file from the folder [{0}]", new String[] {uri}));
            }
          } else {
            throw JapaneseMessages.createError("ExecuteOperationException", 
                "Setting URI to a folder is only supported when AggregateFiles=true");
          }
        } else {
          // A single local file must have one of the supported extensions, compared after
          // StringUtil.normalize.
          if (StringUtil.contains(ExcelFileExtensions.SUPPORTED_EXTENSIONS, StringUtil.normalize(extension))) {
            fileList.add(uri);
          } else {
            throw JapaneseMessages.createError("ExecuteOperationException", 
                "You must specify an Excel file: Set the URI property to an .xlsx file or .xlsm file.");
          }
        }
      } else { 
        // For cloud paths a blank extension may mean a folder, so AggregateFiles is refused there
        // before the extension check.
        if (StringUtil.isBlank(extension) && aggregateFiles) {
          // Without an extension the path may be a folder, which is not supported for cloud sources.
          throw JapaneseMessages.createError("ExecuteOperationException", 
              "The Aggregate Files is not supported for cloud sources.");
        }

        if (StringUtil.contains(ExcelFileExtensions.SUPPORTED_EXTENSIONS, StringUtil.normalize(extension))) {
          // We received a single file. Try to retrieve it from the cloud
          fileList.add(downloadExcelFile(props));
        } else {
          throw JapaneseMessages.createError("ExecuteOperationException", 
              "You must specify an Excel file: Set the URI property to an .xlsx file or .xlsm file.");
        }
      }
      
    } else {
      // The fallback when URI is blank; a blank ExcelFile leaves the list empty, and the size
      // check below then throws.
      temp = connection.get("ExcelFile");
      if (!StringUtil.isBlank(temp)) {
        fileList.add(temp);
      }
    }
    
    if (fileList.size() == 0) {
      // Bad data was passed in. Notify the user.
      throw JapaneseMessages.createError("ExecuteOperationException", 
          "You must specify an Excel file: Set the URI property to an .xlsx file or .xlsm file.");
    }

    // Each workbook is stored as an indexed "file" entry whose index is its position in fileList.
    for (int i = 0; i < fileList.size(); i++) {
      props.set("file", (String)fileList.get(i), i);
    }
    
    connection.reportProgress("diskio", 
    		"ReadingLocalFile");
    
    temp = connection.get("AllowFormula");
    if (!StringUtil.isBlank(temp)) {
      props.set("AllowFormula", temp);
    }
    
    String metaData = connection.get("MetadataDiscoveryURI");
    if (!StringUtil.isBlank(metaData)) {
      props.set("MetadataFile", metaData);
    } else {
      // fileList cannot be empty here because of the size check above, so get(0) is always valid.
      props.set("MetadataFile", (String)fileList.get(0));
    }
    
    String hasCrossSheetReferences = connection.get("HasCrossSheetReferences");
    if (!StringUtil.isBlank(hasCrossSheetReferences)) {
      props.set("HasCrossSheetReferences", hasCrossSheetReferences);
    } 

    String logFile = connection.get("LogFile");
    if (!StringUtil.isBlank(logFile)) {
      props.set("LogFile", logFile);
      logger = connection.getLogWriter();
    }
    
    if (StringUtil.toBoolean(connection.get("ReadOnly"), false)) {
      props.set("ReadOnly", "true");
    }
    
    String id = connection.get("_userconnection");
    if (!StringUtil.isBlank(id)) {
      props.set("ConnectionId", id);
    }
    
    temp = connection.get("TempDb");
    if (!StringUtil.isBlank(temp)) {
      props.set("TempDb", temp);
    }    

    temp = connection.get("EmptyValueMode");
    if (!StringUtil.isBlank(temp)) {
      props.set("EmptyValueMode", temp);
    }
    
    temp = connection.get("NullValueMode");
    if (!StringUtil.isBlank(temp)) {
      props.set("NullValueMode", temp);
    }
    
    if (StringUtil.toBoolean(connection.get("ShowEmptyRows"), false)) {
      props.set("showemptyrows", "true");
    }
    
    // Unlike most options, includecustomnames is always written, with true when the setting is
    // absent.
    if (StringUtil.toBoolean(connection.get("includecustomnames"), true)) {
      props.set("includecustomnames", "true");
    } else {
      props.set("includecustomnames", "false");
    }
    
    temp = connection.get("NullValues");
    if (!StringUtil.isBlank(temp)) {
      props.set("nullvalues", temp);
    }
    
    // Adds the DefineTable entries and the resolved "sheet" to props.
    applyTableDefinitions(props);
    
    String enhancedSql = connection.get("SupportEnhancedSQL");
    if (!StringUtil.isBlank(enhancedSql)) {
      props.set("SupportEnhancedSQL", enhancedSql);
    }
    
    // Type detection settings that are not given take the defaults of the property catalogue
    for (String name : new String[] { "TypeDetectionScheme", "RowScanDepth" }) {
      // Missing values are written back into the connection from the "jdbc" registry defaults, so
      // the reads below, and the second reads of these names further down, see the defaults too.
      if (connection.get(name) == null) connection.set(name, ConnectorRegistry.forName("jdbc").getDefault(name));
    }

    // Check if we have a value for the Schema type
    String schemaType = connection.get("TypeDetectionScheme");
    
    // Check if we have a value for the number of rows to scan
    rowScanDepth = StringUtil.toInt(connection.get("RowScanDepth"), 0);
        
    // Maps each scheme to a RowScanDepth: blank or none gives 0, rowscan and columnstyle give the
    // configured depth (0 if StringUtil.toInt falls back), columnformat gives -1, and any other
    // scheme throws. Matching is case-insensitive through toLowerCase.
    if (StringUtil.isBlank(schemaType) || (schemaType.toLowerCase().equals("none"))) {
      // Both blank and "None" mean that no schema detection is being used
      props.set("RowScanDepth", "" + 0);
        
    } else if (schemaType.toLowerCase().equals("rowscan")) {
      // Pass the configured RowScanDepth on to the engine
      props.set("RowScanDepth", "" + rowScanDepth);
            
    } else if (schemaType.toLowerCase().equals("columnformat")){
      // -1 means use the format of the column
      props.set("RowScanDepth", "" + (-1));
        
    } else if (schemaType.toLowerCase().equals("columnstyle")) {
      // Scanning of cell styles also uses the configured RowScanDepth
      props.set("RowScanDepth", "" + rowScanDepth);
            
    } else {
      // Did not find one of the four supported Schema Detection modes
      throw new ProviderException ("Excel Exception", 
    		  "Unknown TypeDetectionScheme [" + schemaType + "]");
    }
    
    temp = connection.get("EmptyTextMode");
    if (!StringUtil.isBlank(temp)) {
      props.set("EmptyTextMode", temp);
    }
    
    temp = connection.get("Recalculate");
    if (!StringUtil.isBlank(temp)) {
      props.set("Recalculate", temp);
    } else {
      props.set("Recalculate", "true");
    }
    
    temp = connection.get("IgnoreCalcError");
    if (!StringUtil.isBlank(temp)) {
      props.set("IgnoreCalcError", temp);
    } else {
      props.set("IgnoreCalcError", "false");
    }
    
    temp = connection.get("FormulaExtension");
    if (!StringUtil.isBlank(temp)) {
      props.set("FormulaExtension", temp);
    }
    
    temp = connection.get("TypeDetectionScheme");
    if (!StringUtil.isBlank(temp)) {
      props.set("TypeDetectionScheme", temp);
    }
    
    // The raw RowScanDepth text replaces the numeric value only for rowscan and columnstyle. For
    // example, RowScanDepth=50 with rowscan stores "50" twice, while columnformat keeps "-1".
    temp = connection.get("RowScanDepth");
    if (!StringUtil.isBlank(temp) && (StringUtil.equalsIgnoreCase(schemaType, "rowscan")
        || StringUtil.equalsIgnoreCase(schemaType, "columnstyle"))) {
      props.set("RowScanDepth", temp);
    }
    
    // Determine the header location
    String header = connection.get("Header");
    // When absent, Header defaults to true and Orientation to vertical; both are then parsed as
    // "default" or "range=value" lists.
    if (StringUtil.isBlank(header)) {
      header = "true";
    }
    
    String orientation = connection.get("Orientation");
    if (StringUtil.isBlank(orientation)) {
      orientation = "vertical";
    } 
    
    Hashtable headers = parseProperties(header);
    Hashtable orientations = parseProperties(orientation);
    List fullList = new ArrayList();
    
    // Range names from both maps are merged without duplicates, and the default entry's key is
    // included like any other key.
    Enumeration p1 = headers.keys();
    while(p1.hasMoreElements()) {
      String key = (String)p1.nextElement();
      fullList.add(StringUtil.normalize(key));
    }
    
    Enumeration p2 = orientations.keys();
    while(p2.hasMoreElements()) {
      String key = (String)p2.nextElement();
      String nKey  = StringUtil.normalize(key);
      if (!fullList.contains(nKey)) {
        fullList.add(nKey);
      }
    }
    
    // Builds "name=Position&" pairs, ending with a trailing "&". For example, Header=true with
    // Orientation=Sheet1=horizontal gives the default key =Top and Sheet1's key =Left, because
    // Sheet1 takes the header default (true) and its own horizontal orientation.
    StringBuilder headerLocation = new StringBuilder();
    for (int i = 0; i < fullList.size(); i++) {
      String rangeName = (String)fullList.get(i);
      String position = headerPosition(rangeName, headers, orientations);
      headerLocation.append(StringUtil.urlEncode(rangeName)).append("=");
      headerLocation.append(position);
      headerLocation.append("&");
    }
    
    props.set("headerlocation", headerLocation.toString());
    
    // Get the criteria from the SQL statement
    if (query != null && query.getStatement() != null) {
      // Only criteria building sits inside the try, so a table lookup or parse failure just leaves
      // "criteria" unset; errors from buildOrderBy and buildLimit still reach the caller.
      String alias = queryBuilder.getTableKey(query.getStatement());
      QualifiedName qn = query.getStatement().getTableName();
      String table = qn.getTable();
      String namespace = qn.getSchema();
      
      try {
        TableInfo2 table2 = ConfigValidator.getTable(
            connection, null, namespace, table);
  	    
        temp = queryBuilder.buildCriteria(query.getStatement(), table2, true);
        if (!StringUtil.isBlank(temp)) {
          props.set("criteria", temp);
        }
      } catch(Exception e) {
        // Ignore any parsing errors in the criteria
      }
        
      temp = queryBuilder.buildOrderBy(query.getStatement(), true);
      if (!StringUtil.isBlank(temp)) {
        props.set("OrderBy", temp);
      }
      
      temp = queryBuilder.buildLimit(query.getStatement());
      if (!StringUtil.isBlank(temp)) {
        props.set("limit", temp);
      }
    }
    
    if (bufferChanges) {
      // If there is a handle active, use it and skip the open. Otherwise, 
      // open the file once that can be used for later operations.

      String handle = connection.get("_excelFileHandle");
      // The handle is saved on the connection as _excelFileHandle, so later operations on the same
      // connection reuse it instead of opening the file again. HandleCapture collects the handle
      // the OpenFileAction returns, and a blank handle is treated as a failed open.
      if (StringUtil.isBlank(handle)) {
        HandleCapture output = new HandleCapture(); 
        context.execute(new OpenFileAction(), props, output);
        
        if (StringUtil.isBlank(output.handle)) {
          throw JapaneseMessages.createError("ExcelException", 
              "The open operation failed.");          
        }
        
        props.set("handle", output.handle);
        try {
          connection.set("_excelFileHandle", output.handle);
        } catch (Exception e) {
          throw JapaneseMessages.createError("ExcelException", 
              "The open operation failed.", e);                
        }
     
      } else {
        // Pass any set handle in so later calls can use it
        props.set("handle", handle);
      }
    }
  }
  
  /**
   * DefineTables is a comma list such as t1=Sheet1!A1:C10. That entry is stored with t1 normalized
   * and the value Sheet1#A1:C10. Entries without exactly two non-blank parts are skipped, but i
   * still counts them, so the indexed entries can have gaps.
   */
  private void applyTableDefinitions(AttributeReader props) throws ProviderException {
    
    // Handle the DefineTables property.
    String definedTables = connection.get("DefineTables");
    AddressRule cellAddress;
    String table;
    String key;
    String[] values;
    Hashtable mapping = new Hashtable(); 
    
    // Save defined tables into hashtable
    if (!StringUtil.isBlank(definedTables)) {
      values = StringUtil.split(definedTables, true, ",", true);
      
      for (int i = 0; i < values.length; i++) {
        String s2[] = StringUtil.split(values[i], false, "=", true);
        
        if (s2.length == 2 && !StringUtil.isBlank(s2[0]) && !StringUtil.isBlank(s2[1])) {
          // Replace '!' with '#' to support ranges
          s2[1] = StringUtil.replace(s2[1], "!", "#");
          
          key = StringUtil.normalize(s2[0]);
          mapping.put(key, s2[1]);
          
          props.set("DefineTableName", key, i);
          props.set("DefineTableValue", s2[1], i);
        }
      }
    }
    
    // Table takes precedence; TableName is used only when Table is empty.
    table = StringUtil.defaultIfEmpty(context.getProperty("Table"), context.getProperty("TableName"));
        
    if (!StringUtil.isBlank(table)) {
      key = StringUtil.normalize(table);
      
      // A DefineTables match wins. Otherwise the sheet part of a parsed address, or the whole
      // name, is replaced by the "sheet" attribute of the matching table; if that lookup fails,
      // the name is kept as given.
      if (mapping.containsKey(key)) {
        // If the defined table match exists, use it first
        table = (String)mapping.get(key);
      } else {
        cellAddress = AddressRule.parse(table);
        String sheetRef = (cellAddress != null ? cellAddress.name : table);
        
        try {
          // See if the table name is actually a defined sheet
          table = StringUtil.replace(table, sheetRef,
              ConfigValidator.findTable(connection, sheetRef, true).getAttribute("sheet"));
        } catch (Exception e) { 
          // Keep the table name as given
        }
      }
      
      props.set("sheet", table);
    }    
  }
  
  /**
   * Acts only when the raw ExcelFile value is an InputStream. Its hashCode string is the
   * openStreams key, so the registered stream is closed and removed, and then the raw stream is
   * closed too, all under streamLock. Errors from closing are ignored.
   */
  protected void closeStream() {
    Object raw = connection.getRaw("ExcelFile");

    if (raw instanceof InputStream) {
      String key = raw.hashCode() + "";

      synchronized (streamLock) {
        if (openStreams.containsKey(key)) {
          InputStream inputStream = (InputStream)openStreams.get(key);

          try {
            inputStream.close();
          } catch (Exception e) {
          }

          openStreams.remove(key);
        }

        try {
          ((InputStream)raw).close();
        } catch (Exception e) {
        }
      }
    }    
  }
  
  /**
   * Each setting uses the range's own entry, then the default entry, then an empty string. An
   * empty header counts as true through toBoolean's default, and a blank orientation counts as
   * vertical. Header true gives Top or Left; header false gives None or NoneVertical.
   */
  private String headerPosition(String rangeName, 
      Hashtable<String, String> headers, Hashtable<String, String> orientations) throws ProviderException{
    
    String orientation;
    String header;
    String headerLocation;
    
    if (headers.containsKey(rangeName)) {
      header = headers.get(rangeName);
    } else {
      header = headers.containsKey("default_property_key_name") ? headers.get("default_property_key_name") : "";
    }
    
    if (orientations.containsKey(rangeName)) {
      orientation = orientations.get(rangeName);
    } else {
      orientation = orientations.containsKey("default_property_key_name") ? orientations.get("default_property_key_name") : "";
    }
    
    if (StringUtil.toBoolean(header, true)) {
      if (StringUtil.isBlank(orientation) || 
          StringUtil.equalsIgnoreCase(orientation, "vertical")) {
        headerLocation = "Top";
      } else {
        headerLocation = "Left";
      }
    } else {
      if (StringUtil.isBlank(orientation) || 
          StringUtil.equalsIgnoreCase(orientation, "vertical")) {
        headerLocation = "None";
      } else {
        headerLocation = "NoneVertical";
      }
    }
            
    return headerLocation;
  }
  
  /**
   * Parses a list such as "true,Sheet2=false" into a default entry "true" and Sheet2's normalized
   * key mapped to "false". Entries with more than two parts are ignored, and later duplicates
   * overwrite earlier ones.
   */
  private Hashtable<String, String> parseProperties(String s) {
    String[] values;
    String[] mapping;
    Hashtable table = new Hashtable(); 
    
    if (StringUtil.isBlank(s)) {
      return table;
    }
    
    values = StringUtil.split(s, true, ',', true, true);
    
    if (values == null) {
      return table;
    }
    
    for (int i = 0; i < values.length; i++) {
      mapping = StringUtil.split(values[i], true, '=', true, true);
      
      if (mapping != null) {
        if (mapping.length == 1) {
          table.put("default_property_key_name", mapping[0]);
        } else if (mapping.length == 2) {
          String key = StringUtil.normalize(mapping[0]);
          table.put(key, mapping[1]);
        }
      }
    }
    
    return table;
  }
    
  /**
   * The local path is cached in the store under TemporaryExcelFilePath, so a second call returns
   * it without downloading again. The path is written only after a download succeeds; any failure
   * throws before that point. The temporary name always ends in .xlsx, even when the source is
   * .xlsm.
   */
  private String downloadExcelFile(AttributeReader props) throws ProviderException {
    // Download the Excel file to a temporary location.
    
    // Get the store where cached info will be written
    ConnectionBase sa = ConfigValidator.getConnection(context);  
    
    String key = "TemporaryExcelFilePath";
    String path = ConfigValidator.getValue(sa, key);
    
    if (StringUtil.isBlank(path)) {
      // The file has not yet been downloaded. Download it
      AttributeReader tempReader = context.getProperties();
      StringUtil.copyAttributes(props, tempReader, false);
      
      ConfigValidator.applyConfig(tempReader, connection);
      
      SourcePaths.prepareConnection(context, tempReader, connection);
      
      // Download the excel file to a local location.
      StorageRequest request = new StorageRequest(context, tempReader);
      path = PathUtil.joinPath(PathUtil.tempDirectory(), StringUtil.generateId() + ".xlsx");
      java.io.OutputStream fw = null;
      FileSystemSession connector = null;
      
      try {
        fw = new java.io.FileOutputStream(path, false);
        request.setOutputStream(fw);
        
        connector = StorageProviderFactory.getInstance().createConnector(request);
        // When the schema cache has no entry, the parent folder is listed and the first entry
        // whose name matches case-insensitively replaces the constructed one, so the download uses
        // the listed entry's details.
        Hashtable schemaProps = findSchemaProperties(tempReader);
        FileEntry2 entry = new FileEntry2(request.getStorageType(), request.getPath(), true, schemaProps);
        
        // Without cached schema data, search the parent folder for an entry
        // with the same name.
        if (schemaProps == null) {  
          String uri = entry.getDirectory();
          // Removing the entry's name from its directory string gives the folder to list.
          uri = StringUtil.replace(uri, entry.getName(), "");
          
          // Find a matching entry
          FileEntry2 entryToSearch = new FileEntry2(request.getStorageType(), uri);
          List excelFileList = connector.list(entryToSearch);          
          
          for (Iterator it = excelFileList.iterator(); it.hasNext();) {
            FileEntry2 result = (FileEntry2)it.next();
            if (StringUtil.equalsIgnoreCase(result.getName(), entry.getName())) {
              entry = result;
              break;
            }
          }          
        }                
        
        connector.download(entry);
        // Extra storage data from the entry is made available to later steps through this context
        // attribute.
        context.setAttribute("StorageExtraInfo", entry.getExtraInfo());
      } catch(Exception e) {
        throw JapaneseMessages.createError(
            "ExecuteOperationException", "Downloading the excel file failed. Error: {0}", StringUtil.toStackTrace(e));
      } finally {
        // Both are closed whether or not the download succeeded; an error while closing the file
        // stream is ignored.
        if (fw != null) {
          try {
            fw.close();
          } catch (Exception ex) {}
        }
        if (connector != null) {
          connector.close();
        }
      }
      
      ConfigValidator.writeValue(sa, key, path);      
    }
    
    return path;
  }
  
  /**
   * Appends to the given list, or to a new one if it is null, and returns it. A path that is not a
   * directory adds nothing. Recursive calls always pass true and share the same list, so files
   * from every level collect in one list.
   */
  private ArrayList<String> listExcelFiles(String uri, boolean includeSubdirectories, ArrayList<String> filesToAggregate) throws Exception {
    if (filesToAggregate == null) {
      filesToAggregate = new ArrayList<String>();
    }
    
    if (StringUtil.isDirectory(uri)) {
        // Get all of the .xlsx and .xlsm files in this folder and add them to our list              
        StringUtil.addAll(filesToAggregate, StringUtil.listFilesMatching(uri, "*.xls<x-m>"));
        
        // If subdirectories were selected, find files in any subdirectories recursively
        if (includeSubdirectories) {
          String[] dirs = StringUtil.listSubdirectories(uri, "*");
          for (int i = 0; i < dirs.length; i++) {
            listExcelFiles(dirs[i], true, filesToAggregate);
          } 
        }
    }
    
    return filesToAggregate;
  }
  
  /**
   * Returns the keys of the first cached record whose other:uri matches the data source URI
   * case-insensitively, with the "other:" prefix removed, so other:uri becomes uri. Returns null
   * when nothing matches or when any error occurs.
   */
  private Hashtable findSchemaProperties(AttributeReader props) {  
    Hashtable output = null;
    
    try {
      connection.reportProgress("diskio", 
          "ReadingSchemaFiles");
      
      // See if we can find cached schema data for the file.
      String uri = SourcePaths.getDataSourceUri(connection, props);
  
      // Find schema information for the target file in the cached data 
      SchemaReader schemaReader = new SchemaReader(connection, null);
      
      for (AttributeReader entry : schemaReader.getEntries()) {
        String fullPath = schemaReader.resolveFullPath(entry.get("rsb:fullpath"));
        List nodeList = schemaReader.findRecords(fullPath);
        
        if (nodeList.size() > 0) {
          // We have found valid data. 
          AttributeReader node = (AttributeReader)nodeList.get(0);
          
          if (StringUtil.equalsIgnoreCase(uri, node.get("other:uri"))) {
            // Cached entry found
            output = new Hashtable();
            
            for (String name : node.keys()) {
              if (StringUtil.startsWith(name, "other:", true)) {
                output.put(name.substring("other:".length()), node.get(name));
              }
            }
            
            return output;
          }
        }
      }  
    } catch(Exception e) {
      // Ignore any problems locating the data in the schema cache
    }
    
    return output;
  }
}
