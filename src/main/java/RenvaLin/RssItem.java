/*
 * An RSS item whose title, description and link are child elements. Its rendered text is cached
 * until the dirty flag is set again, and an optional footer line follows the children.
 */
package RenvaLin;

public class RssItem extends RssElement {
	private String cachedText = "";// cache
	private String footer = "";
	private boolean cacheable = true;

	public RssItem() {
		this("", "", "");
	}

	public RssItem(String title, String description, String link) {
		super("item", "");

		dirty = true;
		setTitle(title);
		setDescription(description);
		setLink(link);
	}

	public String toText() throws CompressionException {
		// Rendering happens only when dirty. Later calls return the cached string.
		if (dirty) {
			StringBuffer data = new StringBuffer();

			writeTo(data);
			cachedText = data.toString();
			dirty = false;
		}
		return cachedText;
	}

	public void setDescription(String desc) throws CompressionException {
		setChild("description", desc);

	}

	public void setLink(String link) throws CompressionException {
		setChild("link", link);
	}

	public void setTitle(String title) throws CompressionException {
		setChild("title", title);

	}

	public void setFooter(String footer) {
		this.footer = footer;
		dirty = true; // re-render on next toText
	}

	@Override
	public Object clone() {
		// Cloneable children are cloned, and the rest are shared by reference. setFooter marks the
		// copy dirty, so it renders fresh.
		RssItem newCopy = new RssItem();

		for (int i = 0; i < size(); i++) {
			if (elementAt(i) instanceof Cloneable) { // clone this item not just
														// copy
														// reference
				newCopy.add(((RssElement) elementAt(i)).clone());
			} else {
				newCopy.add(elementAt(i));
			}
		}
		newCopy.setFooter(footer);
		return newCopy;
	}

	@Override
	public void writeContent(StringBuffer result) {
		super.writeContent(result);

		// The footer is written with a trailing CRLF, and only when non-empty.
		if (footer.length() > 0)
			result.append(footer + "\r\n");
	}
}
