package RenvaLin;

/** An object of a bucket, as a listing or a HEAD request of S3Client gives it. */
public class RemoteEntry {
	private final String name;
	private final long size;
	private final String lastModified;

	public RemoteEntry(String name, long size, String lastModified) {
		this.name = name;
		this.size = size;
		this.lastModified = lastModified;
	}

	/** The key of the object. */
	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public String getLastModified() {
		return lastModified;
	}
}
