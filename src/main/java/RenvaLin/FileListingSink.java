/*
 * Receives listing callbacks and forwards entries to the listener, with paths made relative to the
 * source's path. It stays active while a source is set and not done. Resource and path callbacks
 * are dropped once the source is cancelled, and property callbacks do nothing.
 */
package RenvaLin;

class FileListingSink extends ListingHandler implements ListingCallback {
	private ListingSource source;

	public FileListingSink(TaskContext exec) {
		super(exec);
	}

	public void setSource(ListingSource source) {
		this.source = source;
	}

	@Override
	protected boolean isActive() {
		return source != null && !source.isDone();
	}

	@Override
	public void onResource(String path, String contentType,
			int contentLength, String lastModified, long modified,
			String resourceType, String eTag, String contentEncoding,
			String contentDisposition, boolean hasChildren,
			boolean permitted, int exception) {
		// source is dereferenced here, so it must be set before resource callbacks arrive.
		if (listener != null && !source.cancelled) {
			BufferList prefix = new BufferList();
			prefix.set(source.getPath());
			// The listed root itself is skipped. A trailing slash marks a directory and is
			// removed, then the source prefix is cut off: source a/ and path a/b/ give directory
			// b.
			if (prefix.isEqualTo(path))
				return;
			boolean isDirectory = path.endsWith("/");			
			if(isDirectory)
				path = path.substring(0, path.length() -1);
			if(prefix.length() > 0 && path.startsWith(prefix.get())) {
				path = path.substring(prefix.length());
			}
				
			listener.addEntry(path, isDirectory, modified, contentEncoding, "");
		}

	}

	@Override
	public void onFolder(String path, String contentType,
			String lastModified, boolean isDirectory,
			int documentLibrary) {
		// Folder paths are added as directories exactly as given, with no prefix trimming and no
		// cancellation check.
		if (listener != null)
			listener.addEntry(path, true, 0, contentType, "");	
	}

	@Override
	public void onProperties(String path, String contentType,
			String contentLength, String lastModified, String eTag) {
	}

	@Override
	public void onPath(String path) {
		if (listener != null && !source.cancelled) {
			BufferList prefix = new BufferList();
			prefix.set(source.getPath());
			if (prefix.isEqualTo(path))
				return;
			boolean isDirectory = path.endsWith("/");			
			if(isDirectory)
				path = path.substring(0, path.length() -1);
			if(prefix.length() > 0 && path.startsWith(prefix.get())) {
				path = path.substring(prefix.length());
			}
			
			// Bare paths are added with no modified time and no encoding.
			listener.addEntry(path, isDirectory, 0, "", "");
		}

	}
}
