package RenvaLin;

/**
 * <p>
 * Holds a single archive record used for metadata
 */
class EndToEndResponse {

    private String name;
    private String date;
    private String time;
    private String reserved;
    private String destination;
    private String originator;
    private String creator;
    private String reasonText;
    private int reasonCode;
    private byte[] firstBytes;
    private byte[] secondBytes;
    private boolean active;

    /**
     * Defines empty archive record.
     */
    public EndToEndResponse() {
        reset();
    }

    /**
     * Resets record.
     */
    private void reset() {
        this.name = "";
        this.date = "";
        this.time = "";
        this.reserved = "";
        this.destination = "";
        this.originator = "";
        this.firstBytes = new byte[0];
        this.secondBytes = new byte[0];
        this.creator = "";
        this.reasonText = "";
        this.reasonCode = 0;
        this.active = true;
    }

    /**
     * Returns the file name.
     *
     * @return String name.
     */
    public String getName() {
        return name;
    }

    /**
     * Translates the date/time of this record.
     *
     * @param timezone
     *            Timezone used in translation.
     * @return translated String value.
     */
    public String translate(String timezone) {
        return StartFileCommand.translate(this.date, this.time, timezone);
    }

    /**
     * Returns the destination for this record.
     *
     * @return String address.
     */
    public String getDestination() {
        return destination;
    }

    /**
     * Returns the originator for this record.
     *
     * @return String address.
     */
    public String getOriginator() {
        return originator;
    }

    /**
     * Returns the bytes associated with the first data payload.
     *
     * @return byte array.
     */
    public byte[] getFirstBytes() {
        return this.firstBytes;
    }

    /**
     * Returns the first data payload as text.
     *
     * @return String data.
     */
    public String getFirstText() {
        if (this.firstBytes.length == 0) {
            return "";
        } else {
            return StringUtil2.toText(this.firstBytes);
        }
    }

    /**
     * Returns the bytes associated with the second data payload.
     *
     * @return byte array.
     */
    public byte[] getSecondBytes() {
        return this.secondBytes;
    }

    /**
     * Returns the second data payload as text.
     *
     * @return String data.
     */
    public String getSecondText() {
        if (this.secondBytes.length == 0) {
            return "";
        } else {
            return StringUtil2.toText(this.secondBytes);
        }
    }

    /**
     * Returns the creator of the record.
     *
     * @return String name.
     */
    public String getCreator() {
        return creator;
    }

    /**
     * Returns the reason text for this record.
     *
     * @return String text.
     */
    public String getReasonText() {
        return reasonText;
    }

    /**
     * Returns the reason code for this record.
     *
     * @return int code.
     */
    public int getReasonCode() {
        return reasonCode;
    }

    /**
     * Returns true if this record is active.
     *
     * @return boolean flag.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Sets the reason text if an existing value is not defined.
     *
     * @param actualText
     *            String text.
     */
    public void setReasonTextIfAbsent(String actualText) {
        if (this.reasonText == null || this.reasonText.length() == 0) {
            this.reasonText = actualText;
        }
    }

    /**
     * Sets the reason text.
     *
     * @param value
     *            String text.
     */
    public void setReasonText(String value) {
        this.reasonText = value;
    }

    /**
     * Sets the reason code if an existing value is not defined.
     *
     * @param actualCode
     *            int code.
     */
    public void setReasonCodeIfAbsent(int actualCode) {
        if (this.reasonCode == 0) {
            this.reasonCode = actualCode;
        }
    }

    /**
     * Sets the reason code.
     *
     * @param value
     *            int code.
     */
    public void setReasonCode(int value) {
        this.reasonCode = value;
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    /**
     * Builds the header fields.
     *
     * @param version
     *            File version number.
     * @return byte array of header.
     */
    public byte[] buildHeader(int version) {
        RecordWriter header = new RecordWriter(false);

        header.writeField(this.name, 26, "Virtual File Name");
        if (version >= 2) {
            header.writeField(this.date, 8, "Virtual File Date");
            header.writeField(this.time, 10, "Virtual File Time");
        } else {
            header.writeField(this.date, 6, "Virtual File Date");
            header.writeField(this.time, 6, "Virtual File Time");
        }
        header.writeField(this.destination, 25, "Destination");
        header.writeField(this.originator, 25, "Originator");
        if (this.reasonCode != 0 && this.active) {
            header.writeField(this.creator, 25, "Creator");
        }
        header.writeBytes(this.firstBytes);

        return header.toByteArray();
    }

    /**
     * Reads the header from the specified array into fields. This uses
     * version to manage old loading.
     *
     * @param data
     *            byte[] from file.
     * @param headerPos
     *            int offset for header start.
     * @param version
     *            File version.
     */
    public void readHeader(byte[] data, int headerPos, int version) {
        int len;

        reset();
        this.name = StringUtil2.readString(data, headerPos + 1, 26).trim();
        if (version < 2) {
            this.date = StringUtil2.readString(data, headerPos + 36, 6);
            this.time = StringUtil2.readString(data, headerPos + 42, 6);
        } else {
            this.date = StringUtil2.readString(data, headerPos + 30, 8);
            this.time = StringUtil2.readString(data, headerPos + 38, 10);
        }
        this.reserved = StringUtil2.readString(data, headerPos + 48, 8).trim();
        this.destination = StringUtil2.readString(data, headerPos + 56, 25).trim();
        this.originator = StringUtil2.readString(data, headerPos + 81, 25).trim();

        // version 3 has support for two extension values
        if (version == 3 && data[headerPos + 107] != 0) {
            len = RecordWriter.decodeLength(data[headerPos + 106], data[headerPos + 107]);
            this.firstBytes = StringUtil2.subArray(data, headerPos + 108, len);

            // the second buffer follows the first
            len = headerPos + 108 + len;
            this.secondBytes = StringUtil2.subArray(data, len + 2, RecordWriter.decodeLength(data[len], data[len + 1]));
        }
    }

    /**
     * Reads the notes header from the specified array into fields. This uses
     * version to manage old loading.
     *
     * @param data
     *            byte[] from file.
     * @param headerPos
     *            int offset for header start.
     * @param version
     *            File version.
     */
    public void readExtendedHeader(byte[] data, int headerPos, int version) {
        int len, len2;

        reset();
        this.name = StringUtil2.readString(data, headerPos + 1, 26).trim();
        this.date = StringUtil2.readString(data, headerPos + 33, 8);
        this.time = StringUtil2.readString(data, headerPos + 41, 10);
        this.destination = StringUtil2.readString(data, headerPos + 51, 25).trim();
        this.originator = StringUtil2.readString(data, headerPos + 76, 25).trim();
        this.creator = StringUtil2.readString(data, headerPos + 101, 25).trim();
        this.reasonCode = Integer.parseInt(StringUtil2.readString(data, headerPos + 126, 2));
        len = Integer.parseInt(StringUtil2.readString(data, headerPos + 128, 3));
        this.reasonText = StringUtil2.readString(data, headerPos + 131, len);

        // version 3 has support for two extension values
        if (version == 3 && data[headerPos + 131 + len + 1] != 0) {
            len = headerPos + 131 + len;
            len2 = RecordWriter.decodeLength(data[len], data[len + 1]);
            this.firstBytes = StringUtil2.subArray(data, len + 2, len2);
            // the second buffer follows the first
            len += 2 + len2;
            len2 = RecordWriter.decodeLength(data[len], data[len + 1]);
            this.secondBytes = StringUtil2.subArray(data, len + 2, len2);
        }
    }

    /**
     * Copies key fields from the source record.
     *
     * @param record
     *            StartFileCommand.
     */
    public void copyFrom(StartFileCommand record) {
        this.name = record.getName();
        this.date = record.getDate();
        this.time = record.getTime();
        this.reserved = record.getUserData();
        this.destination = record.getDestination();
        this.originator = record.getOriginator();
        this.firstBytes = record.getFirstBytes();
    }

    /**
     * Writes an entry record for the file.
     *
     * @param buf
     *            RecordWriter.
     * @param version
     *            File version number.
     * @param content
     *            Content source (or null).
     * @param context
     *            Context used in transit (if encoding required).
     * @param preserveContent
     *            True if content should be preserved, if present.
     */
    public void writeEntryRecord(RecordWriter buf, int version, ContentSource content, Object context,
            boolean preserveContent) {
        byte[] contentFld, buffer;

        buf.write("E");
        buf.writeField(this.name, 26, "Virtual File Name");
        if (version >= 2) {
            buf.writeField("", 3, "Reserved");
            buf.writeField(this.date, 8, "Virtual File Date");
            buf.writeField(this.time, 10, "Virtual File Time");
        } else {
            buf.writeField("", 9, "Reserved");
            buf.writeField(this.date, 6, "Virtual File Date");
            buf.writeField(this.time, 6, "Virtual File Time");
        }
        buf.writeField("", 8, "User Data");
        buf.writeField(this.destination, 25, "Destination");
        buf.writeField(this.originator, 25, "Originator");
        if (version == 3) {
            if (preserveContent) {
                byte[] attachmentHeader = this.firstBytes;
                byte[] attachment = this.secondBytes;

                buf.writeByte((attachmentHeader.length >> 8) & 0xff);
                buf.writeByte(attachmentHeader.length & 0xff);
                buf.writeBytes(attachmentHeader);
                buf.writeByte((attachment.length >> 8) & 0xff);
                buf.writeByte(attachment.length & 0xff);
                buf.writeBytes(attachment);
            } else {
                if (content != null) {
                    // build entry record and body content.
                    contentFld = this.firstBytes;
                    ContentWriter atta = new ContentWriter(null, context);
                    atta.setRaw(false);
                    atta.addOption("IncludeHeaders=false");
                    atta.addOption("IncludeInternalHeaders=false");
                    atta.setSource(content);
                    // record header is written ahead of the content
                    atta.setPrefix(buildHeader(version));
                    atta.setAppend(false);
                    atta.execute();

                    buffer = atta.toBytes();
                    buf.writeByte((contentFld.length >> 8) & 0xff);
                    buf.writeByte(contentFld.length & 0xff);
                    buf.writeBytes(contentFld);
                    buf.writeByte((buffer.length >> 8) & 0xff);
                    buf.writeByte(buffer.length & 0xff);
                    buf.writeBytes(buffer);
                    this.secondBytes = buffer;
                } else {
                    buf.writeBytes(new byte[4]);
                    this.firstBytes = new byte[0];
                    this.secondBytes = new byte[0];
                }
            }
        } else {
            this.firstBytes = new byte[0];
            this.secondBytes = new byte[0];
        }
    }

    /**
     * Writes note record for the file.
     *
     * @param buf
     *            RecordWriter.
     * @param version
     *            File version number.
     * @param content
     *            Content source (or null).
     * @param context
     *            Context used in transit (if encoding required).
     * @param preserveContent
     *            True if content should be preserved, if present.
     */
    public void writeNoteRecord(RecordWriter buf, int version, ContentSource content, Object context,
            boolean preserveContent) {
        byte[] contentFld, reason;
        byte[] buffer;

        if (this.creator.length() == 0) {
            this.creator = this.originator;
        }

        if (this.reasonText == null) {
            this.reasonText = "";
        }
        reason = StringUtil2.toBytes(this.reasonText);

        buf.write("N");
        buf.writeField(this.name, 26, "Virtual File Name");
        if (version >= 2) {
            buf.writeField("", 6, "Reserved");
            buf.writeField(this.date, 8, "Virtual File Date");
            buf.writeField(this.time, 10, "Virtual File Time");
        } else {
            buf.writeField("", 9, "Reserved");
            buf.writeField(this.date, 6, "Virtual File Date");
            buf.writeField(this.time, 6, "Virtual File Time");
        }
        buf.writeField(this.destination, 25, "Destination");
        buf.writeField(this.originator, 25, "Originator");
        buf.writeField(this.creator, 25, "Creator");
        buf.writeNumber(this.reasonCode, 2, "Reason code");
        buf.writeNumber(reason.length, 3, "Reason text length");
        buf.writeBytes(reason);
        if (version == 3) {
            if (preserveContent) {
                byte[] attachmentHeader = this.firstBytes;
                byte[] attachment = this.secondBytes;
                buf.writeByte((attachmentHeader.length >> 8) & 0xff);
                buf.writeByte(attachmentHeader.length & 0xff);
                buf.writeBytes(attachmentHeader);
                buf.writeByte((attachment.length >> 8) & 0xff);
                buf.writeByte(attachment.length & 0xff);
                buf.writeBytes(attachment);
            } else {
                if (content != null) {
                    // build entry record and body content.
                    contentFld = this.firstBytes;
                    ContentWriter atta = new ContentWriter(null, context);
                    atta.setRaw(false);
                    atta.addOption("IncludeHeaders=false");
                    atta.addOption("IncludeInternalHeaders=false");
                    atta.setSource(content);
                    atta.setPrefix(buildHeader(version));
                    atta.setAppend(false);
                    atta.execute();

                    buffer = atta.toBytes();
                    buf.writeByte((contentFld.length >> 8) & 0xff);
                    buf.writeByte(contentFld.length & 0xff);
                    buf.writeBytes(contentFld);
                    buf.writeByte((buffer.length >> 8) & 0xff);
                    buf.writeByte(buffer.length & 0xff);
                    buf.writeBytes(buffer);
                    this.secondBytes = buffer;
                } else {
                    buf.writeBytes(new byte[4]);
                    this.firstBytes = new byte[0];
                    this.secondBytes = new byte[0];
                }
            }
        } else {
            this.firstBytes = new byte[0];
            this.secondBytes = new byte[0];
        }
    }
}
