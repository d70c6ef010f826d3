package RenvaLin;

import java.util.ArrayList;

/**
 * Class used to read folder listing and then store result in a
 * StorageResult table.
 */
class DropboxFolderLister implements ResponseHandler {
    /**
     * Storage being returned.
     */
    private FileList result;
    /**
     * Cursor used by the request.
     */
    private String cursor = null;
    /**
     * True if there are more entries to read.
     */
    private boolean hasMore = false;

    /**
     * Lists a folder.
     *
     * @param request
     *            Storage request.
     * @param directory
     *            Directory to list files.
     * @return List of values to add to the storage result.
     */
    public FileList listFolder(StorageRequest request, String directory) throws ProviderException {
        this.result = ConnectionStrings.createFileFilter(request);

        boolean recursive = StringUtil.toBoolean(request.getProperty("IncludeSubdirectories"), false);
        if (StringUtil.toInt(request.getProperty("DirectoryRetrievalDepth"), -1) == 0) {
            // a depth of 0 means only the current folder
            recursive = false;
        }

        directory = normalizePath(directory);
        HttpRequestConfig session = DropboxRequests.create(request, false);

        do {
            String base = "https://api.dropboxapi.com/2/files/list_folder";
            JsonBuilder input = new JsonBuilder();

            if (this.cursor != null) {
                base += "/continue";
                input.put("/json/cursor", this.cursor, FieldType.STRING);
            } else {
                input.put("/json/path", directory, FieldType.STRING);
                input.put("/json/recursive", StringUtil.formatBoolean(recursive), FieldType.BOOLEAN);
            }

            session.setUrl(base);
            PagedResponseReader parser = new PagedResponseReader(request.getContext());
            parser.setHandler(this);

            // file entries
            ArrayList<String> paths = new ArrayList<String>();
            paths.add("/json/");
            paths.add("/json/entries/");
            parser.setPaths(paths);

            HttpRequest post = new HttpRequest(session, parser);
            session.setBody(input.toString());
            try {
                post.post();
            } catch (ProviderException e) {
                String error = StringUtil.getMessage(e);
                if (error.contains("not_folder")) {
                    this.hasMore = false;
                    // can be no folder, so means we return an empty list
                } else {
                    throw e;
                }
            } finally {
                post.disconnect();
            }
        } while (this.hasMore && this.cursor != null);

        return result;
    }

    @Override
    public void handle(Connection2 context) throws ProviderException {
        AttributeReader reader = context.getProperties();

        this.cursor = reader.get("cursor");

        this.hasMore = StringUtil.toBoolean(reader.get("has_more"), false);
        if (reader.get(".tag") != null) {
            boolean isFolder = reader.get(".tag").equals("folder");
            long date = -1;
            if (!StringUtil.isEmpty(reader.get("server_modified"))) {
                date = CalendarDate.parse(reader.get("server_modified")).toMillis();
            }

            FileEntry2 entry = new FileEntry2(StorageType.DROPBOX, trimLeadingSlash(reader.get("path_lower")),
                    reader.get("name"), !isFolder, date);
            this.result.add(entry);
        }
    }

    /**
     * Normalizes filename to have a / prefix and no trailing /.
     *
     * @param input
     *            String.
     * @return normalized path.
     */
    private static String normalizePath(String input) {
        if (!StringUtil.isEmpty(input)) {
            if (input.charAt(0) != '/') {
                input = "/" + input;
            }
            if (input.charAt(input.length() - 1) == '/') {
                input = input.substring(0, input.length() - 1);
            }
        }
        return StringUtil.defaultIfEmpty(input, "");
    }

    /**
     * Removes any leading slash from an input string.
     *
     * @param input
     *            String.
     * @return explicitly no leading slash.
     */
    private static String trimLeadingSlash(String input) {
        if (input.startsWith("/")) {
            input = input.substring(1);
        }
        return input;
    }
}
