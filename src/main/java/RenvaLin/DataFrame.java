package RenvaLin;

/**
 * HTTP/3 DATA frame (type 0x00): a part of the message body.
 */
class DataFrame extends Http3Frame {
    public DataFrame() {
        this.type = 0;
    }

    public byte[] getData() {
        return this.payload;
    }

    public void setData(byte[] data) {
        setPayload(data);
    }

    @Override
    public String toString() {
        return "[Http3.DataFrame] Length(" + this.payload.length + ")";
    }
}
