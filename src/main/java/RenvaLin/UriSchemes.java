package RenvaLin;

import java.util.Enumeration;
import java.util.HashMap;

public class UriSchemes {
    private static final UriSchemes INSTANCE = new UriSchemes();

    private final HashMap<String, LocationType> typeByName = new HashMap<String, LocationType>();
    private final HashMap<LocationType, String> prefixByType = new HashMap<LocationType, String>();

    private UriSchemes() {
        initPrefixes();
        initNames();
    }

    public static String getPrefix(LocationType type) {
        return getInstance().lookupPrefix(type);
    }

    public static LocationType getType(String scheme) {
        return getInstance().lookupType(scheme);
    }

    public static LocationType detectType(String uri, ConnectionBase connection) {
        LocationType detected = LocationType.UNKNOWN;
        if (StringUtil.isEmpty(uri)) {
            return detected;
        }
        String lower = uri.toLowerCase();

        Enumeration<LocationType> keys = StringUtil.keys(getInstance().prefixByType);
        while (keys.hasMoreElements()) {
            LocationType candidate = keys.nextElement();
            String prefix = getInstance().prefixByType.get(candidate);
            if (!lower.startsWith(prefix)) {
                continue;
            }
            detected = candidate;
            if (detected == LocationType.CUSTOM_S3_SERVICE) {
                detected = LocationType.AMAZON_S3;
            }
            break;
        }

        if (detected == LocationType.AMAZON_S3) {
            if (connection != null) {
                String baseUrl = StringUtil.defaultIfEmpty(
                    connection.get("StorageBaseURL"),
                    connection.get("CustomURL")
                );
                if (!StringUtil.isEmpty(baseUrl)) {
                    detected = LocationType.CUSTOM_S3_SERVICE;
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
                            detected = LocationType.AMAZON_S3;
                            return detected;
                        }
                    }
                    return detected;
                }
            }
        } else if (detected == LocationType.UNKNOWN) {
            if (lower.startsWith("{") && lower.endsWith("}")) {
                detected = LocationType.CUSTOM_STREAM;
            } else {
                boolean looksLikeFile = !lower.contains("://") || lower.startsWith("file://");
                if (looksLikeFile) {
                    detected = LocationType.LOCAL_FILE;
                }
            }
        }
        return detected;
    }

    public static void checkUri(LocationType type, String uri) throws ProviderException {
        if (type == LocationType.LOCAL_FILE || type == LocationType.UNKNOWN) {
            return;
        }
        LocationType detected = detectType(uri, null);
        if (detected != type) {
            String typeName = StringUtil.capitalize(getName(type));
            String prefix = getPrefix(type);
            throw new ProviderException("500", StringUtil.format(
                "URI for connection type {0} must start with the prefix: {1}",
                new Object[] {typeName, prefix}
            ));
        }
    }

    public static String getName(LocationType type) {
        HashMap<String, LocationType> map = getInstance().typeByName;
        Enumeration<String> names = StringUtil.keys(map);
        while (names.hasMoreElements()) {
            String name = names.nextElement().toString();
            if (type == map.get(name)) {
                return name;
            }
        }
        return "";
    }

    private String lookupPrefix(LocationType type) {
        if (type == LocationType.UNKNOWN) {
            return "";
        }
        if (prefixByType.containsKey(type)) {
            return prefixByType.get(type);
        }
        return "";
    }

    private LocationType lookupType(String prefix) {
        if (StringUtil.isEmpty(prefix)) {
            return LocationType.UNKNOWN;
        }
        if (typeByName.containsKey(prefix.toLowerCase())) {
            return typeByName.get(prefix.toLowerCase());
        }
        return LocationType.UNKNOWN;
    }

    private void initPrefixes() {
        prefixByType.put(LocationType.HTTPS, "https://");
        prefixByType.put(LocationType.HTTP, "http://");
        prefixByType.put(LocationType.FTPS, "ftps://");
        prefixByType.put(LocationType.FTP, "ftp://");
        prefixByType.put(LocationType.GOOGLE_DRIVE, "gdrive://");
        prefixByType.put(LocationType.BOX, "box://");
        prefixByType.put(LocationType.SHARE_POINT, "sp://");
        prefixByType.put(LocationType.SHARE_POINT_REST, "sprest://");
        prefixByType.put(LocationType.AMAZON_S3, "s3://");
        prefixByType.put(LocationType.CUSTOM_S3_SERVICE, "s3://");
        prefixByType.put(LocationType.DROPBOX, "dropbox://");
        prefixByType.put(LocationType.AZURE_BLOB, "azureblob://");
        prefixByType.put(LocationType.SFTP, "sftp://");
        prefixByType.put(LocationType.ABFSS, "abfss://");
        prefixByType.put(LocationType.ABFS, "abfs://");
        prefixByType.put(LocationType.ADL, "adl://");
        prefixByType.put(LocationType.WASABI, "wasabi://");
        prefixByType.put(LocationType.ONE_DRIVE, "onedrive://");
        prefixByType.put(LocationType.GOOGLE_CLOUD_STORAGE, "gs://");
        prefixByType.put(LocationType.ORACLE_CLOUD_STORAGE, "os://");
        prefixByType.put(LocationType.IBM_OBJECT_STORAGE, "ibmobjectstorage://");
        prefixByType.put(LocationType.WEBHDFS, "webhdfs://");
        prefixByType.put(LocationType.WEBHDFSS, "webhdfss://");
        prefixByType.put(LocationType.AZURE_FILE, "azurefile://");
        prefixByType.put(LocationType.LOCAL_FILE, "file://");
    }

    private void initNames() {
        typeByName.put("local", LocationType.LOCAL_FILE);
        typeByName.put("amazon s3", LocationType.AMAZON_S3);
        typeByName.put("azure blob storage", LocationType.AZURE_BLOB);
        typeByName.put("azure data lake storage gen1", LocationType.ADL);
        typeByName.put("azure data lake storage gen2", LocationType.ABFS);
        typeByName.put("azure data lake storage gen2 ssl", LocationType.ABFSS);
        typeByName.put("azure files", LocationType.AZURE_FILE);
        typeByName.put("box", LocationType.BOX);
        typeByName.put("dropbox", LocationType.DROPBOX);
        typeByName.put("ftp", LocationType.FTP);
        typeByName.put("ftps", LocationType.FTPS);
        typeByName.put("google cloud storage", LocationType.GOOGLE_CLOUD_STORAGE);
        typeByName.put("google drive", LocationType.GOOGLE_DRIVE);
        typeByName.put("hdfs", LocationType.WEBHDFS);
        typeByName.put("hdfs secure", LocationType.WEBHDFSS);
        typeByName.put("http", LocationType.HTTP);
        typeByName.put("https", LocationType.HTTPS);
        typeByName.put("ibm object storage source", LocationType.IBM_OBJECT_STORAGE);
        typeByName.put("onedrive", LocationType.ONE_DRIVE);
        typeByName.put("oracle cloud storage", LocationType.ORACLE_CLOUD_STORAGE);
        typeByName.put("sftp", LocationType.SFTP);
        typeByName.put("sharepoint rest", LocationType.SHARE_POINT_REST);
        typeByName.put("sharepoint soap", LocationType.SHARE_POINT);
        typeByName.put("wasabi", LocationType.WASABI);
    }

    private static UriSchemes getInstance() {
        return INSTANCE;
    }

    public static boolean isSupported(LocationType type) {
        LocationType[] supported = SchemeList.all();
        for (LocationType supportedType : supported) {
            if (type == supportedType) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAvailable(LocationType type) {
        return isSupported(type);
    }
}
