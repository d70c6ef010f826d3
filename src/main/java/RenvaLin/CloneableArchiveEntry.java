/*
 * Archive entry whose clone builds a new entry and copies each property across through the
 * setters. The mode bytes go through StringUtil2.copy; every other value, including the data
 * stream and the byte arrays, is handed from getter to setter directly, and the length becomes the
 * override size.
 */
package RenvaLin;

public class CloneableArchiveEntry extends ArchiveEntry
{
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    CloneableArchiveEntry entry = new CloneableArchiveEntry();
    entry.setType(getType());
    entry.setUserName(getUserName());
    entry.setSize(getSize());
    entry.setGroupName(getGroupName());
    entry.setSizeOverride(getSizeOverride());
    entry.setFilePath(getFilePath());
    entry.setOverrideSize(getLength());
    entry.setDataStream(getDataStream());
    entry.setModeBytes(StringUtil2.copy(getModeBytes()));
    entry.setMagic(getMagic());
    entry.setGid(getGid());
    entry.setPrefix(getPrefix());
    entry.setDirectory(isDirectory());
    entry.setData(getData());
    entry.setWritable(isWritable());
    entry.setHidden(isHidden());
    entry.setExtraBytes(getExtraBytes());
    entry.setUid(getUid());
    entry.setModTime(getModTime());
    entry.setLinkName(getLinkName());
    entry.setExtended(isExtended());
    entry.setHeaderBytes(getHeaderBytes());

    return entry;
  }
}
