/*
 * Keeps two fixed lookup tables, one from storage type to URI prefix and one from lowercase
 * display name to type. Both are filled once by the private constructor of a single static
 * instance. detectType matches a lowercased URI against the prefixes, refines S3 results by the
 * connection's base URL, and labels unmatched text as a custom stream or a local file. checkUri
 * uses detectType to reject a URI whose prefix does not fit the declared type, and getName
 * searches the name table in reverse.
 */
package RenvaLin;

import java.util.Enumeration;
import java.util.HashMap;

public class UriSchemes {
    /**
     * Built eagerly, and neither map is changed after the constructor, so the static methods only
     * read them.
     */
    private static final UriSchemes INSTANCE = new UriSchemes();

    private final HashMap<String, StorageType> typeByName = new HashMap<String, StorageType>();
    private final HashMap<StorageType, String> prefixByType = new HashMap<StorageType, String>();

    private UriSchemes() {
        initPrefixes();
        initNames();
    }

    public static String getPrefix(StorageType type) {
        return getInstance().lookupPrefix(type);
    }

    public static StorageType getType(String scheme) {
        return getInstance().lookupType(scheme);
    }

    /**
     * An empty uri returns UNKNOWN at once. Matching is case-insensitive because the URI is
     * lowercased and every prefix is lowercase.
     */
    public static StorageType detectType(String uri, ConnectionBase connection) {
        StorageType detected = StorageType.UNKNOWN;
        if (StringUtil.isEmpty(uri)) {
            return detected;
        }
        String lower = uri.toLowerCase();

        // HashMap order is unspecified, but every prefix ends in "://", so only the two S3 entries
        // can both match; the next step merges them.
        Enumeration<StorageType> keys = StringUtil.keys(getInstance().prefixByType);
        while (keys.hasMoreElements()) {
            StorageType candidate = keys.nextElement();
            String prefix = getInstance().prefixByType.get(candidate);
            if (!lower.startsWith(prefix)) {
                continue;
            }
            detected = candidate;
            if (detected == StorageType.CUSTOM_S3_SERVICE) {
                // Whichever S3 entry matched first, the result is normalised to AMAZON_S3 and
                // decided below.
                detected = StorageType.AMAZON_S3;
            }
            break;
        }

        if (detected == StorageType.AMAZON_S3) {
            if (connection != null) {
                // The StorageBaseURL setting is combined with CustomURL through
                // StringUtil.defaultIfEmpty; without a connection or base URL, the result stays
                // AMAZON_S3.
                String baseUrl = StringUtil.defaultIfEmpty(
                    connection.get("StorageBaseURL"),
                    connection.get("CustomURL")
                );
                if (!StringUtil.isEmpty(baseUrl)) {
                    detected = StorageType.CUSTOM_S3_SERVICE;
                    // A base URL starting with one of these host prefixes keeps AMAZON_S3, and any
                    // other base URL gives CUSTOM_S3_SERVICE. Example: "s3-fips.x" stays
                    // AMAZON_S3, while "files.internal" becomes CUSTOM_S3_SERVICE.
                    String[] awsPrefixes = {
                        "s3.dualstack.",
                        "s3-accesspoint.",
                        "s3-website-",
                        "s3-website.",
                        "s3-fips-",
                        "s3-fips.",
                        "s3-"
                    };
                    for (String prefix2 : awsPrefixes) {
                        if (StringUtil.startsWith(baseUrl, prefix2, true)) {
                            detected = StorageType.AMAZON_S3;
                            return detected;
                        }
                    }
                    return detected;
                }
            }
        } else if (detected == StorageType.UNKNOWN) {
            if (lower.startsWith("{") && lower.endsWith("}")) {
                detected = StorageType.CUSTOM_STREAM;
            } else {
                boolean looksLikeFile = !lower.contains("://") || lower.startsWith("file://");
                if (looksLikeFile) {
                    detected = StorageType.LOCAL_FILE;
                }
            }
        }
        return detected;
    }

    public static void checkUri(StorageType type, String uri) throws ProviderException {
        if (type == StorageType.LOCAL_FILE || type == StorageType.UNKNOWN) {
            return;
        }
        StorageType detected = detectType(uri, null);
        if (detected != type && !(type == StorageType.CUSTOM_S3_SERVICE && detected == StorageType.AMAZON_S3)) {
            String typeName = StringUtil.capitalize(getName(type));
            String prefix = getPrefix(type);
            throw new ProviderException("500", StringUtil.format(
                "URI for connection type {0} must start with the prefix: {1}",
                new Object[] {typeName, prefix}
            ));
        }
    }

    /**
     * Reverse lookup by scanning every name; types with no display name, such as CUSTOM_S3_SERVICE
     * or UNKNOWN, give "".
     */
    public static String getName(StorageType type) {
        HashMap<String, StorageType> map = getInstance().typeByName;
        Enumeration<String> names = StringUtil.keys(map);
        while (names.hasMoreElements()) {
            String name = names.nextElement().toString();
            if (type == map.get(name)) {
                return name;
            }
        }
        return "";
    }

    /**
     * UNKNOWN and any type missing from the prefix table both give "".
     */
    private String lookupPrefix(StorageType type) {
        if (type == StorageType.UNKNOWN) {
            return "";
        }
        if (prefixByType.containsKey(type)) {
            return prefixByType.get(type);
        }
        return "";
    }

    /**
     * Keys are display names, not URI schemes: "Amazon S3" gives AMAZON_S3, but "s3" gives
     * UNKNOWN.
     */
    private StorageType lookupType(String prefix) {
        if (StringUtil.isEmpty(prefix)) {
            return StorageType.UNKNOWN;
        }
        if (typeByName.containsKey(prefix.toLowerCase())) {
            return typeByName.get(prefix.toLowerCase());
        }
        return StorageType.UNKNOWN;
    }

    private void initPrefixes() {
        prefixByType.put(StorageType.HTTPS, "https://");
        prefixByType.put(StorageType.HTTP, "http://");
        prefixByType.put(StorageType.FTPS, "ftps://");
        prefixByType.put(StorageType.FTP, "ftp://");
        prefixByType.put(StorageType.GOOGLE_DRIVE, "gdrive://");
        prefixByType.put(StorageType.BOX, "box://");
        prefixByType.put(StorageType.SHARE_POINT, "sp://");
        prefixByType.put(StorageType.SHARE_POINT_REST, "sprest://");
        prefixByType.put(StorageType.AMAZON_S3, "s3://");
        prefixByType.put(StorageType.CUSTOM_S3_SERVICE, "s3://");
        prefixByType.put(StorageType.DROPBOX, "dropbox://");
        prefixByType.put(StorageType.AZURE_BLOB, "azureblob://");
        prefixByType.put(StorageType.SFTP, "sftp://");
        prefixByType.put(StorageType.ABFSS, "abfss://");
        prefixByType.put(StorageType.ABFS, "abfs://");
        prefixByType.put(StorageType.ADL, "adl://");
        prefixByType.put(StorageType.WASABI, "wasabi://");
        prefixByType.put(StorageType.ONE_DRIVE, "onedrive://");
        prefixByType.put(StorageType.GOOGLE_CLOUD_STORAGE, "gs://");
        prefixByType.put(StorageType.ORACLE_CLOUD_STORAGE, "os://");
        prefixByType.put(StorageType.IBM_OBJECT_STORAGE, "ibmobjectstorage://");
        prefixByType.put(StorageType.WEBHDFS, "webhdfs://");
        prefixByType.put(StorageType.WEBHDFSS, "webhdfss://");
        prefixByType.put(StorageType.AZURE_FILE, "azurefile://");
        prefixByType.put(StorageType.LOCAL_FILE, "file://");
    }

    private void initNames() {
        typeByName.put("local", StorageType.LOCAL_FILE);
        typeByName.put("amazon s3", StorageType.AMAZON_S3);
        typeByName.put("azure blob storage", StorageType.AZURE_BLOB);
        typeByName.put("azure data lake storage gen1", StorageType.ADL);
        typeByName.put("azure data lake storage gen2", StorageType.ABFS);
        typeByName.put("azure data lake storage gen2 ssl", StorageType.ABFSS);
        typeByName.put("azure files", StorageType.AZURE_FILE);
        typeByName.put("box", StorageType.BOX);
        typeByName.put("dropbox", StorageType.DROPBOX);
        typeByName.put("ftp", StorageType.FTP);
        typeByName.put("ftps", StorageType.FTPS);
        typeByName.put("google cloud storage", StorageType.GOOGLE_CLOUD_STORAGE);
        typeByName.put("google drive", StorageType.GOOGLE_DRIVE);
        typeByName.put("hdfs", StorageType.WEBHDFS);
        typeByName.put("hdfs secure", StorageType.WEBHDFSS);
        typeByName.put("http", StorageType.HTTP);
        typeByName.put("https", StorageType.HTTPS);
        typeByName.put("ibm object storage source", StorageType.IBM_OBJECT_STORAGE);
        typeByName.put("onedrive", StorageType.ONE_DRIVE);
        typeByName.put("oracle cloud storage", StorageType.ORACLE_CLOUD_STORAGE);
        typeByName.put("sftp", StorageType.SFTP);
        typeByName.put("sharepoint rest", StorageType.SHARE_POINT_REST);
        typeByName.put("sharepoint soap", StorageType.SHARE_POINT);
        typeByName.put("wasabi", StorageType.WASABI);
    }

    private static UriSchemes getInstance() {
        return INSTANCE;
    }

    public static boolean isSupported(StorageType type) {
        // Support is decided only by membership in SchemeList.all(), and isAvailable gives the
        // same answer.
        StorageType[] supported = SchemeList.all();
        for (StorageType supportedType : supported) {
            if (type == supportedType) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAvailable(StorageType type) {
        return isSupported(type);
    }

    /** Bucket stores in the S3 manner: the path names a key in a bucket, with no leading separator. */
    public static boolean isObjectStorage(StorageType type) {
        return type == StorageType.AMAZON_S3 || type == StorageType.CUSTOM_S3_SERVICE
            || type == StorageType.WASABI || type == StorageType.ORACLE_CLOUD_STORAGE;
    }

    /** Whether the storage has real folders; bucket and blob stores only have key prefixes. */
    public static boolean isHierarchical(StorageType type) {
        // UNKNOWN and every type not named here count as hierarchical; for example, HTTP, SFTP and
        // LOCAL_FILE give true, while WASABI and AZURE_BLOB give false.
        return !isObjectStorage(type) && type != StorageType.GOOGLE_CLOUD_STORAGE
            && type != StorageType.IBM_OBJECT_STORAGE && type != StorageType.AZURE_BLOB;
    }
}
