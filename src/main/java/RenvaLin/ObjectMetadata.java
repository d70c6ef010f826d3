/*
 * Holds an object's metadata key and content type in BufferList holders; setKey strips at most one
 * of two vendor metadata prefixes, and clone gives the copy its own holders so changing one
 * object's values leaves the other's unchanged.
 */
package RenvaLin;

public class ObjectMetadata implements Cloneable
{
	private BufferList key = new BufferList();
	private BufferList contentType = new BufferList();

	public String getKey()
	{
		return this.key.get();
	}

	public void setKey(String key)
	{
		this.key.set(key);

		// Only one prefix is removed, checked in this order.
		if (this.key.startsWith("x-amz-meta-")) {
			this.key.removeStart("x-amz-meta-".length());
		}
		else
		{
			if (this.key.startsWith("x-goog-meta-")) {
				this.key.removeStart("x-goog-meta-".length());
			}
		}
	}

	public String getContentType()
	{
		return this.contentType.get(); 
	}

	public void setContentType(String contentType)
	{ 
		this.contentType.set(contentType);
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		ObjectMetadata copy = (ObjectMetadata) super.clone();
		copy.key = new BufferList(this.key.get());
		copy.contentType = new BufferList(this.contentType.get());
		return copy;
	}
}
