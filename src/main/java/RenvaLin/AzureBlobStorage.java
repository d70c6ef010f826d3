/*
 * Reads blobs from Azure Blob storage and lists a container's blobs and virtual folders through an
 * AzureBlobConnection built from the request. Each path is split into a top-level container and a
 * blob path inside it. download fetches the blob in ranged chunks and keeps the next offset in
 * fields, so calling it again after a failure resumes where the last attempt stopped.
 * resetIfChanged clears that position when the request's output target changes, and reset clears
 * it every time. list pages through results until no next marker remains.
 */
package RenvaLin;

/**
 * Support for "Azure Blob" location type.
 */
public class AzureBlobStorage implements FileSystemSession {

    private final AzureBlobConnection blobClient;
    private final StorageRequest config;
    private final StorageContext callback;
    
    /**
     * Last byte index of the blob being downloaded; 0 means the size has not been loaded yet.
     */
    private long maxOffset = 0L;
    /**
     * First byte of the next range to request, kept across calls so that a retry continues from
     * here.
     */
    private long nextOffset = 0L;
    /**
     * Output stream of the request, or its result schema when there is no stream, compared by
     * reference to detect a new download target.
     */
    private Object cachedToken;

    /**
     * Create an instance of the blob file writer.
     * @param config A StorageRequest instance with connection
     * and log settings.
     */
    public AzureBlobStorage(StorageRequest config, StorageContext callback) throws ProviderException {
        this.config = config;
        this.callback = callback;
        blobClient = new AzureBlobConnection(config);
        this.cachedToken = config.getOutputStream();
        if (this.cachedToken == null) {
            this.cachedToken = config.getResultSchema();
        }
    }

    @Override
    public void download(FileEntry2 file) throws ProviderException {
        // Restarts from byte zero only if the output target differs from the one seen last time;
        // otherwise a retry keeps its offsets.
        resetIfChanged(false);
        
        String path = file.getPath();
        String container = SourcePaths.getTopLevelFolder(path, config.getConnection());
        if (StringUtil.isEmpty(container)) {
            throw new ValidationException("Could not find Blob container!");
        }
        // The rest of the path after the container, without leading slashes; if the container is
        // 'data', the path 'data/in/a.csv' gives 'in/a.csv'.
        String remotePath = StringUtil.trimStart(path.substring(container.length()), '/');
        if (StringUtil.isEmpty(remotePath)) {
            throw new ValidationException("Could not find Blob path!");
        }

        // Clears any cancel flag left by an earlier cancel() so this transfer can run.
        callback.setCancelled(false);
        blobClient.setContainer(container);
        blobClient.setListener(callback);

        // Determine the blob size once
        if (maxOffset == 0L) {
            blobClient.loadBlobProperties(remotePath);
            // The end index is inclusive: a 10-byte blob gives maxOffset 9, and an empty blob
            // gives -1, so the loop below never runs.
            maxOffset = blobClient.getBlobSize(0) - 1L;
        }
        try {
            // Start at "nextOffset" so a failed transfer can resume
            while (nextOffset <= maxOffset) {
                long startOffset = nextOffset;
                // Each range covers at most 1,048,576,000 bytes; for a 2,500,000,000-byte blob the
                // ranges are 0-1048575999, 1048576000-2097151999 and 2097152000-2499999999.
                long endOffset = Math.min(nextOffset + 1048576000L - 1L, maxOffset);
                blobClient.setRange(startOffset + "-" + endOffset);
                blobClient.transferBlob(remotePath);
                nextOffset = endOffset + 1L;
            }
        } catch (Exception ex) {
            // Bytes the listener counted before the failure are added, so the next call continues
            // after them; the exception is then rethrown unchanged.
            nextOffset += callback.getTransferredBytes();
            throw ex;
        }
        // Completion is signalled only after every range has been transferred.
        callback.complete();
    }

    @Override
    public FileList list(FileEntry2 parameter) throws ProviderException {
        String remotePath = parameter.getPath();
        // A trailing slash makes the prefix match only entries inside the folder; for example,
        // 'in' becomes 'in/'.
        if (remotePath.length() > 0 && !remotePath.endsWith("/")) {
            remotePath = remotePath + "/";
        }

        String container = SourcePaths.getTopLevelFolder(remotePath, config.getConnection());
        if (StringUtil.isEmpty(container)) {
            throw new ValidationException("Could not find Blob container!");
        }
        remotePath = StringUtil.trimStart(remotePath.substring(container.length()), '/');

        blobClient.setContainer(container);
        blobClient.setPrefix(remotePath);
        blobClient.setDelimiter("/");
        // Asks the client to keep the list of common prefixes, which become the virtual folders
        // below; the finally block turns this off again.
        blobClient.config("StorePrefixList=true");
        
        FileList fileList = ConnectionStrings.createFileFilter(config);
        try {
            // Each pass fetches one page; the loop continues while the service returns a next
            // marker.
            do {
            	blobClient.listBlobs();
                boolean isSingleFile = false;

                // Blobs
                int totalBlobs = blobClient.getBlobCount();
                int totalBlobPrefixes = StringUtil.toInt(
                        blobClient.config("PrefixCount"), 0);

                // Path is actually a file, list only contains this single file
                if (totalBlobs == 1 && totalBlobPrefixes == 0 && remotePath != null
                        && (blobClient.getBlobName(0).equals(remotePath)
                        || (blobClient.getBlobName(0) + "/").equals(remotePath))) {
                    // A single blob whose name equals the prefix, with or without the trailing
                    // slash, means the given path named a file (for example, blob 'in/a.csv'
                    // listed as 'in/a.csv/'); the method then returns without adding it.
                    isSingleFile = true;
                }
                if (isSingleFile) {
                    return fileList;
                }

                // Add this segment to the file list
                for (int i = 0; i < totalBlobs; i++) {
                    // Names are made relative to the prefix; a blob whose name equals the prefix
                    // strips to empty and is skipped.
                    String strippedName = remotePath != null
                            ? blobClient.getBlobName(i).substring(remotePath.length()) : blobClient.getBlobName(i);
                    if (StringUtil.isEmpty(strippedName)) {
                        continue;
                    }
                    // -1 marks a missing timestamp; the creation date below uses the same rule.
                    long lastModified = -1L;
                    if (!StringUtil.isEmpty(blobClient.getBlobModifiedTime(i))) {
                        lastModified = CalendarDate.parse(blobClient.getBlobModifiedTime(i))
                                .toMillis();
                    }
                    long creationDate = -1L;
                    if (!StringUtil.isEmpty(blobClient.getBlobCreationTime(i))) {
                        creationDate = CalendarDate.parse(blobClient.getBlobCreationTime(i))
                                .toMillis();
                    }
                    // The full path includes the container, in the same form that download splits
                    // apart.
                    fileList.add(new FileEntry2(
                            config.getStorageType(), container + "/" + blobClient.getBlobName(i), strippedName, true,
                            lastModified, creationDate));
                }

                // Add virtual folders
                for (int i = 0; i < totalBlobPrefixes; i++) {
                    // Prefixes are read by index from the client's config, such as Prefix[0], and
                    // added with the flag false where blobs use true.
                    String name = blobClient.config("Prefix[" + i + "]");
                    String strippedName = remotePath != null ? name.substring(remotePath.length()) : name;
                    if (StringUtil.isEmpty(strippedName)) {
                        continue;
                    }
                    fileList.add(new FileEntry2(
                            config.getStorageType(), container + "/" + name,
                            strippedName, false));
                }                
                
            } while (!StringUtil.isEmpty(blobClient.getNextMarker()));
        } finally {
            // Restores the client setting even if listing throws, so later calls on the same
            // client do not store prefixes.
            blobClient.config("StorePrefixList=false");
        }
        return fileList;
    }

    @Override
    public void cancel() {
        if (callback != null) {
            callback.cancel();
        }
        // Interrupts any transfer running on the client after the listener has been told to
        // cancel.
        blobClient.interrupt();
    }

    @Override
    public void reset() {
        // Forces the offsets back to zero whatever the output target is.
        resetIfChanged(true);
        if (callback != null) {
            callback.complete();
        }
        blobClient.reset();
    }
    
    private void resetIfChanged(boolean isBatchFlush) {
        Object newToken = config.getOutputStream();
        if (newToken == null) {
            newToken = config.getResultSchema();
        }
        // The comparison is by reference: a different stream object resets the offsets even if it
        // writes to the same place.
        if (isBatchFlush || cachedToken != newToken) {
            nextOffset = 0L;
            maxOffset = 0L;
            cachedToken = newToken;
        }
    }
    
    public static StorageType[] supportedTypes() {
        return new StorageType[] {StorageType.AZURE_BLOB};
    }
}
