/*
 * Maps file and folder operations onto the S3 client, treating a remote path's first segment as
 * the bucket and the rest as the object key. Each operation splits its path with
 * PathUtils.splitPath, selects the bucket and calls one client operation. Bucket, delimiter,
 * prefix and marker are client state shared by all calls, so a selected bucket stays set
 * afterwards, while listing settings are reset after use.
 */
package RenvaLin;

import java.util.Vector;

class LinodeFileSystem extends S3Client {
    private StorageConnection connection;

    public LinodeFileSystem(Object listener, Object owner, StorageConnection connection) {
        super(listener, owner);
        this.connection = connection;
    }

    /**
     * Existence means getObjectInfo succeeded; any CompressionException counts as absent.
     */
    private boolean pathExists(String path) {
        try {
            getObjectInfo(path);
            return true;
        } catch (CompressionException e) {
            return false;
        }
    }

    /**
     * Fails with 604 when there is no bucket segment; otherwise selects that bucket for the calls
     * that follow.
     */
    private void requireRemotePath(BufferList remotePath) {
        if (remotePath.length() == 0)
            throw new CompressionException(604, "RemotePath must be specified.");
        setBucket(remotePath.get());
    }

    public void deleteFile(String remoteFile) {
        BufferList remotePath = new BufferList();
        BufferList item = new BufferList();
        PathUtils.splitPath(remoteFile, remotePath, item, true);
        requireRemotePath(remotePath);
        deleteObject(item.get());
    }

    public void deleteDirectory(String remoteDirectory) {
        BufferList remotePath = new BufferList();
        BufferList item = new BufferList();
        PathUtils.splitPath(remoteDirectory, remotePath, item, true);
        requireRemotePath(remotePath);
        deleteFolder(item.get());
    }

    /**
     * A path without a bucket segment goes to removeAll. Example: mybucket/logs lists under prefix
     * logs/, with delimiter / unless recursive; the added slash keeps logs2/ out.
     */
    public void removeDirectory(String remoteDirectory, boolean recursive) {
        BufferList remotePath = new BufferList();
        BufferList item = new BufferList();
        PathUtils.splitPath(remoteDirectory, remotePath, item, true);
        if (remotePath.length() == 0) {
            removeAll();
            return;
        }

        setBucket(remotePath.get());
        if (!recursive)
            setDelimiter("/");

        if (item.length() > 0) {
            if (!item.endsWith("/"))
                item.append("/");
            setPrefix(item.get());
            setUsePrefix(true);
        }

        // Lists and deletes page by page until a pass deletes nothing; the finally clears the
        // listing settings so later listings are unfiltered.
        try {
            do {
                listObjects();
            } while (deleteListedObjects(getNextMarker()) > 0);
        } finally {
            setDelimiter("");
            setPrefix("");
            setMarker("");
            setUsePrefix(false);
        }
    }

    public void createDirectory(String remoteDirectory) {
        BufferList remotePath = new BufferList();
        BufferList item = new BufferList();
        PathUtils.splitPath(remoteDirectory, remotePath, item, true);
        requireRemotePath(remotePath);
        // An empty key creates the bucket; otherwise the folder is an object whose key ends with a
        // slash.
        if (item.length() == 0)
            createBucket();
        else {
            if (!item.endsWith("/"))
                item.append("/");
            createObject(item.get());
        }
    }

    public void clearDirectory(String remoteDirectory) {
        BufferList remotePath = new BufferList();
        BufferList item = new BufferList();
        PathUtils.splitPath(remoteDirectory, remotePath, item, true);
        requireRemotePath(remotePath);
        // For a whole bucket, every listed object is deleted page by page, following the next
        // marker until it is null or empty, and then the bucket is deleted. For a folder, only its
        // slash-ended key is deleted.
        if (item.length() == 0) {
            String marker;
            try {
                do {
                    listObjects();

                    Vector<FileEntry> entries = getObjects();
                    for (int i = 0; i < entries.size(); i++)
                        deleteObject(entries.get(i).getName());

                    marker = getNextMarker();
                    setMarker(marker == null ? "" : marker);
                } while (marker != null && marker.length() > 0);
            } finally {
                setMarker("");
            }

            deleteBucket();
        }else {
            if (!item.endsWith("/"))
                item.append("/");
            deleteObject(item.get());
        }
    }

    public void renameFile(String oldFile, String newFile) {
        throw new CompressionException(601, "RenameFile is not supported for Linode.");
    }

    public void createFile(String remoteFile, boolean overwrite) {
        BufferList remotePath = new BufferList();
        BufferList item = new BufferList();
        PathUtils.splitPath(remoteFile, remotePath, item, true);
        requireRemotePath(remotePath);

        // Without overwrite, an existing key fails with 608 before anything is created.
        if (!overwrite && pathExists(item.get()))
            throw new CompressionException(608, "Item with the same name already exists.");

        createObject(item.get());
    }

    public void moveFile(String originalPath, String newPath) {
        BufferList originalRemotePath = new BufferList();
        BufferList originalItem = new BufferList();
        BufferList newRemotePath = new BufferList();
        BufferList newItem = new BufferList();

        PathUtils.splitPath(originalPath, originalRemotePath, originalItem, true);
        PathUtils.splitPath(newPath, newRemotePath, newItem, true);

        // The new path is checked first and the original last, so the original bucket is selected
        // when moveObject runs, with the target bucket passed explicitly.
        requireRemotePath(newRemotePath);
        requireRemotePath(originalRemotePath);

        moveObject(originalItem.get(), newRemotePath.get(), newItem.get());
    }
}
