package RenvaLin;

class DataBox {

    protected long sequence = 0;
    protected byte[] bytes = ByteArrays.EMPTY_BYTES;

    public long getSequence() {
        return sequence;
    }

    public void writeTo(PacketBuffer buf) {

        beforeWrite();
        buf.writeLong(sequence);
        buf.writeBytes(bytes);
    }

    public void setBytes(byte[] bytes) {
        this.bytes = StringUtil2.copy(bytes);
        if(this.bytes.length > 0) {
            onBytesChanged();
        }
    }

    protected void beforeWrite() {
        // virtual hook
    }

    protected void onBytesChanged() {
        // virtual hook
    }

    protected void copyBytes(byte[] bytes) {
        if(bytes == null) {
            this.bytes = ByteArrays.EMPTY_BYTES;
        }
        this.bytes = StringUtil2.copy(bytes);
    }

    public static DataBox parse(PacketBuffer buf) {

        if(buf.remaining() < 2) {
            // we need at least 2 byte to extract the total length
            return null;
        }

        int type = -1;
        int status = -1;
        int mark = buf.mark();
        // try to extract marker and length for remainder, if we fail then we can simply reset
        // and return null.
        DataBox message = null;
        try {
            type = (int) buf.readVarint();
            status = (int) buf.readVarint();

        } catch(Exception e) {
            // reset the buffer we don't have enough
            buf.reset(mark);
            return null;
        }
        if(buf.available() < status) {
            buf.reset(mark);
            return null;
        }

        switch(type) {

            case 0:
                message = new BooleanBox();
                break;
            case 1:
                message = new StringBox();
                break;
            case 3:
                message = new MapBox();
                break;
            case 4:
                message = new ListBox();
                break;
            case 5:
                message = new ArrayBox();
                break;
            case 7:
                message = new ByteBox();
                break;
            case 13:
                message = new NullBox();
                break;
            default:

                if(status>0) {
                    buf.readBytes(status);
                }
                // unknown marker: skip its bytes, compact the buffer
                // and retry the read
                buf.setSegment(0, buf.mark());
                buf.compact();
                return parse(buf);
        }

        // get the message bytes
        message.setBytes(buf.readBytes(status));
        // reset the segment offset (we've acknowledged the buffer)
        buf.setSegment(0, buf.mark());
        buf.compact();

        return message;
    }
}
