/*
 * Models one entry of a tar-style archive. It holds the entry's name, ownership, sizes,
 * timestamps, link name, raw header and an 8-byte permission field, and its content comes either
 * from an in-memory byte array or from an InputStream. setMode validates the mode and encodeMode
 * stores it in encoded form, and getModeString reads the three digits back. getLength resolves a
 * size from two override fields before falling back to a file on disk. openDataStream prefers the
 * in-memory bytes over the stream, and clone rebuilds a new entry through the setters.
 */
package RenvaLin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class ArchiveEntry extends BaseState 
{
	  private boolean directory = false;
	  private boolean extended = false;
	  private int type = 0; 
	  private int uid = -1;
	  private int gid = 0;
	  private String userName = "";
	  private String groupName = "";
	  private String filePath = "";
	  private String linkName = "";
	  private String prefix = "";
	  private String magic = "";
	  private long size = 0; 
	  /**
	   * -1 means unset; getLength consults this only after overrideSize.
	   */
	  private long sizeOverride = -1;
	  private long modTime = 0;
	  /**
	   * Also -1 when unset; getLength checks it first, so it wins over sizeOverride.
	   */
	  private long overrideSize = -1;
	  /**
	   * Encoded 8-byte form built by encodeMode; the constructor fills it with the 644 encoding.
	   */
	  private byte[] modeBytes = null;
	  private byte[] headerBytes = null;
	  private InputStream dataStream = null;
	  /**
	   * In-memory content; when non-empty, openDataStream serves it instead of dataStream.
	   */
	  private byte[] data = EMPTY; 
	  /**
	   * Created lazily from data by openDataStream and then reused; clone does not carry it over.
	   */
	  private InputStream cachedStream = null;
	  private boolean hiddenFlag = false;
	  private boolean writable = true;
	  private byte[] extraBytes = EMPTY;
	  private OutputStream outputStream = null;
	  
	    /**
	     * Allocates the 8-byte field and fills it via the two-argument overload. For example,
	     * {'7','5','5'} gives the bytes '0','1','0','0','7','5','5',NUL.
	     */
	    public static byte[] encodeMode(final byte[] mode)
	    {
	        byte[] result = new byte[8];
	        encodeMode(mode, result);
	        return result;
	    }

	    /**
	     * Writes the fixed prefix "0100", the first three bytes of mode and a trailing NUL into
	     * result[0..7]. result must hold at least 8 bytes and mode at least 3, or an
	     * ArrayIndexOutOfBoundsException follows. The bytes of mode are copied unchecked, so
	     * validating them is left to the caller, as setMode does.
	     */
	    public static void encodeMode(final byte[] mode, byte[] result)
	    {
	        result[0] = '0';
	        result[1] = '1';
	        result[2] = '0';
	        result[3] = '0';
	        result[4] = mode[0];
	        result[5] = mode[1];
	        result[6] = mode[2];
	        result[7] = '\0';
	    }

	    public ArchiveEntry()
	    {
	        // Gives every new entry a valid mode, so getModeString works before any setMode call.
	        setMode("644");
	    }

	    public boolean isWritable()
	    {
	        return writable;
	    }

	    public boolean isHidden()
	    {
	        return hiddenFlag;
	    }
	    
	    public boolean isDirectory()
	    {
	        return directory;
	    }

	    public int getType()
	    {
	        return type;
	    }

	    public String getUserName()
	    {
	        return userName;
	    }

	    public long getSize()
	    {
	        return size;
	    }

	    public String getGroupName()
	    {
	        return groupName;
	    }

	    public long getSizeOverride()
	    {
	        return sizeOverride;
	    }

	    public int getUid()
	    {
	        return uid;
	    }

	    public long getModTime()
	    {
	        return modTime;
	    }

	    public String getFilePath()
	    {
	        return filePath;
	    }

	    /**
	     * Precedence is overrideSize, then sizeOverride, then the size of the file at filePath,
	     * else -1; the size field is not consulted. Example: with overrideSize -1 and sizeOverride
	     * 2048, it returns 2048 without touching the disk.
	     */
	    public long getLength()
	    {
	        if (overrideSize != -1)
	            return overrideSize;
	        else if (sizeOverride != -1)
	            return sizeOverride;
	          
	        else if (new File(filePath).exists())
	        {
	            return new File(filePath).length();
	        }
	        
	        return -1;
	    }

	    public int getGid()
	    {
	        return gid;
	    }

	    public String getLinkName()
	    {
	        return linkName;
	    }

	    public InputStream getDataStream()
	    {
	        return dataStream;
	    }

	    public String getPrefix()
	    {
	        return prefix;
	    }

	    public boolean isExtended()
	    {
	        return extended;
	    }

	    /**
	     * Reads bytes 4 to 6 of the encoded field, where encodeMode places the three digits.
	     */
	    public String getModeString()
	    {
	        return StringUtil2.readString(modeBytes, 4, 3);
	    }

	    public byte[] getModeBytes()
	    {
	        return modeBytes;
	    }

	    public byte[] getHeaderBytes()
	    {
	        return headerBytes;
	    }

	    public String getMagic()
	    {
	        return magic;
	    }

	    public byte[] getData()
	    {
	        return data;
	    }

	    public byte[] getExtraBytes()
	    {
	        return extraBytes;
	    }

	    public String getExtraString()
	    {
	        return StringUtil2.toText(StringUtil2.encode(8, extraBytes));
	    }

	    public void setWritable(boolean writable)
	    {
	        this.writable = writable;
	    }

	    public void setHidden(boolean hidden)
	    {
	        this.hiddenFlag = hidden;
	    }

	    public void setDirectory(boolean directory)
	    {
	        this.directory = directory;
	    }

	    public void setType(int type)
	    {
	        this.type = type;
	    }

	    public void setUserName(String userName)
	    {
	        this.userName = userName;
	    }

	    public void setSize(long size)
	    {
	        this.size = size;
	    }

	    public void setGroupName(String groupName)
	    {
	        this.groupName = groupName;
	    }

	    public void setSizeOverride(long sizeOverride)
	    {
	        this.sizeOverride = sizeOverride;
	    }

	    public void setUid(int uid)
	    {
	        this.uid = uid;
	    }

	    public void setModTime(long modTime)
	    {
	        this.modTime = modTime;
	    }

	    public void setFilePath(String filePath)
	    {
	        this.filePath = filePath;
	    }

	    public void setOverrideSize(long overrideSize)
	    {
	        this.overrideSize = overrideSize;
	    }

	    /**
	     * Also adjusts directory: gid 1 clears it, gid 2 or 3 sets it, and any other value leaves
	     * it unchanged. A later setDirectory call overrides this.
	     */
	    public void setGid(int gid)
	    {
	        this.gid = gid;
	        if (gid == 1)
	            directory = false;
	        if (gid == 2)
	            directory = true;
	        if (gid == 3)
	            directory = true;
	    }

	    public void setLinkName(String linkName)
	    {
	        this.linkName = linkName;
	    }

	    public void setDataStream(InputStream dataStream)
	    {
	        this.dataStream = dataStream;
	    }

	    public void setPrefix(String prefix)
	    {
	        // Null is stored as "", so getPrefix never returns null.
	        this.prefix = prefix == null ? "" : prefix;
	    }

	    public void setExtended(boolean extended)
	    {
	        this.extended = extended;
	    }

	    public void setModeBytes(byte[] modeBytes)
	    {
	        this.modeBytes = modeBytes;
	    }

	    /**
	     * Accepts exactly three characters, each from '0' to '7', such as "755". Input like "75"
	     * or "758" throws CompressionException 129 and leaves the current mode untouched.
	     */
	    public void setMode(String mode)
	    {
	        final byte[] modeBytes = StringUtil2.toBytes(mode);
	        if ((modeBytes.length != 3))
	        {
	            throw new CompressionException(129, "Invalid tar permissions format. Must be three " + "digits from 0 to 7.");
	        }
	        
	        for (int i = 0; i < 3; ++i)
	        {
	            if (modeBytes[i] < '0' || modeBytes[i] > '7')
	                throw new CompressionException(129, "Invalid tar permissions format. Must be three " + "digits from 0 to 7.");
	        }
	        
	        this.modeBytes = encodeMode(modeBytes);
	    }

	    public void setHeaderBytes(byte[] headerBytes)
	    {
	        this.headerBytes = headerBytes;
	    }

	    public void setMagic(String magic)
	    {
	        this.magic = magic;
	    }

	    public void setData(byte[] data)
	    {
	        this.data = data;
	    }

	    /**
	     * A null argument is ignored and the previous bytes are kept, so this field starts and
	     * stays non-null.
	     */
	    public void setExtraBytes(byte[] extraBytes)
	    {
	        if (extraBytes != null)
	            this.extraBytes = extraBytes;
	    }
	    
	    /**
	     * Builds a fresh entry through the setters. setGid runs before setDirectory, so the copied
	     * directory flag overrides the flag setGid derives from gid. modeBytes goes through
	     * StringUtil2.copy. data, extraBytes, headerBytes and dataStream are shared by reference,
	     * and cachedStream and outputStream are not carried over.
	     */
	    @Override
	    public Object clone() throws CloneNotSupportedException
	    {
	        ArchiveEntry c = new ArchiveEntry();
	        c.setType(type);
	        c.setUserName(userName);
	        c.setSize(size);
	        c.setGroupName(groupName);
	        c.setSizeOverride(sizeOverride);
	        c.setFilePath(filePath);
	        c.setOverrideSize(overrideSize);
	        c.setDataStream(dataStream);
	        c.setModeBytes(StringUtil2.copy(modeBytes));
	        c.setMagic(magic);
	        c.setGid(gid);
	        c.setPrefix(prefix);
	        c.setDirectory(directory);
	        c.setData(data);
	        c.setWritable(writable);
	        c.setHidden(hiddenFlag);
	        c.setExtraBytes(extraBytes);
	        c.setUid(uid);
	        c.setModTime(modTime);
	        c.setLinkName(linkName);
	        c.setExtended(extended);
	        c.setHeaderBytes(headerBytes);
	        return c;
	    }

	    /**
	     * While data is non-empty, every call returns the same cached ByteArrayInputStream, so
	     * reading continues where the last caller stopped. With data null or empty it falls back
	     * to dataStream, which may be null.
	     */
	    InputStream openDataStream()
	    {
	        if(data!=null && data.length>0)
	        {
	        	if(cachedStream==null)
	        		cachedStream = new ByteArrayInputStream(data);
	            
	            return cachedStream;
	        }
	        
	        return getDataStream();
	    }

		public OutputStream getOutputStream() 
		{
			return outputStream;
		}
	}
