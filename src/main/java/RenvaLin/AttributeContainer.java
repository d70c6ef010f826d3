package RenvaLin;

import java.util.Hashtable;

/**
 * Base class for objects that have attributes.
 */
public abstract class AttributeContainer {
	/**
	 * The map is created on the first setAttribute call, so until then every read returns null and
	 * clearing does nothing.
	 */
	protected boolean dirty;
	/**
	 * The hashtable that stores the attributes of the object.
	 */
	protected Hashtable<String, Object> attributes;
	protected Hashtable<String, Object> tempAttributes;
	
	/**
	 * Returns the value of an attribute on the object.
	 * 
	 * @param key the name of the attribute
	 * @return the attribute, or null if it isn't set
	 */
	public Object getAttribute(String key) {
		if (attributes == null) {
			return null;
		}
		else {
			return attributes.get(key);
		}
	}

	/**
	 * Sets the value of the specified attribute.
	 * 
	 * @param key the key to associate the attribute value
	 * @param attribute the attribute value, or <b>null</b> to remove the entry instead
	 */
	public void setAttribute(String key, Object attribute) {
		// Create the map if necessary
		if (attributes == null) {
			attributes = new Hashtable<String, Object>();
		}
		// Remove the entry if the specified attribute is null
		if (attribute == null) {
			// A Hashtable cannot hold null values, so null means "remove" here rather than being
			// stored; a null key still throws.
			attributes.remove(key);
		}
		// Store the attribute
		else {
			attributes.put(key, attribute);
		}
	}
	
	/**
	 * Clears the attributes
	 */
	public void clearAttributes() {
		// The existing map instance is kept and emptied, so later calls reuse it.
		if (attributes != null) {
			attributes.clear();
		}
	}
	
	public abstract ConnectionBase getConnection();
	
	public abstract Object getReader();
	
	public abstract Object getWriter();
	
	public abstract Object getStatement();
	
	public abstract ColumnInfo getColumnInfo(Column field) throws Exception;
	
	public abstract FunctionDefinition getFunction(FunctionCall context) throws Exception;
	
	public abstract boolean isClosed();
	
	/**
	 * Returns all of the attribute values defined on the object.
	 *
	 * @return Hashtable containing the set attributes
	 */
	public abstract Hashtable<String, Object> getAllAttributes();
}
