/*
 * Wraps an input stream as a message part whose disposition is always set to "attachment". The
 * constructor applies content type, filename, charset and source only when each is non-empty or
 * non-null. The filename and content setters both rewrite the display name, so the order of calls
 * decides which value it ends up holding.
 */
package RenvaLin;

import java.io.InputStream;

public class Attachment extends MessagePart {

	public Attachment() {
		// Empty strings and a null source make the full constructor skip every optional setter, so
		// only the disposition gets set.
		this("", "", null, "");
	}

	public Attachment(String contentType, String filename, InputStream source, String charset) {
		if (charset.length() > 0) {
			setCharset(charset);
		}
		if (contentType.length() > 0) {
			setContentType(contentType);
		}
		if (filename.length() > 0) {
			setFilename(filename);
		}
		if (source != null) {
			setContent(source);
		}
		setDisposition("attachment");
	}

	public InputStream getContent() {
		return super.getInputStream();
	}

	@Override
	public void setFilename(String filename) {
		super.setFilename(filename);
		// The display name follows the filename only while content is present; otherwise
		// setContent later sets it from the MIME type.
		if (getContent() != null) {
			setDisplayName(filename);
		}
	}

	public void setContentType(String contentType) {
		setMimeType(contentType);
	}

	public void setContent(InputStream content) {
		if (content != null) {
			setDisplayName(getMimeType());
		}
		setInputStream(content);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
