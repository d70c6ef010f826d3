/*
 * Turns a configured data-source path into a concrete file list or into the connection properties
 * a storage connector needs. expandSourcePaths expands local wildcard paths through
 * collectMatchingFiles. expandFilesWithWildcard falls back to listing a remote folder through a
 * FileSystemSession when local expansion returns null. filterFileList then keeps entries by suffix
 * and prefixes them with what getServerPrefix derives from the URI scheme. prepareConnectionOfType
 * merges operation properties with connection-level settings, and resolveUri applies type-specific
 * settings before buildUriList rewrites URI, which is cached in the connection config under _URI.
 */
package RenvaLin;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SourcePaths{

/**
 * Returns null for an empty path and for a path UriSchemes detects as remote (unless
 * requireSingleFile is set), which expandFilesWithWildcard reads as a request to list remotely;
 * http and https paths come back unchanged in a one-element array.
 */
public static String[] expandSourcePaths(String path, AttributeReader config
		, boolean requireSingleFile, char wildcard) throws ProviderException {
	String[] result = null;
	if (StringUtil.isEmpty(path)) {
		// if no source path is provided
		return result;
	}else if (path.startsWith("http://")  || path.startsWith("https://")) {
		// treat an http path as a direct path
		return new String[] {path};
	}else {
		// IncludeFiles is lowercased once here and later matched as a file-name suffix, so
		// "csv,txt" keeps names ending in csv or txt.
		String[] includeList = StringUtil.split(StringUtil.defaultIfEmpty(
				config.get("IncludeFiles"), "").toLowerCase(), ",");

		// A '/' anywhere after the first character selects '/' as delimiter, otherwise backslash;
		// a path whose only slash is at index 0 is treated as backslash-delimited.
		char delim = path.indexOf('/', 1) > 0 ? '/' : '\\';
		// The path must end with "." plus one include entry, e.g. "in.csv" against IncludeFiles
		// "csv"; a path matching none of them throws ValidationException.
		if(requireSingleFile) {
			boolean containsIncludeFile = false;
			// single file required, will only validate configuration, no I/O is performed
			for(String exFile :includeList ) {
				if((path).endsWith("." + exFile.toLowerCase() )) {
					containsIncludeFile = true;
					break; 
				}
			}
			if(!containsIncludeFile) {
				throw new ValidationException(
						"Only a single file may be specified at this time.");
			}
			result = new String[] {path};
		}else if (!isKnownRemoteType(path)) {
			if(path.startsWith("file://")) {
				path = StringUtil.toLocalPath(path);
			}
			// expand local file path
			int star = path.indexOf(wildcard);

			String arg, tmp;
			int pos = path.lastIndexOf(delim);
			String exclusionList = "";
			boolean include = false;
			boolean noExt = false;


			// hasExt is true when the last period sits before the last delimiter, or when there is
			// no period but there is a delimiter, so "c:/a/x.csv" gives false and "c:/a/dir" gives
			// true.
			int lastPeriod = path.lastIndexOf('.');
			boolean hasExt = lastPeriod < pos;
			// star > 0 ignores a wildcard at index 0; include becomes true when the wildcard sits
			// in a folder segment or the final segment has no period.
			if (star > 0) {
				// contains a star
				include = (hasExt || star < pos);


				if(!hasExt && path.lastIndexOf(wildcard)> pos) {
					noExt = true;
				}
			}
			// Only a path without a usable wildcard whose final segment has a period is returned
			// as is; a period-less final segment such as "c:/data/in" is listed as a folder below.
			if (!hasExt && !include && !noExt) {
				result = new String[] {path};
			}else {
				arg = path;
				exclusionList = "*";
				if (!hasExt && lastPeriod > pos) {
					// the file name part becomes the exclusion list
					exclusionList = path.substring(pos+1);
					if (include)
						arg = arg.substring(0,pos); //this is a folder with no exclusion list
				}
				String[] allowedFolder = new String[0];
				if (include) {
					tmp = arg.substring(0, star);
					pos =tmp.lastIndexOf(delim);
					arg = tmp.substring(0, pos);
					if(!exclusionList.equals(""+wildcard)) {
						allowedFolder = StringUtil.split(
								path.substring(pos+1,path.lastIndexOf(delim)),true,delim);
					}else {
						// means all folders under arg is allowed
						allowedFolder =StringUtil.split(path.substring(pos+1),true,delim);
					}
				}else if (!hasExt && exclusionList.indexOf(wildcard) >=0) {
					// should be something like: c:/sp/*.*
					arg = StringUtil.normalizePath(path);
				}

				// An empty match gives an empty array, not null, which callers tell apart from the
				// remote case.
				ArrayList<String> results = new ArrayList<String>();
				collectMatchingFiles(arg, exclusionList, includeList, allowedFolder, 0,wildcard, results);
				result = results.toArray(new String[0]);
			}
		}

	}
	return result;
}
/**
 * Each level lists the directories of arg that match subfolders[subfolder_idx] and recurses into
 * them; past the last level it lists files. Any failure is rethrown as ValidationException.
 */
protected static void collectMatchingFiles(String arg, String exclusionList, String[] inclusionList,String[] subfolders, int subfolder_idx, char wildcard, ArrayList<String> results) throws ProviderException {
	try {
		String[] res;
		if(subfolder_idx < subfolders.length) {
			res = StringUtil.listSubdirectories(arg, subfolders[subfolder_idx]);
			for(String file :res) {
				collectMatchingFiles(file, exclusionList, inclusionList, subfolders,subfolder_idx + 1, wildcard, results);
			} 
		}else {
			// A bare wildcard or a pattern without one, such as "x.csv", is widened to "*" so the
			// include list alone decides; entries are trimmed and lowercased in the caller's
			// array, so later recursive calls see the normalized values.
			if(exclusionList.equals(""+wildcard) || exclusionList.indexOf(wildcard) < 0) {
				//all files, just need to get the inclusion list
				exclusionList = "*";
				for(int i=0;i<inclusionList.length;i++) {
					inclusionList[i] = inclusionList[i].trim().toLowerCase();
				}
			}
			for(String file :StringUtil.listFilesMatching(arg, exclusionList )) {
				// With no include entries every listed file is kept; otherwise a file is kept when
				// its lowercased name ends with an entry.
				if(inclusionList == null || inclusionList.length == 0) {
					results.add(file);
					continue;
				}
				for(int i=0;i<inclusionList.length;i++) {
					if(file.toLowerCase().endsWith(inclusionList[i]) ) 
						results.add(file);
				}
			}
		}


	}catch(Exception e) {
		throw new ValidationException(e);
	}
}

public static String stripServerPrefix(String sourcepPath) {
	return sourcepPath.substring(getServerPrefix(sourcepPath).length());
}

/**
 * Returns the lowercased scheme-and-host part of a URI, with "/" appended for most schemes, or ""
 * when no pattern applies.
 */
public static String getServerPrefix(String sourcepPath) {
	String result = null;
	String lowercase = sourcepPath.toLowerCase();
	if(lowercase.startsWith("sp://https://") || lowercase.startsWith("sp://http://")) {
		RegexMatcher matcher = new RegexMatcher("([a-zA-Z]+:\\/\\/[a-zA-Z]+:\\/\\/(?:[^\\/])+)(\\/.*){0,1}");
		if(matcher.matches(lowercase) && matcher.match(lowercase).group(1) != null) {
			result = matcher.match(lowercase).group(1) + "/";
		}
	}else if (lowercase.startsWith("ftp://") || lowercase.startsWith("ftps://") || lowercase.startsWith("sftp://") 
			|| lowercase.startsWith("webhdfs://") || lowercase.startsWith("webhdfss://")) {

		RegexMatcher matcher = new RegexMatcher("([a-z]+:\\/\\/(?:[^\\/])+:[0-9]+)(\\/.*){0,1}");

		if(matcher.matches(lowercase) && matcher.match(lowercase).group(1) != null) {
			result = matcher.match(lowercase).group(1) + "/";
		}else {
			RegexMatcher matcher2 = new RegexMatcher("([a-z]+:\\/\\/(?:[^\\/])+)(\\/.*){0,1}");

			if(matcher2.matches(lowercase) && matcher2.match(lowercase).group(1) != null) {
				result = matcher2.match(lowercase).group(1) + "/";
			}
		}
	}else if (lowercase.startsWith("adl://")) {
		RegexMatcher matcher = new RegexMatcher("adl:\\/\\/[a-zA-Z0-9]+\\.azuredatalakestore.net[\\/@]");
		result = matcher.match(lowercase).found() ? matcher.match(lowercase).group(0) : "adl://";
	}else if (lowercase.startsWith("abfs")){
		// The container@account host form is tried before the bare container form.
		RegexMatcher matcher = new RegexMatcher("(abfs[s]{0,1}:\\/\\/[a-z0-9-]+@[a-z0-9]+\\.dfs\\.core\\.windows\\.net)(\\/.*){0,1}");
		RegexMatcher matcher2 = new RegexMatcher("(abfs[s]{0,1}:\\/\\/[a-z0-9-]+)(\\/.*){0,1}");
		if(matcher.matches(lowercase)) {
			result = matcher.match(lowercase).group(1) + "/";
		}else if(matcher2.matches(lowercase)) {
			result = matcher2.match(lowercase).group(1) + "/";
		}
	}else {
		boolean found = false;
		final String[] S3_tokens=new String[] {"s3://", "wasabi://", "os://", "gs://", "ibmobjectstorage://"};
		for(String token :S3_tokens) {
			if(lowercase.startsWith(token)) {
				result = token + getTopLevelFolder(lowercase, null) + "/";
				found = true;
				break;
			}
		}

		if(!found) {
			RegexMatcher matcher = new RegexMatcher("(^[a-z0-9]+:\\/\\/).*");
			if(matcher.matches(lowercase)) {
				result = matcher.match(lowercase).group(1);
			}
		}
	}
	return StringUtil.defaultIfEmpty(result, "");
}
/**
 * Strips the storage prefix reported by UriSchemes and keeps the text before the first '/', so a
 * bucket-style URI gives its bucket name; null or empty input is returned unchanged.
 */
public static String getTopLevelFolder(String path, ConnectionBase config) {
    if (StringUtil.isEmpty(path)) {
        return path;
	}
    String uriPath = StringUtil.toUriPath(path);
    StorageType type = UriSchemes.detectType(uriPath, config);
    String tokenPrefix = UriSchemes.getPrefix(type);
    int prefixLen = tokenPrefix.length();
	if (!StringUtil.isEmpty(tokenPrefix)
			&& StringUtil.startsWith(uriPath, tokenPrefix, true)) {
        path = path.substring(prefixLen);
	}

    int pos = path.indexOf("/");
    if (pos != -1)
        path = path.substring(0, pos); // strip remote path

	return path;
}

/**
 * Remote means any detected type other than LOCAL_FILE, UNKNOWN and CUSTOM_STREAM.
 */
public static boolean isKnownRemoteType(String path) {
	boolean result = false;

	if(StringUtil.isEmpty(path)) {
		return false;
	}
	StorageType type = UriSchemes.detectType(path, null);
	if (type != StorageType.LOCAL_FILE && type != StorageType.UNKNOWN && type != StorageType.CUSTOM_STREAM) 
		result = true;

	return result;
}
/**
 * UNKNOWN makes resolveUri detect the storage type from the URI itself.
 */
public static void prepareConnection(Connection2 connection,
        AttributeReader opProperties, ConnectionBase config)
        throws ProviderException {
	
	prepareConnectionOfType(StorageType.UNKNOWN, connection, opProperties, config);
}

/**
 * Connection-level values are copied in only where the operation leaves them empty, and resolveUri
 * runs last because it relies on the merged user, password, base URL and auth scheme.
 */
public static void prepareConnectionOfType(StorageType additionalInfo,
		Connection2 connection, AttributeReader properties, ConnectionBase functionConfig)
				throws ProviderException {
	// validate properties specified for this read/write operation
	ConfigValidator.validate(properties, functionConfig);

	String uri = getDataSourceUri(functionConfig, properties);
	// Must be read before URI is set below, which would make it always non-empty; it decides
	// whether the _URI cache may be used.
	boolean uriPropertyNotUpdated = StringUtil.isEmpty(properties.get("URI")); //check if URI property is set or not
	
	if (uri.startsWith("file://")) {
		// strip location type information
		uri = uri.replace("file://", "");
	} 

	StorageProviderFactory factory = StorageProviderFactory.getInstance();
	// A path no provider supports, without '*', not a directory, URL or '{...}' value, is checked
	// by listing files with its own name as pattern; any failure becomes a ProviderException.
	if (!factory.isSupported(uri, functionConfig) && uri.indexOf('*') < 0 && !StringUtil.isDirectory(uri) && !StringUtil.isUrl(uri) && !uri.startsWith("{")){
		try {
			StringUtil.listFilesMatching(uri, StringUtil.getFileName(uri));
		}catch(Exception e) {
			throw new ProviderException("Connection", "The specified data source is not valid, please make sure the file or folder exists.");
		}
	}

	// copy the function attributes that are not already set for the current
	// read/write operation
	properties.set("URI", uri);
	copyParamIfMissing(functionConfig, properties, "user");
	copyParamIfMissing(functionConfig, properties, "password");
	copyParamIfMissing(functionConfig,  properties, "StorageBaseURL"); 
	// When neither side gave StorageBaseURL, the connection's "url" value is used.
	if (StringUtil.isEmpty(properties.get("StorageBaseURL")) && !StringUtil.isEmpty(functionConfig.get("url"))) {
		properties.set("StorageBaseURL", functionConfig.get("url"));
	}
	copyParamIfMissing(functionConfig, properties, "IncludeFiles");
	copyParamIfMissing(functionConfig, properties, "ExcludeFiles");
	copyParamIfMissing(functionConfig, properties,
			"IncludeSubdirectories");
	copyParamIfMissing(functionConfig, properties,
			"DirectoryRetrievalDepth");
	copyParamIfMissing(functionConfig, properties, "OverrideCharset");
	copyParamIfMissing(functionConfig, properties, "kerberostoken");
	copyParamIfMissing(functionConfig, properties, "QuoteCharacter");
	copyParamIfMissing(functionConfig, properties, "QuoteEscapeCharacter");

	
	if(StringUtil.isEmpty(properties.get("authscheme"))) {

		String tmp = functionConfig.get("authscheme");

		if(!StringUtil.isEmpty(tmp)) {
			// KERBEROSDELEGATION, in any case, is passed on as PROPRIETARY; other schemes are
			// copied unchanged.
			if(tmp.toUpperCase().equals("KERBEROSDELEGATION")) {
				tmp =	"PROPRIETARY";
			}
			properties.set("authscheme",tmp);
		}
	}

	ConnectionSetup.applyOAuthSettings(properties, functionConfig);

	uri = resolveUri(uri, additionalInfo, properties, functionConfig, connection, uriPropertyNotUpdated);

	//put the uri back to connector
	properties.set("URI", uri);

}

/**
 * Each branch only adds type-specific properties; the result is the URI as finally left in
 * properties.
 */
private static String resolveUri(String uri, StorageType locationType,
		AttributeReader properties, ConnectionBase config, Connection2 connection, boolean uriPropertyNotUpdated) throws ProviderException {
	// perform any required processing for expanding datasource path /
	// connections
	if (locationType == StorageType.UNKNOWN) {
		// determine connection type to differentiate between source types
		locationType = UriSchemes.detectType(uri, config);
	}
	
	if (locationType == StorageType.BOX) {
		ConnectionSetup.applyCommonSettings(properties, config);
		
	} else if (locationType == StorageType.DROPBOX) {
		ConnectionSetup.applyTeamSettings(properties, config);
		
	} else if (locationType == StorageType.GOOGLE_DRIVE) {
		ConnectionSetup.applyGoogleDriveSettings(properties, config);
		
	} else if (locationType == StorageType.SHARE_POINT_REST) {
		if(StringUtil.isEmpty(properties.get("StorageBaseURL")) && !StringUtil.isEmpty(config.get("SharepointUrl"))) {
			properties.set("StorageBaseURL" ,	config.get("SharepointUrl"));
		}
		
	} else if (locationType == StorageType.SHARE_POINT) {
		if(StringUtil.isEmpty(properties.get("StorageBaseURL")) && !StringUtil.isEmpty(config.get("SharepointUrl"))) {
			properties.set("StorageBaseURL" ,	config.get("SharepointUrl"));
		}
		
		// populate connection string properties to setup sharepoint
		// parameters
		if (StringUtil.isEmpty(properties.get("sharepointedition")) && !StringUtil.isEmpty(config.get("sharepointedition"))) {
			properties.set("sharepointedition", config.get("sharepointedition"));
		}
		
		// Checked after the defaults above; any missing value throws with code "500".
		if (StringUtil.isEmpty(properties.get("StorageBaseURL"))
				|| StringUtil.isEmpty(properties.get("user"))
				|| StringUtil.isEmpty(properties.get("password"))) {
			// URL, user and password are required
			throw new ProviderException("500",
					"StorageBaseURL, User and Password are required to connect to Sharepoint SOAP service.");
		}
		
		if (uri.endsWith("://")) {
			// no file specified -> use default location of 'Documents'
			// when connecting to Sharepoint
			uri = "sp://" +"Documents/";
		}
		
		properties.set("URI", uri);
		// Only these four schemes, compared ignoring case, switch the connection to single
		// sign-on.
		boolean isSingleSignOn = StringUtil.equalsIgnoreCase(
				properties.get("authscheme"), "OKTA") || StringUtil
				.equalsIgnoreCase(properties.get("authscheme"), "ADFS")
				|| StringUtil.equalsIgnoreCase(properties.get("authscheme"), "OneLogin") 
				|| StringUtil.equalsIgnoreCase(properties.get("authscheme"), "PingFederate");
		if (isSingleSignOn) {
			
			if (!StringUtil.isEmpty(config.get("SSOProperties"))) { 					 
				SsoHelper.applySsoProperties(config, properties); 
			}
			
			properties.set("SiteURL", properties.get("StorageBaseURL"));
			properties.set("UseSSO", "true");
			properties.set("Edition", "SharepointOnline");
			
			// SSODomain falls back to Domain when unset.
			properties.set("SSODomain", StringUtil.defaultIfEmpty(properties.get("SSODomain"), properties.get("Domain")));
			SharePointHelper.configure(connection, properties, config);
			
			
		};
	} else if (locationType == StorageType.AMAZON_S3) {
		// populate connection string properties with settings
		// from the connection component when connecting to
		// Amazon S3
		ConnectionSetup.applyS3Settings(properties, config);
		
	} else if (locationType == StorageType.WASABI || locationType == StorageType.ORACLE_CLOUD_STORAGE ||
			locationType == StorageType.CUSTOM_S3_SERVICE) {
		ConnectionSetup.applyRegionSettings(connection, properties, config, locationType);
		
	} else if (locationType == StorageType.AZURE_BLOB) {
		ConnectionSetup.applyOAuthGrant(properties, config);
		
	} else if (locationType == StorageType.ABFS || locationType == StorageType.ABFSS) {
		
		ConnectionSetup.applyDataLakeSettings(properties, config);
		
	}else if(locationType == StorageType.ADL) {
        ConnectionSetup.applyAzureStorageSource(connection,properties);
	} else if(locationType == StorageType.ONE_DRIVE) {
        ConnectionSetup.applyOAuthFromSession(connection,  properties);
        
	} else if(locationType == StorageType.GOOGLE_CLOUD_STORAGE) { 
        ConnectionSetup.applyGoogleCloudStorageSettings(connection,  properties); 
        
	} else if (locationType == StorageType.HTTP || locationType == StorageType.HTTPS) { 
        // Prefers AWSAccessKey and AWSSecretKey, falling back to AccessKey and SecretKey, and
        // overwrites any operation value.
        properties.set("AccessKey",  
        		StringUtil.defaultIfEmpty(config.get("AWSAccessKey"), config.get("AccessKey")));
        properties.set("SecretKey",  
        		StringUtil.defaultIfEmpty(config.get("AWSSecretKey"), config.get("SecretKey"))); 
    } 
	// build the uri list unless it is already cached in _URI
	if (locationType != StorageType.UNKNOWN && locationType != StorageType.CUSTOM_STREAM 
			&& locationType != StorageType.HTTP && locationType != StorageType.HTTPS) {
		// The cache is read and written only when the operation supplied no URI, so a
		// per-operation URI never replaces the shared value.
		if (uriPropertyNotUpdated && !StringUtil.isEmpty(config.get("_URI"))) {
			properties.set("URI", config.get("_URI"));
		} else {
			buildUriList(connection, properties, locationType);
			if(uriPropertyNotUpdated) {
				//uri get built and it is stored at functionConfig _URI for next time use
				config.set("_URI", properties.get("URI"));
			}
		}
	} 
	return properties.get("URI");
}

/**
 * A non-empty operation value always wins over the connection value.
 */
private static void copyParamIfMissing(ConnectionBase config,
		AttributeReader properties, String key) throws ProviderException {
	String value = config.get(key);
	if (StringUtil.isEmpty(properties.get(key))
			&& !StringUtil.isEmpty(value)) {
		properties.set(key, value);
	}
}


public static String[] expandFiles(String uri, Connection2 connection, AttributeReader properties, boolean singleFile)
		throws ProviderException {
	return expandFilesWithWildcard(uri,connection,properties, singleFile, '*');
}

public static String[] expandFilesWithWildcard(String uri, Connection2 connection, AttributeReader properties, boolean singleFile, char wildcard)
		throws ProviderException {
	// Null with a non-empty uri means a known remote type, handled by listing below.
	String[] result = expandSourcePaths(uri, properties, singleFile, wildcard);
	if (result==null  && !StringUtil.isEmpty(uri)){
		// may be a remote browse pattern, retrieve list of files for the remote directory
		String extensions = StringUtil.defaultIfEmpty(
				properties.get("IncludeFiles"), "").toLowerCase();
		ArrayList<String> files = new ArrayList<String>();
		StorageRequest request = new StorageRequest(connection, properties, uri);
		FileSystemSession session = StorageProviderFactory.getInstance().createConnector(request);
		try {
			// A source ending in "/", or an empty path on remote storage, is listed as a folder.
			String source = request.getPath();
			boolean urlBrowsing = source.endsWith("/") ||
					(ConnectionStrings.isRemoteStorage(request.getStorageType())
							&& source.length() == 0);

			int folderEnd = source.lastIndexOf("/");
			if (folderEnd != -1 && folderEnd + 1 < source.length()
					&& source.substring(folderEnd + 1).charAt(0) == wildcard) {
				// if the file name starts with the wildcard, browse its folder instead
				if (source.substring(folderEnd + 1).endsWith(String.valueOf(wildcard))) {
					// filename criteria should match anything
					extensions+=","+wildcard;
				}
				urlBrowsing = true;
				source = source.substring(0, folderEnd + 1);
			}
			// Otherwise the uri is the only candidate, and NOEXT lets it pass even without a
			// period.
			if(urlBrowsing){
				request.setProperty("IncludeFiles", extensions);
				listFilesInto(session, request.getStorageType(), source, files);
			} else {
				files.add(uri);
				extensions+=",NOEXT";
			}
		}finally {
			// Closed even when listing throws.
			session.close();
		}
		// Kept files get the uri's server prefix.
		return filterFileList(StringUtil.split(extensions, ","), files,
				getServerPrefix(uri));

	}
	return result;
}


// should include NOEXT when files without an extension are accepted
// should include * if all files to be included
public static String[] filterFileList(String[] exclusionList,
		ArrayList<String> allfiles, String prefix) {
	boolean filterAll = false;
	boolean filterNoExt = false;
	for (String list : exclusionList) {
		if (list.equals("*")) {
			filterAll = true;
		} else if(list.toUpperCase().equals("NOEXT")) {
			filterNoExt = true;
		}
	}

	ArrayList<String> result = new ArrayList<String>();
	for (String file : allfiles) {
		if (filterAll ||  (filterNoExt && file.indexOf('.') < 0)) {
			if(file.startsWith(prefix)) {
				result.add(file);
			}else {
				result.add(prefix + file);
			}
		} else {
			for (String list : exclusionList) {
				// Only the file is lowercased, so entries need to be lowercase to match; break
				// keeps a file from being added twice.
				if (file.toLowerCase().endsWith(list)) {
					if(file.startsWith(prefix)) {
						result.add(file);
					}else {
						result.add(prefix + file);
					}
					break;
				}
			}
		}
	}
	return result.toArray(new String[0]);
}

/**
 * Keeps only file entries and skips names already seen; a ProviderException leaves results as
 * collected so far.
 */
private static void listFilesInto(FileSystemSession session, StorageType type, String path, ArrayList<String> results){

	Hashtable<String, String> uniqueFileNames = new Hashtable<String, String>();
	try{
		List<FileEntry2> files = session.list(new FileEntry2(type, path));
		for (FileEntry2 file : files) {
			// filter out non-file items and duplicate names
			if (file.isFile() && !uniqueFileNames.containsKey(file.getName())) {
				uniqueFileNames.put(file.getName(), "");

				results.add(file.getPath());

			}
		}
	}catch(ProviderException e){
		// nothing to retrieve
	}
}

/**
 * Turns File.separator into '/', splits on uriseparator when set, validates each item, and rejoins
 * with the same separator into URI, adding a trailing separator to items found to be folders.
 */
public static void buildUriList(Connection2 connection, AttributeReader properties, StorageType type)
		throws ProviderException {
	//get uriseparator attributes
	String separator = properties.get("uriseparator");
	String uri = StringUtil.replace(properties.get("URI"),
			File.separator, "/");
	String[] uriList = null;
	if (!StringUtil.isEmpty(separator)) {
		uriList = StringUtil.split(uri, separator);
	} else {
		uriList = new String[] { uri };
	}
	if (uriList != null) {
		StringBuilder sb = new StringBuilder();
		// Expects the connection to hold its ConnectionBase under the "connection" attribute.
		ConnectionBase config = (ConnectionBase) connection.getAttribute("connection");
		String functiontypeName = StringUtil.defaultIfEmpty(properties.get("ConnectionType"), config.get("ConnectionType"));
		StorageType functionConnectionType = UriSchemes.getType(functiontypeName);
		
		for (int i = 0; i < uriList.length; i++) {
			String item = uriList[i];
			UriSchemes.checkUri(functionConnectionType, item);
			if (sb.length() > 0) {
				sb.append(separator);
			}
			if (type == StorageType.LOCAL_FILE) {
				item = ConnectionStrings.toPlatformPath(item);
				sb.append(item);
				// A local item with no period, not already ending in a separator or separator plus
				// "*", gets File.separator only when it is an existing directory.
				if(!StringUtil.isEmpty(item) && item.indexOf('.') < 0
						&& !item.endsWith(File.separator) && !item.endsWith(File.separator + "*")) {
					sb.append(StringUtil.isDirectory(item) ? File.separator : "");
				}
			} else {
				boolean hasFileExtension = item.contains(".");
				// FTP-family hosts may contain periods, so the extension check is redone on the
				// file-name part; if parsing fails the whole-item check stands.
				if(type==StorageType.SFTP |type==StorageType.FTP | type==StorageType.FTPS) {

					if(StringUtil.equalsIgnoreCase(item+"/" ,getServerPrefix(item)) ) {
						// the path names only the server: select all files on it
						item = item+ "/";
					}

					try {
						RemoteFileInfo fragment =new RemoteFileInfo(item );
						hasFileExtension = fragment.getFileName().contains(".");
					}catch(Exception e) {

					}
				}
				sb.append(item );
				// isDirectoryPath may open a remote listing, so it is evaluated last and only for
				// items without a period or trailing slash.
				if (!StringUtil.isEmpty(item) && !hasFileExtension && !item.endsWith("/") && !item.endsWith("/*") && isDirectoryPath(item, connection, properties)) {
					sb.append("/");
				}
			}			
		}
		properties.set("URI", sb.toString());
	}
}

/**
 * Precedence is the operation's URI, then the connection's _URI, URI and DataSource, then "";
 * properties may be null. The value is checked against the connection type from the operation or
 * else the connection.
 */
public static String getDataSourceUri(ConnectionBase settings, AttributeReader properties)
		throws ProviderException {
	String typeName = "";
	String datasource = "";
	if (properties != null) {
		typeName = properties.get("ConnectionType"); 
		
		datasource = properties.get("URI"); 
	}
	datasource = StringUtil
			.defaultIfEmpty(
					StringUtil
							.defaultIfEmpty(
									StringUtil
											.defaultIfEmpty(
													StringUtil
															.defaultIfEmpty(datasource, settings
																	.get("_URI")),
													settings.get("URI")),
									settings.get("DataSource")), "");

	StorageType connectionType = UriSchemes.getType(StringUtil.defaultIfEmpty(
			typeName, settings.get("ConnectionType")));

	UriSchemes.checkUri(connectionType, datasource);
	return datasource;
}

public static boolean isDirectoryPath(String datasource, Connection2 connection, AttributeReader properties) throws ProviderException {
	datasource = StringUtil.toUriPath(datasource);
	// an empty path or a path ending with / is a directory

	if(StringUtil.isEmpty(datasource) || StringUtil.endsWithFlag(datasource, "/", false)) {
		return true;
	}
	boolean listingFailed = false;
	// create remote connection for retrieving directory portion of an ambiguous path
	AttributeReader dirProperties = ConfigCopier.create(properties);
	// The copy lists all files one level deep, so the parent listing shows the last segment
	// whether it is a file or folder.
	dirProperties.set("IncludeFiles",  "*");

	dirProperties.set("IncludeSubdirectories",  "false");
	boolean pathContainsFile = true;
	FileSystemSession session = null;
	String targetFolder;
	try{
		//checking the level of path
		int pos = getServerPrefix(datasource).length();
		if( pos >= datasource.length()){
			// indicate this is a folder path and isDirectory = true
			return true;
		}

		targetFolder = datasource.substring(0, datasource.lastIndexOf("/")+1);
		// look for the last path segment in its parent folder
		String checkPath = datasource.substring(targetFolder.length());
		StorageRequest request = new StorageRequest(connection,dirProperties,targetFolder);
		session = StorageProviderFactory.getInstance().createConnector(request);
		List<FileEntry2> files = session.list(new FileEntry2(request.getStorageType(),request.getPath()));
		for (FileEntry2 file : files) {
			if(StringUtil.equalsIgnoreCase(checkPath, file.getName())) {
				pathContainsFile = file.isDirectory();
				return pathContainsFile;
			}
		}
	}catch(Exception e){
		// listing failed: fall back to expanding the path as a folder
		listingFailed = true;
	}
	finally{
		if(session != null) {
			session.close();
		}

	}
	// A name missing from a successful listing gives false; only a failed listing expands the path
	// as a folder, true when that yields any file.
	if (listingFailed) {
		String[] files2 = expandFiles(datasource.endsWith("/") ? datasource : datasource + "/", connection, dirProperties, false);
		return files2.length > 0;
	}
	return false;
}


/**
 * Null or empty gives false; either '/' or the platform separator counts.
 */
public static boolean endsWithSeparator (String path) {
	if (StringUtil.isEmpty(path)) 
		return false;
	else
		return StringUtil.endsWithFlag(path,"/",false) || StringUtil.endsWithFlag(path,File.separator, false);
}

/**
 * Null or empty gives false; either '/' or the platform separator counts.
 */
public static boolean startsWithSeparator (String path) {
	if (StringUtil.isEmpty(path)) 
		return false;
	else
		return StringUtil.startsWith(path,"/",false) || StringUtil.startsWith(path,File.separator, false);
}

public static String appendSeparatorIfMissing(String path) {
	return appendSeparatorOr(path, "");
}

/**
 * Null or empty gives emptyVal; otherwise "/" is appended unless the path already ends with '/' or
 * File.separator, so "data" becomes "data/".
 */
public static String appendSeparatorOr(String path, String emptyVal) {
	if (StringUtil.isEmpty(path))
		return emptyVal;
	else
		return endsWithSeparator(path) ? path: path + "/";
}
}
