package RenvaLin;

class Http3Frame {

    protected long type = 0;
    protected byte[] payload = ByteArrays.EMPTY_BYTES;

    public long getType() {
        return type;
    }

    public void writeTo(FrameBuffer buf) {

        encode();
        buf.writeVarInt(type);
        buf.writeVarBytes(payload);
    }

    public void setPayload(byte[] bytes) {
        this.payload = StringUtil2.copy(bytes);
        if(this.payload.length > 0) {
            decode();
        }
    }

    protected void encode() {
        // virtual hook
    }

    protected void decode() {
        // virtual hook
    }

    protected void copyBytes(byte[] bytes) {
        if(bytes == null) {
            this.payload = ByteArrays.EMPTY_BYTES;
        }
        this.payload = StringUtil2.copy(bytes);
    }

    public static Http3Frame parse(FrameBuffer buf) {

        if(buf.remaining() < 2) {
            // we need at least 2 byte to extract the total length
            return null;
        }

        int type = -1;
        int status = -1;
        int mark = buf.mark();
        // try to extract marker and length for remainder, if we fail then we can simply reset
        // and return null.
        Http3Frame message = null;
        try {
            type = (int) buf.readVarInt();
            status = (int) buf.readVarInt();

        } catch(Exception e) {
            // reset the buffer we don't have enough
            buf.reset(mark);
            return null;
        }
        if(buf.remaining() < status) {
            buf.reset(mark);
            return null;
        }

        switch(type) {

            case 0:
                message = new DataFrame();
                break;
            case 1:
                message = new HeadersFrame();
                break;
            case 3:
                message = new CancelPushFrame();
                break;
            case 4:
                message = new SettingsFrame();
                break;
            case 5:
                message = new PushPromiseFrame();
                break;
            case 7:
                message = new GoawayFrame();
                break;
            case 13:
                message = new MaxPushIdFrame();
                break;
            default:

                if(status>0) {
                    buf.readBytes(status);
                }
                // unknown marker: skip its bytes, compact the buffer
                // and retry the read
                buf.removeRange(0, buf.mark());
                buf.compact();
                return parse(buf);
        }

        // get the message bytes
        message.setPayload(buf.readBytes(status));
        // reset the segment offset (we've acknowledged the buffer)
        buf.removeRange(0, buf.mark());
        buf.compact();

        return message;
    }
}
