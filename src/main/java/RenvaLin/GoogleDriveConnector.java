/*
 * Backs a file-system session with the Google Drive v3 API through a GoogleDriveResources helper
 * built from the request settings. A download first resolves the node, so the Drive internal id
 * stored in its extra info can be passed along with its path. Listings take their depth from the
 * settings. cancel and reset signal the optional lifecycle context before aborting or
 * disconnecting the helper's request.
 */
package RenvaLin;

public class GoogleDriveConnector implements FileSystemSession {

	private final StorageRequest settings;
	private final StorageContext lifecycle;
	private final GoogleDriveResources api;

	public GoogleDriveConnector(StorageRequest settings, StorageContext lifecycle) {
		this.settings = settings;
		this.lifecycle = lifecycle;
		this.api = new GoogleDriveResources(settings);
	}

	public static StorageType[] supportedTypes() {
		return new StorageType[] { StorageType.GOOGLE_DRIVE };
	}

	@Override
	public void download(FileEntry2 node) throws ProviderException {
		FileEntry2 target = api.resolveNodeInfo(node, false);
		api.downloadFile(target.getPath(), target.getExtraInfo("GoogleDriveInternalId"), lifecycle,
				settings.getConnection());
	}

	@Override
	public FileList list(FileEntry2 node) throws ProviderException {
		// Depth 0 lists only the given folder; with IncludeSubdirectories on,
		// DirectoryRetrievalDepth is used instead, and it falls back to -1 when unset.
		int depth = settings.getBooleanProperty("IncludeSubdirectories", false) ? settings.getIntPropertyOrDefault(
				"DirectoryRetrievalDepth",
				-1) : 0;
		return api.listFolder(node.getPath(), depth);
	}

	@Override
	public void cancel() {
		// The lifecycle may be null, so it is checked before the helper's in-flight request is
		// aborted.
		if (lifecycle != null)
			lifecycle.cancel();
		api.abortRequest();
	}

	@Override
	public void reset() {
		if (lifecycle != null) {
			lifecycle.complete();
		}
		api.disconnectRequest();
	}

	/**
	 * Builds the common request shape: the path is appended to the Drive v3 base URL, so "/files"
	 * targets the files endpoint. The bearer token comes from the "token" property, and error code
	 * and message are read from these JSON paths.
	 */
	protected static HttpRequestConfig newDriveRequest(ConnectionBase settings, String path, AttributeReader props) throws ProviderException {
		HttpRequestConfig result = new HttpRequestConfig(props, settings.getLogWriter());
		result.setUrl("https://www.googleapis.com/drive/v3" + path);
		result.setAuthorization("Bearer " + props.get("token"));
		result.setContentType("application/json");
		result.setErrorMessagePath("/json/error/message");
		result.setErrorCodePath("/json/error/code");
		return result;
	}
}
