/*
 * An HTTP/3 PUSH_PROMISE frame, type 5, whose payload is a variable-length push ID followed by the
 * encoded field section. encode rebuilds the payload from the two fields and decode refills the
 * fields from the payload, so each side is current only after the matching call.
 */
package RenvaLin;

class PushPromiseFrame extends Http3Frame {
    /**
     * Stays -1 until decode reads a push ID from a payload.
     */
    private long pushId = -1;
    private byte[] encodedFieldSection = ByteArrays.EMPTY_BYTES;

    public PushPromiseFrame() {
        this.type = 5;
    }

    public byte[] getEncodedFieldSection() {
        return this.encodedFieldSection;
    }

    @Override
    protected void encode() {
        FrameBuffer buffer = new FrameBuffer();
        buffer.writeVarInt(this.pushId);
        buffer.writeBytes(this.encodedFieldSection);
        setPayload(buffer.toByteArray());
    }

    @Override
    protected void decode() {
        FrameBuffer buffer = new FrameBuffer(this.payload);
        this.pushId = buffer.readVarInt();
        // The field section is every byte left after the push ID, so it has no length prefix of
        // its own.
        this.encodedFieldSection = buffer.readBytes(buffer.remaining());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[Http3.PushPromiseFrame] Length(" + this.payload.length + "), PushId(" + this.pushId + "), EncodedFieldSection(" + StringUtil2.toHex(this.encodedFieldSection) + ")");
        return sb.toString();
    }
}
