package RenvaLin;

/*
 * ArchiveEntry subclass that adds an index.
 */
public class IndexedArchiveEntry extends ArchiveEntry
{
    private int index = -1;
    private long crc = 0;

    /* Sets the index. */
    public void setIndex( int index )
    {
        this.index = index;
    }

    /* Returns the index. */
    public int getIndex()
    {
        return this.index;
    }
    
    /* Sets the CRC-32 of the entry's data. */
    public void setCrc( long crc )
    {
        this.crc = crc;
    }

    /* Returns the CRC-32 of the entry's data, 0 when unknown. */
    public long getCrc()
    {
        return this.crc;
    }

    /* Returns the DOS attributes of the entry: 0x01 read-only, 0x02 hidden, 0x10 directory. */
    public int getAttributes()
    {
        return ( isWritable() ? 0 : 0x01 ) | ( isHidden() ? 0x02 : 0 ) | ( isDirectory() ? 0x10 : 0 );
    }

    /* Shallow clone: copies the properties and then the index. */
    @Override
    public Object clone() throws CloneNotSupportedException
    {        
        IndexedArchiveEntry clone = null;
        try
        {
            clone = ( IndexedArchiveEntry )getClass().newInstance();
        }
        catch( InstantiationException ie )
        {
            throw new CloneNotSupportedException();
        }
        catch( IllegalAccessException ile )
        {
            throw new CloneNotSupportedException();
        }
        clone.setType( this.getType() );
        clone.setUserName( this.getUserName() );
        clone.setSize( this.getSize() );
        clone.setGroupName( this.getGroupName() );
        clone.setSizeOverride( this.getSizeOverride() );
        clone.setFilePath( this.getFilePath() );
        clone.setOverrideSize( this.getLength() );
        clone.setDataStream( this.getDataStream() );
        clone.setMode( this.getModeString() );
        clone.setMagic( this.getMagic() );
        clone.setGid( this.getGid() );
        clone.setPrefix( this.getPrefix() );
        clone.setDirectory( this.isDirectory() );
        clone.setData( this.getData() );
        clone.setIndex( this.getIndex() );
        clone.setCrc( this.getCrc() );
        
        return clone;
    }
}
