package RenvaLin;

/**
 * A long header packet with a packet number and protected frames (RFC 9000 section 17.2): Initial
 * (type 0, with a token), 0-RTT (1) or Handshake (2). After the long header come the Length (of the
 * packet number and the protected payload) and the packet number, both under header protection.
 */
class ExtendedSecureMessage extends ConnectionIdPacket {
    public static final int TYPE_INITIAL = 0;
    public static final int TYPE_0RTT = 1;
    public static final int TYPE_HANDSHAKE = 2;

    private int packetType;
    private byte[] retryToken = ByteArrays.EMPTY_BYTES;
    private int pnLength = 2;

    public ExtendedSecureMessage(int packetType) {
        this.packetType = packetType;
        this.token = QuicUtil.VERSION_1;
        this.space = packetType == TYPE_INITIAL ? INITIAL : packetType == TYPE_HANDSHAKE ? HANDSHAKE : APPLICATION;
        this.flags = 0xC0 | (packetType << 4) | (pnLength - 1);
    }

    public int getPacketType() {
        return packetType;
    }

    @Override
    public int getVersion() {
        return (int) token;
    }

    /** The Initial packet's token (from a Retry or a NEW_TOKEN frame). */
    public byte[] getRetryToken() {
        return retryToken;
    }

    public void setRetryToken(byte[] retryToken) {
        this.retryToken = retryToken == null ? ByteArrays.EMPTY_BYTES : retryToken;
    }

    /** The number of bytes the packet number is encoded in, 1 to 4. */
    public void setPacketNumberLength(int pnLength) {
        this.pnLength = pnLength;
        this.flags = (flags & ~0x03) | (pnLength - 1);
    }

    @Override
    public void writeTo(FrameBuffer buffer, MessageCodec codec) {
        FrameBuffer payload = new FrameBuffer();
        for (int i = 0; i < frames.size(); i++)
            ((QuicFrame) frames.get(i)).writeTo(payload);
        // the header protection sample needs 4 bytes of packet number and payload
        while (pnLength + payload.length() < 4)
            payload.writeByte(0);
        FrameBuffer header = new FrameBuffer();
        writeHeader(header);
        if (packetType == TYPE_INITIAL)
            header.writeVarBytes(retryToken);
        int length = pnLength + payload.length() + 16;
        if (length < 0x4000)
            header.writeShort(0x4000 | length);
        else
            header.writeInt(0x80000000L | length);
        int pnOffset = header.length();
        header.writeUInt(packetNumber, pnLength);
        byte[] head = header.toByteArray();
        byte[] sealed = codec.encrypt(packetNumber, head, payload.toByteArray());
        byte[] packet = new byte[head.length + sealed.length];
        System.arraycopy(head, 0, packet, 0, head.length);
        System.arraycopy(sealed, 0, packet, head.length, sealed.length);
        codec.protectHeader(packet, pnOffset, pnLength);
        buffer.writeBytes(packet);
        size = packet.length;
    }

    @Override
    public void readFrom(FrameBuffer buffer, MessageCodec codec) {
        int start = buffer.position();
        readHeader(buffer);
        packetType = (flags >> 4) & 0x03;
        space = packetType == TYPE_INITIAL ? INITIAL : packetType == TYPE_HANDSHAKE ? HANDSHAKE : APPLICATION;
        if (packetType == TYPE_INITIAL)
            retryToken = buffer.readBytes((int) buffer.readVarInt());
        long length = buffer.readVarInt();
        int pnOffset = buffer.position();
        if (length < 20 || length > buffer.remaining())
            throw new CompressionException(1013, "Invalid packet length " + length + ".");
        byte[] packet = buffer.slice(start, pnOffset - start + (int) length);
        pnLength = codec.protectHeader(packet, pnOffset - start, 0);
        flags = packet[0] & 0xFF;
        long truncated = 0;
        for (int i = 0; i < pnLength; i++)
            truncated = (truncated << 8) | (packet[pnOffset - start + i] & 0xFF);
        packetNumber = codec.expandPacketNumber(truncated, pnLength);
        int headLength = pnOffset - start + pnLength;
        byte[] head = new byte[headLength];
        System.arraycopy(packet, 0, head, 0, headLength);
        byte[] sealed = new byte[packet.length - headLength];
        System.arraycopy(packet, headLength, sealed, 0, sealed.length);
        byte[] plain = codec.decrypt(packetNumber, head, sealed);
        if (packetNumber > codec.largestReceived)
            codec.largestReceived = packetNumber;
        frames = QuicFrame.parse(plain);
        buffer.setPosition(start + packet.length);
        size = packet.length;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(packetType == TYPE_INITIAL ? "[INITIAL    ] " : packetType == TYPE_HANDSHAKE ? "[HANDSHAKE  ] " : "[0-RTT      ] ");
        appendHeader(sb);
        sb.append(", PN(" + packetNumber + "), Frames(" + frames.size() + ")");
        return sb.toString();
    }
}
