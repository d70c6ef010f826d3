package RenvaLin;

/**
 * ConnectionSettings class reads and writes all the fields relevant to a connection properties into a message.
 * It provides convenience methods to translate values, i.e. to convert a boolean value to "Y" or "N".
 * All fields have "default" values.
 * Version 5
 * |------------|------------------|-----------------------------------------------|
 * | Length             | Contents         | Meaning                                       |
 * |------------|------------------|-----------------------------------------------|
 * | 1     byte         | 0x58             | X                                             |
 * | 1     byte         | Numeric          | Version level                                 |
 * | 25   bytes        | Alphanumeric     | Remote SSID                                   |
 * | 8     bytes        | Alphanumeric     | Remote password                               |
 * | 5     bytes        | Numeric          | Data exchange buffer size                     |
 * | 1     byte         | [B|S|R]          | Send/receive capabilities                     |
 * | 1     byte         | [Y|N]            | Reserved ‘N’                                  |
 * | 1     byte         | [Y|N]            | Send flag ‘Y’                                 |
 * | 1     byte         | [Y|N]            | Reserved ‘N’                                  |
 * | 3     bytes        | Numeric          | Credit                                        |
 * | 1     byte         | [Y|N]            | Store and forward UOW (generate UOW UPLINK)   |
 * | 4     bytes        |  Empty           | Empty                                         |
 * | 8     bytes        | Alphanumeric     | User Data                                     |
 * |            | Binary           | Extra                                         |
 * |------------|------------------|-----------------------------------------------|
 */
class ConnectionSettings
{
    /**
     * Flags are kept as the one-letter strings that go into the message: "Y" or "N", and "B", "S"
     * or "R" for send/receive.
     */
    private String remoteSsid;
    private String remotePassword;
    private String userData;
    private String sendFlag;
    private String reserved1;
    private String reserved2;
    private String sendReceiveCapability;
    private String ssFlag;
    /**
     * version holds the level (1, 2, 4 or 5), not the UI index. bufferSize and credit occupy 5 and
     * 3 message bytes, so they fit 0..99999 and 0..999.
     */
    private int version;
    private int bufferSize;
    private int credit;
    private byte[] extra;

    /**
     * Default constructor, setting default values.
     */
    public ConnectionSettings()
    {
        // Every field gets its default here, so a new instance can be written before anything is
        // set.
        reset();
    }

    /**
     * Resets all the values to their default.
     */
    public void reset()
    {
        this.remoteSsid = "";
        this.remotePassword = "";
        this.userData = "";

        // These defaults match the fixed values in the layout table: send flag 'Y', both reserved
        // bytes 'N', capability 'B'.
        this.sendFlag = "Y";
        this.reserved1 = "N";
        this.reserved2 = "N";
        this.sendReceiveCapability = "B";
        this.ssFlag = "N";

        this.version = 1;
        // The defaults 2048 and 99 fit the 5- and 3-digit fields.
        this.bufferSize = 2048;
        this.credit = 99;
        this.extra = BaseWriter3.DEFAULT_EXTRA;
    }

    /**
     * @return the remoteSsid.
     */
    public String getRemoteSsid()
    {
        return this.remoteSsid;
    }

    /**
     * @return the remotePassword.
     */
    public String getRemotePassword()
    {
        return this.remotePassword;
    }

    /**
     * @return the sendFlag.
     */
    public String getSendFlag()
    {
        return this.sendFlag;
    }

    /**
     * @return the sendReceiveCapability.
     */
    public int getSendReceiveIndex()
    {
        // Case-insensitive, so "b" and "B" both give 0.
        if (sendReceiveCapability.equalsIgnoreCase("B"))
            return 0;
        else if (sendReceiveCapability.equalsIgnoreCase("S"))
            return 1;
        else if (sendReceiveCapability.equalsIgnoreCase("R"))
            return 2;
        // Any other value, such as an empty string, gives 0, the same as "B".
        return 0;
    }

    /**
     * @return the bufferSize.
     */
    public int getBufferSize()
    {
        return this.bufferSize;
    }

    /**
     * @return the credit.
     */
    public int getCredit()
    {
        return this.credit;
    }

    /**
     * @return the version as an index that the UI can recognize.
     */
    public int getVersionIndex()
    {
        // This is the inverse of setVersionIndex: 1→0, 2→1, 4→2, 5→3. Level 3 or any other level
        // also gives index 3.
        switch (this.version)
        {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            case 5:
                return 3;
            default:
                return 3;
        }
    }

    /**
     * @return the store and forward flag as a boolean value.
     */
    public boolean hasSsFlag()
    {
        return isYes(this.ssFlag);
    }

    /**
     * @param remoteSsid the remoteSsid to set.
     */
    public void setRemoteSsid(String remoteSsid)
    {
        this.remoteSsid = remoteSsid;
    }

    /**
     * @param remotePassword the remotePassword to set.
     */
    public void setRemotePassword(String remotePassword)
    {
        this.remotePassword = remotePassword;
    }

    /**
     * @param sendFlag the sendFlag to set.
     */
    public void setSendFlag(String sendFlag)
    {
        this.sendFlag = sendFlag;
    }

    /**
     * @param sndRcv the sendReceiveCapability to set.
     */
    public void setSendReceiveCapability(int sndRcv)
    {
        // This is the inverse of getSendReceiveIndex. An index outside 0..2 falls back to "B".
        if (sndRcv == 0)
            sendReceiveCapability = "B";
        else
        {
            if (sndRcv == 2)
                sendReceiveCapability = "R";
            else
                if (sndRcv == 1)
                    sendReceiveCapability = "S";
                else
                    sendReceiveCapability = "B";
        }
    }

    /**
     * @param bufferSize the bufferSize to set.
     */
    public void setBufferSize(int bufferSize)
    {
        this.bufferSize = bufferSize;
    }

    /**
     * @param credit the credit to set.
     */
    public void setCredit(int credit)
    {
        this.credit = credit;
    }

    /**
     * @param index the index value (as in UI drop-down box) of the version level.
     */
    public void setVersionIndex(int index)
    {
        // The UI dropdown has no level 3, so index 3 corresponds to level 5.
        switch (index)
        {
            // An out-of-range index selects level 5, the same as index 3.
            case 0:
                this.version = 1;
                break;
            case 1:
                this.version = 2;
                break;
            case 2:
                this.version = 4;
                break;
            case 3:
                this.version = 5;
                break;
            default:
                this.version = 5;
                break;
        }
    }

    /**
     * @param flag the store and forward flag to set.
     */
    public void setSsFlag(boolean flag)
    {
        this.ssFlag = toYesNo(flag);
    }

    private boolean isYes(String flag)
    {
        // Only "Y" or "y" is true. A null flag throws NullPointerException.
        return flag.equalsIgnoreCase("Y");
    }

    private String toYesNo(boolean flag)
    {
        if (flag)
            return "Y";
        else
            return "N";
    }

    /**
     * @return true if the version is at least 5, requires SSFlag to activate.
     */
    public boolean isVersionFive()
    {
        // Level 5 alone is not enough; the store-and-forward flag must also be "Y". writeTo relies
        // on this for byte 47.
        return version >= 5 && isYes(ssFlag);
    }

    /**
     * Parses a message buffer at the given offset.
     *
     * @param bytes the message buffer to parse from.
     * @param offset the position in the buffer to read from.
     */
    public void parse(byte[] bytes, int offset)
    {
        // reset() runs first so nothing carries over from an earlier parse, and ssFlag keeps "N"
        // when the level is below 5. Offsets are relative to the 'X' marker, which is not checked.
        // Version, buffer size and credit go through Integer.parseInt, so a space or non-digit in
        // those fields throws NumberFormatException. The version is one character, so only levels
        // 0..9 can be read. Bytes 48–51 are skipped.
        reset();

        // 0 - 'X'
        // 1 - version
        this.version = Integer.parseInt(StringUtil2.readString(bytes, offset + 1, 1));
        // 2 - 26
        this.remoteSsid = StringUtil2.readString(bytes, offset + 2, 25).trim();
        // 27 - 34
        this.remotePassword = StringUtil2.readString(bytes, offset + 27, 8).trim();
        // 35 - 39
        this.bufferSize = Integer.parseInt(StringUtil2.readString(bytes, offset + 35, 5));
        // 40
        this.sendReceiveCapability = StringUtil2.readString(bytes, offset + 40, 1).trim();
        // 41
        this.reserved1 = StringUtil2.readString(bytes, offset + 41, 1).trim();
        // 42
        this.sendFlag = StringUtil2.readString(bytes, offset + 42, 1).trim();
        // 43
        this.reserved2 = StringUtil2.readString(bytes, offset + 43, 1).trim();
        // 44 - 46
        this.credit = Integer.parseInt(StringUtil2.readString(bytes, offset + 44, 3));
        // 47
        if (this.version >= 5)
            this.ssFlag = StringUtil2.readString(bytes, offset + 47, 1).trim();
        // 48 - 51
        // User Data begin position = offset + 52
        this.userData = StringUtil2.readString(bytes, offset + 52, 8).trim();
        // 60
        this.extra = StringUtil2.subArray(bytes, offset + 60, 1);
    }

    /**
     * Writes the contents of this entity to the message writer
     * using the specification format.
     *
     * @param row the message writer to write to.
     */
    public void writeTo(RecordWriter row)
    {
        // Position 0: 'X' marker
        row.write("X");

        // Position 1: version
        row.write("" + this.version);
        // Position 2 - 26: remote SSID
        row.writeField(this.remoteSsid, 25, "Remote SSID code");
        // Position 27 - 34: remote password
        row.writeField(this.remotePassword, 8, "Remote Password");
        // Position 35 - 39: exchange buffer size
        row.writeNumber(this.bufferSize, 5, "Data Exchange Buffer Size");
        // Position 40: send/receive capability, default to 'B'
        row.writeField(this.sendReceiveCapability, 1, "Send/Receive Capabilities");
        // Position 41: Empty ‘N’
        row.write(this.reserved1);
        // Position 42: send flag, default to 'Y'
        row.write(this.sendFlag);
        // Position 43: Empty ‘N’
        row.write(this.reserved2);

        //position 44 to 46: credit
        row.writeNumber(this.credit, 3, "Credit");

        // If version is 5, the Store and Forward flag (position 47) needs further processing.
        // Otherwise it's empty.
        if (this.version < 5)
            row.writeField("", 5, "Reserved");
        else
        {
            // 47: Store and forward UOW (generate UOW UPLINK)
            row.write(isVersionFive() ? "Y": "N");
            // 48 - 51: Empty
            row.writeField("", 4, "Reserved");
        }

        // Position 52-59 user data
        row.writeField(this.userData, 8, "User Data");
        // Position 60: extra bytes
        row.writeBytes(this.extra);
    }

    public boolean isBlockOrRetry()
    {
        // True for "B" or "R" in either case; "S" gives false.
        return sendReceiveCapability.equalsIgnoreCase("B") || sendReceiveCapability.equalsIgnoreCase("R");
    }
}
