/*
 * Parses a tag definition such as `font size="12"` into a name plus two parallel vectors of
 * attribute names and values, and toString rebuilds it in brackets. The two vectors share indexes,
 * so every indexed getter and setter refers to the same attribute, and truncate shrinks both
 * together.
 */
package RenvaLin;

import java.util.Vector;

class ElementTag 
{
	
	private String name = "";
	private Vector attributeNames = new Vector()    ;
	private Vector attributeValues = new Vector()    ;
	
	public ElementTag() { }
	
	/**
	 * Words are split on single spaces, so a quoted value containing a space fails. Returns false
	 * at the first malformed attribute and keeps any attributes added before it. Example:
	 * size="12" has '=' at index 4, giving av "\"12\"", which is stored as 12.
	 */
	public boolean parse(String definition) 	
	{
		if ("-".equals(definition)) {
			return true;
		}
		
		String[] words = definition.split(" ");
		name = words[0];
		
		for (int i = 1; i < words.length; i++) {
			int index = words[i].indexOf("=");
			if (index > 0 && index < words[i].length() - 1) {
				String an = words[i].substring(0, index);
				String av = words[i].substring(index + 1);
				
				int length = av.length();
				// A value of just two quote characters has length 2 and is rejected, so an empty
				// value is never stored.
				if (length <= 2 || av.charAt(0) != '\"'
					|| av.charAt(length - 1) != '\"') {
					return false; 
				}
			
				attributeNames.add(an);
				attributeValues.add(av.substring(1, length - 1));
			} else {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns the name and the quoted attributes enclosed in brackets.
	 */
	@Override
	public String toString()
	{
		String sx = "[" + name;
		
		for (int i = 0; i < attributeNames.size(); i++) {
			sx += " " + attributeNames.get(i) + "=\"" + attributeValues.get(i) + "\"";
		}
		
		sx += "]";
		
		return sx;
	}
	
	public String getAttributeName(int index)
	{
		return (String) attributeNames.get(index);
	}
	
	public void setAttributeName(String s, int index)
	{
		attributeNames.setElementAt(s, index);
	}
	
	public String getAttributeValue(int index)
	{
		return (String) attributeValues.get(index);
	}
	
	public void setAttributeValue(String s, int index)
	{
		attributeValues.setElementAt(s, index);
	}
	
	public String getName() 
	{
        return name;
    }
	
	public void setName(String nm) 
	{
    	name = nm; 
    }
	
	public int getAttributeCount()
	{
		return attributeNames.size();
	}
	
	public void truncate(int level) 
	{
		attributeNames.setSize(level);
		attributeValues.setSize(level);
	}
	
}
