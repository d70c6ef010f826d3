package RenvaLin;

/**
 * A sequence whose children must all be RelativeDistinguishedName records.
 */
class RdnSequenceType extends RecordGroup // seq
{
    public RdnSequenceType()
    {
        this.tag = 0x30; // sequence
    }

    @Override
    public void encode( ByteWriter writer ) throws CompressionException
    {
        // Children go into their own buffer so the tag wraps their combined bytes.
        ByteWriter data = new ByteWriter(); // collects the encoded children
        for( int i = 0; i < children.size(); i++ )
        {
            // Any other child type fails with error 222 before anything reaches writer.
            if( !( children.get( i ) instanceof RelativeDistinguishedName ) )
            {
                throw new CompressionException( 222,
                        "Type validation error in RDNSequence." );                
            }
            ( ( RelativeDistinguishedName )children.get( i ) ).encode( data ); // serialize to data
        }
        data.wrap( tag ); // wrap the children under this type's tag
        
        writer.write( data.toByteArray() ); // append to end of stream
    }
    
    @Override
    protected AbstractRecord createChild()
    {
        return new RelativeDistinguishedName();
    }
}
