/*
 * Lists and downloads Google Drive items for a storage connection by calling the Drive REST API
 * and rebuilding the folder hierarchy locally. listFolder first fixes the listing root once
 * through resolveRoot, then fetches every folder, links those reachable from the root into a
 * FolderTree, narrows it to the requested path and depth, and only then fetches non-folder items
 * under the kept folder ids plus, when needed, items shared with the user. ResourceFetcher runs
 * these searches in parallel on a TaskPool, each PageFetchTask following page tokens and adding
 * FolderNode entries to one synchronized list. The tree is flattened into FileEntry2 records
 * carrying the Drive id and comma-joined parent ids, which resolveNodeInfo and downloadFile read
 * back later. rootId, folderNode and sharedDrive persist across calls, and activeRequest holds the
 * latest single request for abortRequest and disconnectRequest.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

class GoogleDriveResources {

    private final Connection2 connection;
    private final AttributeReader httpHeaders;
    private final StorageConnection storage;
    /**
     * Holds the latest request started by downloadFile or listAllPages; the page requests of
     * PageFetchTask are never stored here, so abortRequest and disconnectRequest cannot reach
     * them.
     */
    private HttpRequest activeRequest;
    /**
     * Stays UNKNOWN when no FolderId property is set, which makes listFolder decide on each call
     * whether shared drives are searched.
     */
    private FolderKind folderNode = FolderKind.UNKNOWN;
    /**
     * Null until resolveRoot runs; once set, later resolveRoot calls return at once. It may hold
     * the pseudo id SharedWithMe instead of a real Drive id.
     */
    private String rootId;
    /**
     * Set by resolveRoot from the FolderId's driveId; in UNKNOWN mode listFolder overwrites it on
     * every call from the first path segment.
     */
    private String sharedDrive;

    public GoogleDriveResources(StorageConnection storage) {
        this.connection = storage.getContext();
        this.httpHeaders = storage.getSettings();
        this.storage = storage;
    }

    private void resolveRoot() throws ProviderException {

        if (this.rootId != null) {
            return;
        }

        // Assigned before FolderId is examined, so without a FolderId the tree root is the real id
        // of the user's own drive root.
        this.rootId = getFileMetadata("root", "id").get("id");
        String folderId = this.storage.getProperty("FolderId");
        boolean isMyDrive = false;

        if (!StringUtil.isEmpty(folderId)) {

            // root and my-drive name the user's own drive; no extra metadata lookup is needed
            // because rootId already holds its id.
            if (StringUtil.contains(new String[] { "root", "my-drive" }, folderId, false)) {

                isMyDrive = true;

            } else if (StringUtil.contains(new String[] { "SharedWithMe", "shared-with-me" }, folderId, false)) {

                this.rootId = "SharedWithMe";

            } else {

                this.rootId = folderId;
                // Any other value is taken as a folder id whose metadata decides the mode;
                // ownedByMe counts as true when the field is absent.
                AttributeReader r = getFileMetadata(folderId, "ownedByMe,driveId");
                this.sharedDrive = r.get("driveId");
                isMyDrive = StringUtil.toBoolean(r.get("ownedByMe"), true);

            }

            // A non-empty driveId wins, then a folder not owned by the user is accepted only as
            // the SharedWithMe pseudo id, else USER. Example: a FolderId owned by someone else
            // with no driveId throws 500.
            if (!StringUtil.isEmpty(this.sharedDrive)) {

                this.folderNode = FolderKind.SHARED_DRIVE;

            } else if (!isMyDrive) {

                if (!this.rootId.equals("SharedWithMe")) {

                    throw new ProviderException("500",
                            "FolderId cannot be used with 'Shared with me' folders.");

                }

                this.folderNode = FolderKind.SHARED_WITH_ME;

            } else {

                this.folderNode = FolderKind.USER;

            }

        } else {

            this.folderNode = FolderKind.UNKNOWN;

        }

    }

    /**
     * Streams the item body to dataReceiver by requesting alt=media for the Drive id, which
     * normally comes from the GoogleDriveInternalId extra info written by toResources; an empty id
     * is reported as 404 using fileName.
     */
    protected void downloadFile(String fileName, String googleDriveInternalId, StorageContext dataReceiver, ConnectionBase z) throws ProviderException {

        if (StringUtil.isEmpty(googleDriveInternalId)) {
            throw new ProviderException("404", "The file " + fileName + " could not be found.");
        }

        String url = "/files/" + googleDriveInternalId + "?alt=media&supportsAllDrives=true";

        HttpRequestConfig request = GoogleDriveConnector.newDriveRequest(z, url, this.httpHeaders);
        // Stored before get() runs so abortRequest or disconnectRequest can reach it while the
        // transfer is in progress.
        this.activeRequest = new HttpRequest(request, null);
        this.activeRequest.getResponse().setReceiver(dataReceiver);
        this.activeRequest.get();

    }

    /**
     * Returns items under folder down to depth n with paths relative to the drive root; n = 0
     * gives direct contents and -1 means no limit. Folders are fetched before files because the
     * file query needs the ids of folders kept after pruning.
     */
    protected FileList listFolder(String folder, int n) throws ProviderException {

        FileList resources = ConnectionStrings.createFileFilter(this.storage);

        this.resolveRoot();

        folder = this.trimSlashes(folder);

        boolean retrieveAll = false;
        ArrayList<FolderNode> dirs = null;

        if (this.folderNode == FolderKind.SHARED_DRIVE) {

            // Handling retrieval of files and folders from a shared drive.

            retrieveAll = true;

        } else if (this.folderNode == FolderKind.USER || this.folderNode == FolderKind.SHARED_WITH_ME) {

            // FolderId specifies a user folder or 'Shared with me'; shared drives are not searched.

        } else {

            // If user, shared or shared-drive,
            // check if resource specified in folder can be found in the set of shared
            // drives.
            // Otherwise treat as user drive

            retrieveAll = StringUtil.toBoolean(this.storage.getProperty("IncludeItemsFromAllDrives"),
                    false);

            // Shared drives become direct children of the tree root only when
            // IncludeItemsFromAllDrives is true; otherwise the list starts empty but still
            // receives the SharedWithMe pseudo folder.
            dirs = (retrieveAll ? this.listDrives(this.rootId) : new ArrayList<FolderNode>());
            // If the first path segment matches a shared drive's name, its id scopes the searches;
            // with no drives listed this is always null.
            this.sharedDrive = this.findDriveId(folder, dirs);

            // Added after findDriveId so it is not searched as a drive; its parent is rootId, so
            // it sits beside the drives and can be located by name.
            dirs.add(new FolderNode("SharedWithMe", "SharedWithMe", new String[] { this.rootId }));

            if (this.sharedDrive == null && !StringUtil.isEmpty(folder)) {

                // Retrieve resource from a shared or user drive.
                // The resource name specified in the folder does not match a shared drive.

                retrieveAll = false;

            }

        }

        FolderTree root = new FolderTree(this.rootId, dirs);

        if (this.folderNode != FolderKind.SHARED_WITH_ME) {

            // Retrieve resources from user / shared drive.

            root.attachMatching(
                    new ResourceFetcher(this.storage.getConnection(), this.connection, this.httpHeaders, null, false,  retrieveAll , this.sharedDrive).fetchAll());

            // The first pass asked for folders only, and attachMatching kept those reachable from
            // rootId; findSubtree now moves to the requested folder and drops nodes deeper than n.
            root = root.findSubtree(folder, n);

            if (root == null) {

                throw new ProviderException("404",
                        "The folder path, " + folder + " could not be found.");

            }

            // Limits the file search to the subtree root and folders up to depth n instead of
            // every file in the drive.
            ArrayList<String> parentIds = root.listPaths(n);

            // attachAll suffices because these are non-folder leaves whose parent folders are
            // already in the tree.
            root.attachAll(
                    new ResourceFetcher(this.storage.getConnection(), this.connection, this.httpHeaders, parentIds, false, retrieveAll, this.sharedDrive).fetchAll());

        }

        // Shared items are fetched in SHARED_WITH_ME mode, when the requested folder is the pseudo
        // folder itself, or when n is not 0 and the pseudo folder's id is in the kept subtree, as
        // when listing the drive root with n = -1.
        if (this.folderNode == FolderKind.SHARED_WITH_ME || StringUtil.equalsIgnoreCase("SharedWithMe", root.getRoot().getId())
                || (n != 0 && root.containsName("SharedWithMe"))) {

            // Retrieve files shared with me.

            root.attachAll(
                    new ResourceFetcher(this.storage.getConnection(), this.connection, this.httpHeaders, null, true, false, null).fetchAll());

        }

        // Starts from the subtree root's children and prefixes names with folder; the subtree root
        // itself is not emitted.
        root.toResources(root.getRoot(), folder, resources);

        return resources;

    }

    /**
     * Returns node unchanged when it has a Drive id and, if useServerCache is set, a Parents entry
     * too; otherwise rebuilds it by listing the parent at depth 0. Example: /A/B/ gives parent /A,
     * which listFolder trims to A, and the child with path A/B matches.
     */
    protected FileEntry2 resolveNodeInfo(FileEntry2 node, boolean useServerCache) throws ProviderException {

        if (!StringUtil.isEmpty(node.getExtraInfo("GoogleDriveInternalId")) && (!useServerCache
                || !StringUtil.isEmpty(node.getExtraInfo("Parents")))) {

            return node;

        }

        StorageConnection.debugLog(
                "Updating StorageNode's extra info by listing resources. GoogleDriveStorageSource.GOOGLE_DRIVE_INTERNAL_ID or GoogleDriveResources.PARENTS_EXTRA_INFO is missing."
                        + " Ensure that you are using StorageNode(Storage storageSourceType, String absolutePath, Hashtable extraInfo) as the StorageNode's constructor.");

        if (node.getPath().length() == 0) {

            // if root

            this.resolveRoot();

            FileEntry2 fnode = new FileEntry2(StorageType.GOOGLE_DRIVE,
                    "");

            fnode.putExtraInfo("GoogleDriveInternalId", this.rootId);
            fnode.putExtraInfo("Parents", "");

            return fnode;

        }

        String parentPath = this.parentPath(node.getPath());
        String name = this.trimSlashes(node.getPath());
        FileList list = this.listFolder(parentPath, 0);

        for (FileEntry2 child : list) {

            if (StringUtil.equalsIgnoreCase(child.getPath(), name)) {

                return child;

            }

        }

        throw new ProviderException("[GDrive Storage]",
                "Unable to find the specified resource: " + node.getPath());

    }

    /**
     * Returns the first record read from the item's JSON at /json; with no record, get(0) throws
     * IndexOutOfBoundsException.
     */
    protected AttributeReader getFileMetadata(String fileId, String fieldList) throws ProviderException {

        return listAllPages("/files/" + fileId + "?fields=" + fieldList + "&supportsAllDrives=true",
                "/json").get(0);

    }

    /**
     * Lists shared drives, 100 per page, as nodes whose parent is rootLevelId so they sit directly
     * under the tree root.
     */
    private ArrayList<FolderNode> listDrives(String rootLevelId) throws ProviderException {

        ArrayList<AttributeReader> drives = listAllPages("/drives?pageSize=100",
                "/json/drives");

        ArrayList<FolderNode> nodes = new ArrayList<>();

        for (AttributeReader reader : drives) {

            nodes.add(new FolderNode(reader.get("Id"), reader.get("Name"),
                    new String[] { rootLevelId }));

        }

        return nodes;

    }

    /**
     * Returns the first node whose name matches the first path segment, or null for an empty path
     * or no match.
     */
    private String findDriveId(String path, List<FolderNode> search) {

        if (StringUtil.isEmpty(path)) {

            return null;

        }

        String[] parts = StringUtil.split(path, "/");

        for (FolderNode node : search) {

            if (StringUtil.matches(parts[0], node.getName())) {

                return node.getId();

            }

        }

        return null;

    }

    /**
     * Reuses one request configuration and follows nextPageToken until a page has none, gathering
     * records at destinationPointer from all pages. The token is mapped onto each record, so it is
     * read from the first; an empty page ends the loop.
     */
    private ArrayList<AttributeReader> listAllPages(String endpointPath, String destinationPointer) throws ProviderException {

        HttpRequestConfig request = GoogleDriveConnector.newDriveRequest(this.storage.getConnection(), endpointPath, this.httpHeaders);

        String baseUrl = "https://www.googleapis.com/drive/v3"
                + endpointPath;

        Hashtable<String, String> map = new Hashtable<>();

        map.put("/json/nextPageToken", "nextPageToken");

        ArrayList<AttributeReader> combinedResults = new ArrayList<>();

        String nextPageToken = null; // if set, used in the next request.

        do {

            // Example: /drives?pageSize=100 gets &pageToken= plus the URL-encoded token, while a
            // path without a query string gets ?pageToken=.
            String newUrl = nextPageToken == null ? baseUrl
                    : (baseUrl + (baseUrl.contains("?") ? "&" : "?") + "pageToken="
                            + StringUtil.urlEncode(nextPageToken));
            request.setUrl(newUrl);

            PagedResponseReader wrapper = new PagedResponseReader(this.connection);
            wrapper.setMappings(map, destinationPointer, true);
            this.activeRequest = new HttpRequest(request, wrapper);
            this.activeRequest.get();

            ArrayList<AttributeReader> results = wrapper.getRecords();
            combinedResults.addAll(results);

            // Retrieve the resulting nextPageToken value.
            nextPageToken = (results.size() > 0 ? results.get(0).get("nextPageToken") : null);

        } while (nextPageToken != null);

        return combinedResults;

    }

    /**
     * Drops one trailing slash, then the last segment; example: A/B/c.txt gives A/B, and a name
     * without a slash gives the empty root path.
     */
    private String parentPath(String path) {

        path = (path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
        path = path.contains("/") ? path.substring(0, path.lastIndexOf("/")) : "";

        return path;
    }

    /**
     * Removes at most one slash at each end; example: //A/ becomes /A.
     */
    private String trimSlashes(String path) {

        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        return path;
    }

    /**
     * Parents holds Drive parent ids, and the times come from CalendarDate.toMillis or are -1 when
     * absent; the first two constructors mark the node as a folder, as used for the tree root,
     * drives and the pseudo folder.
     */
    class FolderNode {

        private final String id;
        private final String name;
        private String[] parents;
        private long modifiedTime = -1;
        private long createdTime = -1;
        private List<FolderNode> children = new ArrayList<>();
        private final boolean file;

        public FolderNode(String id, String name, long modifiedTime) {
            this.id = id;
            this.name = name;
            file = false;
            parents = null;
            this.modifiedTime = modifiedTime;
        }

        public FolderNode(String id, String name, String[] parents) {
            this.id = id;
            this.name = name;
            file = false;
            this.parents = parents;
        }

        public FolderNode(String id, String name, boolean file, String[] parents, long modifiedTime,
                long createdTime) {
            this.id = id;
            this.name = name;
            this.file = file;
            this.parents = parents;
            this.modifiedTime = modifiedTime;
            this.createdTime = createdTime;
        }

        public void addChild(FolderNode node) {
            this.children.add(node);
        }

        public void addChildren(ArrayList<FolderNode> entries) {
            this.children.addAll(entries);
        }

        public List<FolderNode> getChildren() {
            return children;
        }

        public void clearChildren() {
            this.children = new ArrayList<>();
        }

        public String[] getParents() {
            return parents;
        }

        public void setParents(String[] parents) {
            this.parents = parents;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isFile() {
            return file;
        }

        public long getModifiedTime() {
            return modifiedTime;
        }

        public long getCreatedTime() {
            return createdTime;
        }

    }

    /**
     * Subtrees returned by findSubtree share node objects with this tree, so pruning one changes
     * the other.
     */
    class FolderTree {

        private final FolderNode root;

        public FolderTree(FolderNode folderNode) {
            this.root = folderNode;
        }

        public FolderTree(String rootLevelId, ArrayList<FolderNode> dirs) {

            this.root = new FolderNode(rootLevelId, "root", -1);

            if (dirs != null) {

                this.root.addChildren(dirs);

            }

        }

        /**
         * Breadth-first from the root and its existing children: each dequeued node attaches every
         * entry that lists its id as a parent, and that entry is queued so its own children
         * follow. Entries not reachable from the root are left out; each step scans all entries.
         */
        public void attachMatching(ArrayList<FolderNode> entries) {

            Vector<FolderNode> pending = new Vector<>();

            pending.add(this.root);
            pending.addAll(this.root.getChildren());

            while (pending.size() > 0) {

                FolderNode currentNode = pending.remove(0);

                for (FolderNode entry : entries) {

                    if (StringUtil.contains(entry.getParents(),
                            currentNode.getId())) {

                        pending.add(entry);
                        // The queue holds the original entry, whose id is all the next scan needs,
                        // while addNodeUnder places a copy under each matching tree node.
                        addNodeUnder(root, entry.getId(), entry.getName(),
                                entry.isFile(), entry.getModifiedTime(), entry.getCreatedTime(),
                                entry.getParents());

                    }

                }

            }

        }

        /**
         * Attaches only under nodes already present, without chaining through entries of the same
         * list.
         */
        public void attachAll(ArrayList<FolderNode> entries) {

            for (FolderNode entry : entries) {
                addNodeUnder(root, entry.getId(), entry.getName(), entry.isFile(),
                        entry.getModifiedTime(), entry.getCreatedTime(), entry.getParents());
            }

        }

        /**
         * Walks the whole subtree and appends a new node under every node whose id is in parents,
         * so an item with two parents in the tree appears twice.
         */
        private void addNodeUnder(FolderNode under, String id, String name, boolean isFile, long modifiedTime,
                long createdTime, String[] parents) {

            if (StringUtil.contains(parents, under.getId())) {

                under.addChild(new FolderNode(id, name, isFile, parents, modifiedTime, createdTime));

            }

            for (FolderNode child : under.getChildren()) {

                addNodeUnder(child, id, name, isFile, modifiedTime, createdTime, parents);

            }

        }

        /**
         * Preorder ids down to depth n, or all nodes for -1; example: n = 1 gives the root and its
         * children but no grandchildren.
         */
        public ArrayList<String> listPaths(int n) {

            ArrayList<String> ids = new ArrayList<>();

            collectPaths(root, ids, 0, n);

            return ids;

        }

        private void collectPaths(FolderNode node, ArrayList<String> ids, int level, int n) {

            boolean collect = (n == -1 || level <= n);

            if (collect) {

                ids.add(node.getId());

            } else {

                return;

            }

            for (FolderNode entry : node.getChildren()) {

                collectPaths(entry, ids, level + 1, n);
            }

        }

        /**
         * Compares name with node ids, not node names, and visits every node even after a hit.
         */
        public boolean containsName(String name) {

            return containsNameIn(root, name);

        }

        private boolean containsNameIn(FolderNode node, String name) {

            boolean has;

            has = node.getId().equals(name);

            for (FolderNode child : node.getChildren()) {

                has |= containsNameIn(child, name);

            }

            return has;

        }

        /**
         * Returns null when a segment is not found; otherwise nodes deeper than n lose their
         * children, so the deepest kept nodes are at level n + 1.
         */
        public FolderTree findSubtree(String path, int n) {

            FolderTree newRoot = locate(path);

            if (newRoot != null) {

                clearBelowDepth(newRoot.root, 0, n);

            }

            return newRoot;

        }

        /**
         * Follows one child per segment, the first whose name equals it ignoring case; example:
         * A/B moves from root to A, then to B, which is returned once both segments match. An
         * empty path returns the root.
         */
        private FolderTree locate(String path) {

            FolderTree newRoot = null;

            String[] parts = StringUtil.split(path, "/");
            int numFound = 0;

            Vector<FolderNode> pending = new Vector<>();
            pending.add(root);

            while (pending.size() > 0) {

                FolderNode currentNode = pending.remove(0);

                if (numFound == parts.length || StringUtil.isEmpty(path)) {

                    newRoot = new FolderTree(currentNode);

                    break;
                }

                for (FolderNode child : currentNode.getChildren()) {

                    if (StringUtil.equalsIgnoreCase(child.getName(), parts[numFound])) {

                        pending.add(child);
                        numFound++;
                        break;

                    }

                }

            }

            return newRoot;

        }

        /**
         * Example with n = 0: the start node keeps its children, and those level-1 nodes lose
         * theirs.
         */
        private void clearBelowDepth(FolderNode root, int level, int n) {

            boolean exceeds = (n != -1 && level > n);

            if (exceeds) {

                root.clearChildren();

            } else {

                for (FolderNode entry : root.getChildren()) {

                    clearBelowDepth(entry, level + 1, n);

                }

            }

        }

        /**
         * Emits nodes in preorder, descending only into folders; the Drive id and comma-joined
         * parents become the extra info that resolveNodeInfo checks.
         */
        public void toResources(FolderNode root, String path, ArrayList<FileEntry2> list) {

            for (FolderNode node : root.getChildren()) {

                String fullName = (StringUtil.isEmpty(path) ? node.getName() : (path + "/" + node.getName()));

                FileEntry2 fnode = new FileEntry2(StorageType.GOOGLE_DRIVE, fullName,
                        node.getName(), node.isFile(), node.getModifiedTime(), node.getCreatedTime());

                fnode.putExtraInfo("GoogleDriveInternalId", node.getId());
                fnode.putExtraInfo("Parents", StringUtil.join(",", node.getParents()));

                list.add(fnode);

                if (!node.isFile()) {

                    toResources(node, fullName, list);

                }
            }

        }

        public FolderNode getRoot() {

            return root;

        }

    }

    /**
     * fetchAll builds Drive search strings, submits one PageFetchTask per string and counts
     * finished tasks through the TaskListener callbacks.
     */
    class ResourceFetcher implements TaskListener {

        private final ConnectionBase context;
        private final Connection2 connection;
        private final AttributeReader httpHeaders;
        private final ArrayList<FolderNode> entries = new ArrayList<>();
        /**
         * Counts finished tasks, successful or failed; fetchAll waits until it equals the number
         * submitted.
         */
        private AtomicInteger _check = new AtomicInteger(0);
        /**
         * Only the last failure reported is kept and rethrown.
         */
        private Exception lastError = null;
        private final ArrayList<String> allowedParentIds;
        private final boolean sharedWithMe;
        private final boolean retrieveAll;
        private final String driveId;

        public ResourceFetcher(ConnectionBase context, Connection2 connection, AttributeReader httpHeaders,
                ArrayList<String> allowedParentIds, boolean sharedWithMe, boolean retrieveAll, String driveId) {

            this.context = context;
            this.connection = connection;
            this.httpHeaders = httpHeaders;
            this.allowedParentIds = allowedParentIds;
            this.sharedWithMe = sharedWithMe;
            this.retrieveAll = retrieveAll;
            this.driveId = driveId;

        }

        /**
         * With allowedParentIds, ids go 50 per query joined by or, skipping the SharedWithMe
         * pseudo id; example: 120 ids give queries for 0-49, 50-99 and 100-119. Those and the
         * shared query exclude folders; the remaining case asks for folders only.
         */
        public ArrayList<FolderNode> fetchAll() throws ProviderException {

            ArrayList<String> requestUrlList = new ArrayList<>();

            if (this.allowedParentIds != null
                    && this.allowedParentIds.size() > 0) {

                // retrieves only resources whose parent id is one of the allowedParentIds

                int maxParentsPerQuery = 50;

                for (int checkPoint = 0; checkPoint < this.allowedParentIds.size(); checkPoint += maxParentsPerQuery) {

                    StringBuilder sb = new StringBuilder();

                    for (int n = checkPoint; n < (checkPoint + maxParentsPerQuery)
                            && n < this.allowedParentIds.size(); n++) {

                        if (StringUtil.equalsIgnoreCase(this.allowedParentIds.get(n), "SharedWithMe")) {

                            continue;

                        }

                        if (sb.length() > 0) {

                            sb.append(" or ");

                        }

                        sb.append("'").append(this.allowedParentIds.get(n))
                                .append("' in parents");

                    }

                    // A chunk holding only the pseudo id yields no query.
                    if (sb.length() > 0) {

                        requestUrlList.add(
                                "trashed=false AND mimeType!='application/vnd.google-apps.folder' AND ("
                                        + sb + ")");

                    }

                }

            } else {

                // retrieves only folders or files that are shared with me

                if (this.sharedWithMe) {

                    requestUrlList.add(
                            "trashed=false AND mimeType!='application/vnd.google-apps.folder' AND sharedWithMe=true");

                } else {

                    // retreives only folders

                    requestUrlList.add("trashed=false AND mimeType='application/vnd.google-apps.folder'");

                }

            }

            // Pool size comes from the MaxThreads setting, 5 by default.
            int thrCount = StringUtil.toInt(this.httpHeaders.get("MaxThreads"), 5);
            TaskPool tpm = new TaskPool(this, thrCount);

            try {

                int size = requestUrlList.size();
                // user unless retrieveAll is set; then drive when a shared drive id is known, else
                // allDrives.
                String corpora = (retrieveAll ? (StringUtil.isEmpty(driveId) ? "allDrives" : "drive") : "user");

                for (int index = 0; index < requestUrlList.size(); index++) {

                    tpm.submit(new PageFetchTask(this.context, index,
                            requestUrlList.get(index), this.connection, this.httpHeaders, this.entries, corpora, this.driveId));

                }

                // Polls the counter rather than joining threads; with no queries size is 0 and the
                // loop exits after one wait.
                do {

                    StringUtil.waitFor(new Object(), 20);

                } while (this._check.get() < size);

                if (this.lastError != null) {

                    throw new ProviderException("", StringUtil.getMessage(this.lastError));

                }

            } finally {

                // In finally so pool threads are released even when an error is rethrown.
                tpm.shutdown();

            }

            return this.entries;

        }

        @Override
        public void onStart(TaskContext taskContext) {

        }

        @Override
        public void onCancel(TaskContext taskContext) {

        }

        @Override
        public void onFinish(TaskContext taskContext) {

        }

        @Override
        public void onProgress(TaskContext taskContext, PoolTask taskBase) {

        }

        @Override
        public void onSuccess(TaskContext taskContext, PoolTask taskBase) {

            this._check.incrementAndGet();

        }

        @Override
        public void onFailure(TaskContext taskContext, PoolTask taskBase, Exception error) {

            this._check.incrementAndGet();
            this.lastError = error;

        }

        /**
         * Runs one search string, follows its page tokens and hands each returned item to handle.
         */
        class PageFetchTask implements ResponseHandler, PoolTask {

            private final int n;
            private final String url;
            private final Connection2 connection;
            private final AttributeReader httpHeaders;
            private final ArrayList<FolderNode> entries;
            private final String corpora;
            private final String driveId;
            private final ConnectionBase context;

            public PageFetchTask(ConnectionBase context, int n, String url,
                    Connection2 connection, AttributeReader httpHeaders,
                    ArrayList<FolderNode> entries, String corpora, String driveId) throws ProviderException {

                this.context = context;
                this.n = n;
                this.url = url;
                this.connection = connection;
                this.entries = entries;
                this.corpora = corpora;
                this.driveId = driveId;

                this.httpHeaders = ConfigCopier.create();
                StringUtil.copyAttributes(httpHeaders, this.httpHeaders, false);

            }

            @Override
            public void run(TaskContext taskContext) throws Exception {

                ArrayList<QueryParameter> params = new ArrayList<>();

                params.add(new QueryParameter("supportsAllDrives", "true"));
                params.add(new QueryParameter("corpora", this.corpora));
                params.add(new QueryParameter("fields",
                        "files(id,name,parents,shared,modifiedTime,createdTime,mimeType),nextPageToken"));
                params.add(new QueryParameter("pageSize", "1000"));
                params.add(new QueryParameter("includeItemsFromAllDrives", "true"));
                params.add(new QueryParameter("q", this.url));

                if (!StringUtil.isEmpty(this.driveId)) {
                    params.add(new QueryParameter("driveId", this.driveId));
                }

                String endpointPath = "/files" + ConfigValidator.toQueryString(params);
                HttpRequestConfig request = GoogleDriveConnector.newDriveRequest(this.context, endpointPath, this.httpHeaders);
                String baseUrl = "https://www.googleapis.com/drive/v3"
                        + endpointPath;

                String nextPageToken = null;

                do {

                    // The first page uses the URL set up by newDriveRequest; later pages append
                    // the token to the same base URL.
                    if (nextPageToken != null) {
                        request.setUrl(baseUrl + "&pageToken="
                                + StringUtil.urlEncode(nextPageToken));
                    }

                    PagedResponseReader handler = new PagedResponseReader(this.connection);

                    handler.setItemsPath("/json/files");
                    handler.setNextLinkPath("/json/nextPageToken");
                    handler.setStoreItems(false);
                    handler.setHandler(this);

                    new HttpRequest(request, handler).get();

                    nextPageToken = handler.getNextToken();
                    handler.clear();

                } while (!StringUtil.isEmpty(nextPageToken));

            }

            /**
             * Called per item; an item is a file unless its mimeType is the Drive folder type.
             */
            @Override
            public void handle(Connection2 source) throws ProviderException {

                AttributeReader reader = source.getProperties();

                long modifiedTime = !StringUtil.isEmpty(reader.get("modifiedTime"))
                        ? CalendarDate.parse(reader.get("modifiedTime"))
                                .toMillis()
                        : -1;

                long createdTime = !StringUtil.isEmpty(reader.get("createdTime"))
                        ? CalendarDate.parse(reader.get("createdTime"))
                                .toMillis()
                        : -1;

                FolderNode file = new FolderNode(
                        reader.get("id"),
                        reader.get("name"),
                        !StringUtil.equalsIgnoreCase(reader.get("mimeType"),
                                "application/vnd.google-apps.folder"),
                        null,
                        modifiedTime,
                        createdTime);

                boolean isShared = StringUtil.toBoolean(reader.get("shared"), false);
                int n = reader.count("parents");
                String[] parents = new String[0];

                // Items without parents that are not shared keep an empty array and never attach
                // to any tree node.
                if (n == 0 && isShared) {

                    // shared items without parents go under 'Shared with me'.

                    parents = new String[] { "SharedWithMe" };

                } else if (n > 0) {

                    parents = new String[n];

                    for (int t = 0; t < n; t++) {
                        parents[t] = reader.get("parents", t);
                    }

                }

                file.setParents(parents);

                // Tasks run on several pool threads sharing this list, so each add is synchronized
                // on it.
                synchronized (this.entries) {
                    this.entries.add(file);
                }

                reader.setSource(null);

            }

            @Override
            public String getTaskName() {
                return "GetGoogleDriveResources-" + this.n;
            }

        }

    }

    /**
     * USER for an owned folder or my drive, SHARED_WITH_ME for the pseudo folder, SHARED_DRIVE for
     * a folder in a shared drive, UNKNOWN when no FolderId is set.
     */
    enum FolderKind {

        USER,

        SHARED_WITH_ME,

        SHARED_DRIVE,

        UNKNOWN;

    }

    /**
     * Does nothing before any request has been stored.
     */
    protected void abortRequest() {

        if (this.activeRequest != null) {
            this.activeRequest.abort();
        }

    }

    protected void disconnectRequest() {

        if (this.activeRequest != null) {
            this.activeRequest.disconnect();
        }

    }

}
