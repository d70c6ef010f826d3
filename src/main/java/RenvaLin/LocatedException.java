/*
 * Builds a ProviderException whose extra text names the file and line of an XmlElement, and keeps
 * that file, line and element in fields.
 */
package RenvaLin;

class LocatedException extends ProviderException
{
    String file = "";
    int line = 0;
    XmlElement source;
    
    public static String describeLocation( XmlElement element )
    {
        String location = "";
        if( element != null && element.origin != null
                && element.origin.path != null )
        {
            location = "\n File: " + StringUtil.getFileName( element.origin.path ) + "\n Line: "
                    + ( element.location - element.origin.firstLine );
        }
        return location;
    }
    
    public LocatedException( String message, String data, XmlElement element )
    {
        super( message, data, describeLocation( element ) );
        // This test does not check the path, unlike describeLocation.
        if( element != null && element.origin != null )
        {
            file = StringUtil.getFileName( element.origin.path );
            line = element.location - element.origin.firstLine;
        }
        this.source = element;
    }
}
