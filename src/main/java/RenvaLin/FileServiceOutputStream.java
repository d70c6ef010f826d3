/*
 * The constructor chosen sets the behaviour. The local-path constructor leaves localOnly true, so
 * close discards the buffer. The remote constructor makes close fetch "file.service" from the
 * RenderContext and write the whole buffer to remotePath in one call.
 */
package RenvaLin;

import java.io.IOException;
import java.io.OutputStream;

/*
 * Buffers everything written and, for remote paths, stores it through the
 * file service on close.
 * */
class FileServiceOutputStream extends OutputStream {
	private ByteArrayBuilder buffer = null;
	private String label = "";
	private int mode = 0;
	private String suffix = null;
	private String filePath = null;
	private String remotePath = null;
	private boolean append = false;
	private boolean localOnly = true;
	private RenderContext context = null;

	public FileServiceOutputStream(String localPath, int mode, String label,
								   String suffix, boolean append) {
		this.buffer = new ByteArrayBuilder();
		this.mode = mode;
		this.suffix = suffix;
		this.append = append;
		this.filePath = localPath;
		this.label = label;
	}

	/**
	 * mode, suffix, append and label keep their defaults here; close reads only remotePath and
	 * context.
	 */
	public FileServiceOutputStream(String remotePath, RenderContext file) {
		this.localOnly = false;
		this.buffer = new ByteArrayBuilder();
		this.context = file;
		this.remotePath = remotePath;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public void close() throws IOException {
		// Nothing reaches the file service before close, so data written to a stream that is never
		// closed is lost.
		byte[] buf = buffer.toByteArray();

		if (this.localOnly) {
			if (this.filePath != null) {
				// nothing is written for local paths
			}
		} else {
			if (this.remotePath != null) {

				OutputStream fos = null;
				FileProvider fs = (FileProvider) this.context.getService("file.service");

				try {
					// A ProviderException is rethrown as IOException with the same message,
					// keeping close within the OutputStream signature.
					fos = fs.openOutputStream(this.remotePath, "wf", true);
					fos.write(buf, 0, buf.length);
					fos.close();
				} catch (ProviderException e) {
					throw new IOException((e.getMessage()));
				}
			}
		}
	}

	@Override
	public void write(byte[] b) throws IOException {
		buffer.append(b);
	}

	/**
	 * Both write overloads only append to the buffer. The inherited write(byte[], int, int) of
	 * OutputStream calls write(int) once per byte.
	 */
	@Override
	public void write(int b) {
		buffer.append(b);
	}
}
