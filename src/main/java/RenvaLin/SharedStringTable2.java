/*
 * Forwards the parse events it receives as an XmlHandler to a private SharedStringTable, handing
 * over the current attributes first. It also exposes the table's lookup, add, clear, default style
 * and XML output.
 */
package RenvaLin;

/*
 * A wrapper for the XmlHandler that provides accessor methods for the shared string table.
 */
public class SharedStringTable2 extends XmlHandler
{
    private SharedStringTable table = new SharedStringTable();
    
    public FontSpec getEntry( int index )
    {
        return this.table.getItem( index );
    }
    
    public int addItem( String s )
    {
        return this.table.addItem( s );
    }
    
    public String getText()
    {
        return this.table.toXml();
    }
    
    public void clear()
    {
        this.table.clear();
    }
    
    public void setDefaultStyle( int index )
    {
        this.table.setDefaultStyle( index );
    }
    
    @Override
    protected void startElement( String namespaceURI, String localName, String name, boolean isEmpty )
    {
        // Attributes are passed before each event so that the table sees those of the element
        // being handled.
        table.setAttributes( getAttributes() );
        table.startElement( localName );
    }
    
    @Override
    protected void endElement( String namespaceURI, String localName, String name, boolean isEmpty )
    {
        table.setAttributes( getAttributes() );
        // super.getText() is the handler's collected text; this class's own getText returns the
        // table's XML instead.
        table.endElement( localName, super.getText() );
    }
}
