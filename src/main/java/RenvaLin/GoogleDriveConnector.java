package RenvaLin;

public class GoogleDriveConnector implements FileSystemSession {

	private final StorageRequest settings;
	private final DriveLifecycle lifecycle;
	private final GoogleDriveResources api;

	public GoogleDriveConnector(StorageRequest settings, DriveLifecycle lifecycle) {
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
		api.downloadFile(target.getPath(), target.getAttribute("GoogleDriveInternalId"), lifecycle,
				settings.getConnection());
	}

	@Override
	public DriveFileList list(FileEntry2 node) throws ProviderException {
		int depth = settings.getBooleanProperty("IncludeSubdirectories", false) ? settings.getIntProperty(
				"DirectoryRetrievalDepth",
				-1) : 0;
		return api.listFolder(node.getPath(), depth);
	}

	@Override
	public void pause() {
		if (lifecycle != null)
			lifecycle.pause();
		api.pauseDownload();
	}

	@Override
	public void resume() {
		if (lifecycle != null) {
			lifecycle.resume();
		}
		api.resumeDownload();
	}

	protected static DriveHttpRequest newDriveRequest(ConnectionBase settings, String path, AttributeReader props) throws ProviderException {
		DriveHttpRequest result = new DriveHttpRequest(props, settings.getOwner());
		result.setUrl("https://www.googleapis.com/drive/v3" + path);
		result.setAuthorization("Bearer " + props.get("token"));
		result.setContentType("application/json");
		result.setErrorMessagePath("/json/error/message");
		result.setErrorCodePath("/json/error/code");
		return result;
	}
}
