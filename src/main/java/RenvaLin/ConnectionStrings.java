package RenvaLin;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class ConnectionStrings {
    
    public static Hashtable<String, String> parseSftpConnection(String fileURI) throws ProviderException {
        Hashtable<String, String> props = new Hashtable<>();
        
        try {
            // Encodes the spaces to support the RemoteFileInfo.
            String encodedURI = encodeSpaces(fileURI);
            
            // Parse the path information.
            RemoteFileInfo info = new RemoteFileInfo(encodedURI);

            // Store the hostname and port.
            props.put("host", info.getHost());
            // RemoteFileInfo reports -1 when the URI has no port, so the "port" key is left out
            // entirely rather than stored as "-1".
            if (info.getPort() != -1) {
                props.put("port", info.getPort() + "");
            }

            // Store the file path.
            parsePathInto(StringUtil.urlDecode(info.getPath()), props);
        }
        catch (Exception e) {
            // Rethrow exception.
            throw new ProviderException(
                    "", 
                    "The '" + 
                    fileURI + 
                    "' connection string is invalid. " + 
                    "The only supported format is: sftp://server:port/remotePath");
        }
        
        return props;
    }
    
    public static Hashtable<String, String> parseFtpConnection(String fileURI) throws ProviderException {
        Hashtable<String, String> props = new Hashtable<>();
        
        try {
            // Encodes the spaces to support the RemoteFileInfo.
            String encodedURI = encodeSpaces(fileURI);
            
            // Parse the path information.
            RemoteFileInfo info = new RemoteFileInfo(encodedURI);

            // Get secure protocol value.
            boolean useSsl = info.getScheme().toLowerCase().startsWith("ftps");
            
            // It's a secure connection.
            props.put("secure", (useSsl ? "true" : "false"));
            
            // Store the hostname and port.
            props.put("host", info.getHost());
            if (info.getPort() != -1) {
                props.put("port", info.getPort() + "");
            }

            // Store the file path.
            parsePathInto(StringUtil.urlDecode(info.getPath()), props);
        }
        catch (Exception e) {
            // Rethrow exception.
            throw new ProviderException(
                    "", 
                    "The '" + 
                    fileURI + 
                    "' connection string is invalid. " + 
                    "Possible formats are: ftp://server:port/path or ftps://server:port/path");
        }
        
        return props;
    }
    
    public static String[] parseWebHdfsConnection(String fileURI) throws ProviderException {
        try {
            // Encodes the spaces to support the RemoteFileInfo.
            String encodedURI = encodeSpaces(fileURI);
            
            // Parse the path information.
            RemoteFileInfo info = new RemoteFileInfo(encodedURI);

            // Get secure protocol value.
            boolean useSsl = info.getScheme().toLowerCase().startsWith("webhdfss");
            
            // Store the hostname and port.
            String host = info.getHost();
            String port = StringUtil.valueOf(info.getPort());
            // The port is compared as text, so a missing port (-1) leaves the host without a
            // ":port" suffix.
            if (!port.equals("-1")) {
                host += ":" + port;
            }
           
            String[] connProps = new String[2];
            
            // Create the HTTP(S) URL for REST Web HDFS API.
            connProps[0] = StringUtil.format(
                    "http{0}://{1}/webhdfs/v1",
                    new String[] {(useSsl ? "s" : ""), host});

            // Create remote file path.
            connProps[1] = info.getPath();
            
            return connProps;
        }
        catch (Exception e) {
            // Rethrow exception.
            throw new ProviderException(
                    "", 
                    "The '" + 
                    fileURI + 
                    "' connection string is invalid. " + 
                    "Possible formats are: webhdfs://server:port/path or webhdfss://server:port/path");
        }
    }
   
    /**
     * The last '.' and the last '/' decide whether the tail is a file. Examples: "a/b/c.csv" gives
     * remotepath "a/b/" and remotefile "c.csv". "a/b" gives remotepath "a/b/". "a.b/c" gives
     * remotepath "a.b/c/", because its dot comes before the slash. "data" gives "data/". "c.csv"
     * sets only remotefile.
     */
    public static void parsePathInto(String fileURI, Hashtable<String, String> props) {
    	// Get the site URL.
    	String siteUrl = null;

    	if (fileURI.toLowerCase().startsWith("http://") 
    			|| fileURI.toLowerCase().startsWith("https://"))  
    	{
    	    // Get the site url.
    	    siteUrl = new RegexMatcher("(.+:\\/\\/(?:\\w+\\.)+\\w+)\\/.*").match(fileURI).group(1);
    	}
    	
    	// Remove the site url from the path.
    	if (siteUrl != null) {
    		props.put("url", siteUrl);
    		
    		// The +1 also drops the '/' that follows the host.
    		fileURI = fileURI.substring(siteUrl.length() + 1);
    	}

        // Parse the file path. Paths without a file extension are treated as directories.
        String remotePath = null;
        String remoteFile = null;

        int slashIndex = fileURI.lastIndexOf("/");
        int dotIndex = fileURI.lastIndexOf(".");

        // Store the file path.
        if (slashIndex == -1) {
            if (dotIndex == -1) {
                // Only directory without a trailing slash.
                remotePath = fileURI + "/";
            } else {
                // Only file.
                remoteFile = fileURI;
            }
        } else if (dotIndex < slashIndex) {
            // Only directory.
            remotePath = (fileURI.endsWith("/") ? fileURI : fileURI + "/");
        } else {
            // file and path.
            remotePath = fileURI.substring(0, slashIndex + 1);
            remoteFile = fileURI.substring(slashIndex + 1);
        }

        if (remotePath != null) {
            // Always use forward slashes in the remote path.
            props.put("remotepath", StringUtil.replace(remotePath, "\\", "/"));
        }

        if (remoteFile != null) {
            props.put("remotefile", remoteFile);
        }
    }
    
    public static Hashtable<String, String> parseCloudConnection(
    		StorageType sourceType,
    		String fileURI) throws ProviderException {
    	
        Hashtable<String, String> props = new Hashtable<>();
        
        try {
            if (fileURI.contains("://")) {
                // Skip URI Scheme.
			    fileURI = fileURI.substring(fileURI.indexOf("://") + 3);
            }

			// Additional parameters may follow the path after a '?'.
		    String[] parameters = StringUtil.split(fileURI, true, "?");
			
		    // "Documents" is stored only when the split yields no parts and the source is
		    // SharePoint. Other storage types get no path keys.
		    if (parameters.length > 0) {
            	parsePathInto(parameters[0], props);
		    }
		    // Use the default remote path for SharePoint when no path is given.
		    else if (sourceType == StorageType.SHARE_POINT) 
		    {
		        props.put("remotepath", "Documents");
		    }
		    
		    if (parameters.length > 1) 
		    {
		    	String[] addParameters = StringUtil.split(parameters[1], true, "&");
		    	
		    	// Set all additional parameters.
		    	for (String parameter : addParameters)
		    	{
		    		String[] paramPair = StringUtil.splitOnce(parameter, "=");
		    		// Keys are lowercased and values are kept as given. A repeated key overwrites
		    		// the earlier value. Any parsing failure becomes the generic invalid-string
		    		// error.
		    		props.put(paramPair[0].toLowerCase(), paramPair[1]);
		    	}
		    	
		    }
        }
        catch (Exception e) {
            throw new ProviderException(
                    "", 
                    "Invalid connection string. Possible formats are: " + 
                    "gdrive://path or box://path or s3://path or sp://path");
        }
        
        return props;
    }

    /**
     * Converts the file path to the platform style.
     */
    public static String toPlatformPath(String path) {
    	if ("\\".equals(File.separator)) {
    		// Returns the Windows style path.
    		return path.replace("/", "\\");
    	}

    	// Returns the Unix style path.
    	return path;
    }
    
    /**
     * Validates the incoming file path.
     */
    public static void validateFilePath(String filePath) throws ProviderException {
    	// A path ending in a separator names a directory, so it is rejected as a file path.
    	if (SourcePaths.endsWithSeparator(filePath)) {
			throw new ProviderException("500", "Invalid file path.");
    	}
    }
    
    public static boolean isRemoteStorage(StorageType sourceType) {
    	// Every StorageType other than these three counts as remote, including any value added
    	// later.
    	return ((sourceType != StorageType.LOCAL_FILE) 
    			&& (sourceType != StorageType.UNKNOWN)
    			&& (sourceType != StorageType.CUSTOM_STREAM));
    }
    
    public static void logError(
    		LogWriter logger,
    		Exception error) {
    	if (logger != null) {
    		logger.log(3, 
    				"[Storage]",
    				StringUtil.getMessage(error));
    	}
    }
    
    public static FileList createFileFilter(StorageConnection request) 
    		throws ProviderException {
    	
    	// A missing IncludeFiles property means "*". An empty ExcludeFiles value produces an empty
    	// list, which means no exclusions.
    	String inclusiveFilter = request.getPropertyOrDefault("IncludeFiles", "*");
    	
    	ArrayList<DateFilter> inclusiveFilters = parseFileFilters(inclusiveFilter, request.getConnection());
    	
    	ArrayList<DateFilter> exclusiveFilters = 
    			parseFileFilters(request.getProperty("ExcludeFiles"), request.getConnection());
    	
    	return new FileList(inclusiveFilters, exclusiveFilters, true);
    }
    
    public static FileList emptyFileFilter() {
    	return new FileList(null, null, false);
    }
    
	/**
	 * Parses the inclusive or exclusive file filters. Items starting with CreatedDate or ModifiedDate
	 * are parsed as date time filters, the other items are kept as file path patterns.
	 */
	public static ArrayList<DateFilter> parseFileFilters(String paramsString, ConnectionBase context) 
			throws ProviderException {
		
        ArrayList<DateFilter> filters = new ArrayList<>();
        
		if (!StringUtil.isEmpty(paramsString)) {
			ArrayList<String> whereExpressions = splitTopLevelCommas(paramsString);
			
			for (String whereExpr : whereExpressions) {
		    	DateFilter dateFilter = new DateFilter();
				
		    	// Check if the filter has date part.
		    	if (whereExpr.startsWith("CreatedDate")
		    			|| whereExpr.startsWith("ModifiedDate")) {
		    		dateFilter.isDateFilter = true;
		    		if (whereExpr.startsWith("CreatedDate")) {
		    			dateFilter.fieldName = "CreatedDate";
		    		}
		    		else {
		    			dateFilter.fieldName = "ModifiedDate";
		    		}
		    		
					try {
						// Parse the expression.
			            String selectQuery = "SELECT * FROM [Table] WHERE " + whereExpr;
			            ArgumentList queryArgs = ArgumentList.parse(selectQuery);

			            // Get the WHERE condition.
			            ComparisonExpr firstExpression = (ComparisonExpr)queryArgs.getStatement().getCondition();

			            // Define the comparison type.
			            CompareOperator operator = firstExpression.getOperator();			            
			            if (operator != CompareOperator.BIGGER_EQUAL
			                && operator != CompareOperator.BIGGER
			                && operator != CompareOperator.SMALLER
			                && operator != CompareOperator.SMALLER_EQUAL) {

			                throw new ProviderException(
			                        "", 
			                        "The operator '" + operator.getSymbol() + "' for the '" + 
			                        whereExpr + "' date time filter is not supported.");
			            }
			            
			            // Set the comparison operator for the date time filter.
			            dateFilter.operator = operator;
			            
			            // Get left expression.
			            Expression2 leftExpr = firstExpression.getRight();
			            
		                if (leftExpr instanceof FunctionCall) {
		                	// Definition: FUNCTION(arg1, arg2, ...);
		                	BaseSqlFunction funcDef = context.getFunctions(queryArgs.getDialect()).findFunction((FunctionCall)leftExpr);
		                    
			                // Check the function used by the filter.
			                if ((funcDef.getDataType() != java.sql.Types.TIMESTAMP)
			                        && (funcDef.getDataType() != java.sql.Types.DATE)) {

			                    throw new ProviderException("", 
			                    		"The function '" + 
			                    		funcDef.getName() + 
			                    		"' is not supported for filtering files.");
			                }

			                ColumnList params = ((FunctionCall)leftExpr).getArguments();
			                Object[] callPrmvalues = new Object[params.size()];
			 
			                for (int j = 0; j < params.size(); j++) {
			                    callPrmvalues[j] = TypedValueConverter.toValue(((Expression2)params.get(j)).getValue());
			                }                 

			                dateFilter.value = funcDef.evaluate(null, callPrmvalues);;
			            
			                // Add the date filter for 'CreatedDate' or 'ModifiedDate' file field parameters.
			                filters.add(dateFilter);
		                }
		                else if (leftExpr instanceof FormulaValue2) {
		                    // The date is given as a literal value; parse it as a date time string.
		                    dateFilter.value = CalendarDate.parse(leftExpr.getValue().asString((String)null), false, true);
		                    
		                    // Add the date filter for 'CreatedDate' or 'ModifiedDate' file field parameters.
		                    filters.add(dateFilter);
		                }
		                else {
		                	// Unsupported dynamic filter.
		                	throw new ProviderException("", 
		                			"The datetime filter '" + 
		                			whereExpr + 
		                			"' is not supported.");
		                }
			            
					}
					catch (Exception ex) {
						throw new ValidationException(ex);
					}
		    	}
		    	else {
		    		//The filter has a file path as a string.
		    		dateFilter.isDateFilter = false;
		    		dateFilter.value = whereExpr;
		    		
		    		filters.add(dateFilter);
		    	}
			}
		}
		
		return filters;
	}
	
	// Splits the string on commas that are not inside parentheses.
	private static ArrayList<String> splitTopLevelCommas(String s) {
	    ArrayList<String> result = new ArrayList<>();
	    if (s != null) {

	    	// A trailing comma makes sure the last item is added.
	    	s = StringUtil.trim(s + ',');
		    int level = 0;
		    
		    StringBuilder sb = new StringBuilder();
		    for (int i = 0; i < s.length(); i++) {
		    	
		        char c = s.charAt(i);
		        if (c == ',' && level == 0) {
		        	if (sb.length() > 0) {
		                result.add(sb.toString());
		        	}
		            sb = new StringBuilder();
		            continue;
		        }
		
		        sb.append(c);
		
		        if (c == '(')
		            level++;
		        else if (c == ')')
		            level--;
		    }
	    }

	    return result;
	}
	
	/**
	 * Replaces the white space and other characters with the escaped characters.
	 */
	private static String encodeSpaces(String srcPath) {
		// Validate parameters.
		if (StringUtil.isEmpty(srcPath)) {
			return "";
		}

		char[] encodeChars = new char[] {
				' ', '<', '>', '%', '{', '}', '|', '\\', '^', '~', '`'
		};

		String[] encodeEscChars = new String[] {
				"%20", "%3C", "%3E", "%25", "%7B", "%7D", "%7C", "%5C", "%5E", "%7E", "%60"
		};

		// Build the formated file path.
		StringBuilder encPath = new StringBuilder();

		// Encode characters.
		for (int i = 0; i < srcPath.length(); i++) {
			char ch = srcPath.charAt(i);

			//Search the character.
			int index = -1;
			for (int j = 0; j < encodeChars.length; j++) {
				if (ch == encodeChars[j]) {
					index = j;
					break;
				}
			}

			if (index >= 0) {
				encPath.append(encodeEscChars[index]);
			}
			else {
				encPath.append(ch);
			}
		}

		return encPath.toString();
	}
	
	/**
	 * Counts the folders between parentPath and the file. Example: parent "/data" and file
	 * "/data/x/y/f.csv" give "x/y/f.csv", which is three parts, so the result is 2. Only lengths
	 * are compared, so filePath is assumed to begin with parentPath.
	 */
	public static int countFolderLevels(
			String parentPath, 
			FileEntry2 tableFile) {
		
		boolean isRegularFolder = UriSchemes.isHierarchical(tableFile.getStorageType());

		// If it's a regular folder, ensures a trailing separator.
		if (isRegularFolder) {
			parentPath = SourcePaths.appendSeparatorIfMissing(parentPath);
		}
	    
		String filePath = tableFile.getPath();
		
	    // Path of the file relative to the parent path.
	    String trimmed = (parentPath.length() <= filePath.length() ? filePath.substring(parentPath.length()) : "");
	    
		if (trimmed.length() == 0) {
			trimmed = tableFile.getName();
		}

		// Local files use the platform separator, other storages use "/".
		String separator = "/";

		if (tableFile.getStorageType() == StorageType.LOCAL_FILE)
		{
			separator = File.separator;
		}
				
	    // Split according to the separator.
		String[] parts = StringUtil.split(trimmed, !isRegularFolder, separator);
		
	    // Remove depth of the filename.
	    int levels = parts.length - 1;

	    // Allow for a trailing slash in the filepath.
	    if (isRegularFolder) {
	    	// A trailing empty part comes from a path ending in a separator. It is not a folder,
	    	// so it is not counted.
	    	if (hasTrailingEmptyPart(parts)) {
	    		levels--;
	    	}
	    }
	    
	    // Returns 0 for files in the root folder.
	    return Math.max(levels, 0);
	}

	// Returns true if split parts have trailing empty value.
	private static boolean hasTrailingEmptyPart(String[] parts) {
		return (parts.length > 0 && parts[parts.length - 1].length() == 0);
	}
}
