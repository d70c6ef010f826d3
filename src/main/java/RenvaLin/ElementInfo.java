/*
 * Holds one parsed element's local name, attribute map, prefix and empty flag; the prefix starts
 * as an empty string and the empty flag stays false until setEmpty is called.
 */
package RenvaLin;

import java.util.HashMap;

class ElementInfo
{
    private String localName;
    private String prefix;
    private HashMap<String,String> attributes;
    private boolean empty;
    
    public ElementInfo( String localName, HashMap<String,String>_attributes )
    {
        this.localName = localName;
        this.attributes = _attributes;
        this.prefix = "";
    }
    
    public String getLocalName()
    {
        // A null local name comes back as an empty string, so callers need no null check.
        return (localName == null)? "" : localName;
    }
    
    public HashMap<String,String> getAttributes()
    {
        // Returns the map reference stored by the constructor.
        return attributes;
    }
    
    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix( String prefix )
    {
        this.prefix = prefix;
    }
    
    public boolean isEmpty()
    {
        return empty;
    }
    
    public void setEmpty( boolean empty )
    {
        this.empty = empty;
    }
}
