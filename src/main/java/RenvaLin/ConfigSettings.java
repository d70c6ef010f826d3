package RenvaLin;

/*
 * ArchiveEntry subclass that adds an index.
 */
public class ConfigSettings extends ArchiveEntry
{
    private int index = -1;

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
    
    /* Shallow clone: copies the properties and then the index. */
    @Override
    public Object clone() throws CloneNotSupportedException
    {        
        ConfigSettings clone = null;
        try
        {
            clone = ( ConfigSettings )getClass().newInstance();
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
        
        return clone;
    }
}
