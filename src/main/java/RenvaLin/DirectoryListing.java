/*
 * Lists a directory through a LIST_STATUS REST call and adds each returned status record to the
 * file list as an entry.
 */
package RenvaLin;

public class DirectoryListing implements RequestHandler {

    private String basePath;
    private FileList listResult;


    public FileList listDirectory(StorageConnection connection, String path, String baseUrl) throws ProviderException {
        basePath = path;
        listResult = ConnectionStrings.createFileFilter(connection);
        AttributeReader context = connection.getSettings();
        context.set("baseurl", baseUrl);
        // The request uses the path as given, or "/" when it is empty; only afterwards is a
        // trailing slash added to basePath for building entry paths. Example: "data" requests
        // "data", and a file "a.csv" becomes "data/a.csv".
        context.set("Path", basePath.length() == 0 ? "/" : basePath);
        context.set("repeatelementxpath", "/json/FileStatuses/FileStatus");
        if (!StringUtil.isEmpty(basePath) && !basePath.endsWith("/"))
            basePath += "/";

        connection.getRestClient().execute(
                new OperationRequest(FileSystemOperations.Operation.LIST_STATUS), context, this);
        return listResult;
    }

    @Override
    public void onRecord(AttributeReader jsonItem) throws ProviderException {
        String name = jsonItem.get("pathSuffix");
        boolean isFile = StringUtil.equalsIgnoreCase(jsonItem.get("type"), "FILE");
        // A file entry without a name is skipped.
        boolean isDuplicate = isFile && StringUtil.isEmpty(name);
        if (!isDuplicate) {
            // A missing or unparsable modification time is stored as -1.
            long dateMillis = StringUtil.parseLong(jsonItem.get("modificationtime"), -1L);
            listResult.add(new FileEntry2(StorageType.ADL, basePath + name, name, isFile, dateMillis));
        }
    }
}
