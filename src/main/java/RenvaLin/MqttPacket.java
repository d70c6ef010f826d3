/*
 * Holds one MQTT control packet, either decoded from received bytes or built for sending. The
 * first byte carries the type in its high four bits and the flags in its low four; the remaining
 * length follows as a variable-length integer of 7-bit groups. The byte constructor parses that
 * header and leaves the reader at the payload. The type constructor writes only the header byte,
 * the write methods append the body, and toBytes inserts the length. parse cuts complete packets
 * off the front of a stream buffer.
 */
package RenvaLin;

public class MqttPacket extends BaseState {
    private static final String[] TYPE_NAMES = new String[]{"", "CONNECT", "CONNACK", "PUBLISH", "PUBACK", "PUBREC", "PUBREL", "PUBCOMP", "SUBSCRIBE", "SUBACK", "UNSUBSCRIBE", "UNSUBACK", "PINGREQ", "PINGRESP", "DISCONNECT"};
    private BitBuffer buffer = null;
    private int type = 0;
    private int flags = 0;
    private int remainingLength = -1;
    private int lengthBytes = 0;
    private int packetId = -1;

    /**
     * E.g. a first byte of 0x32 gives type 3 and flags 2, which is QoS 1. For PUBACK, PUBREC,
     * PUBREL, PUBCOMP, SUBACK and UNSUBACK the packet id is read and the position is then reset to
     * the payload start, so later reads begin at the id again.
     */
    public MqttPacket(byte[] bytes) {
        buffer = new BitBuffer(bytes);
        type = (bytes[0] & 240) >> 4;
        flags = bytes[0] & 15;
        int[] result = new int[]{0};
        remainingLength = readVarIntAt(bytes, result);
        lengthBytes = result[0];
        seekPayload();
        if (type == 4 || type == 5 || type == 6 || type == 7 || type == 9 || type == 11) {
            packetId = readUnsignedShort();
            seekPayload();
        }
    }

    /**
     * remainingLength of -1 makes toBytes compute and insert the length.
     */
    public MqttPacket(int type) {
        this.type = type;
        flags = 0;
        remainingLength = -1;
        lengthBytes = 0;
        buffer = new BitBuffer();
        buffer.writeByte((this.type << 4 | flags) & 255);
    }

    public int getPacketType() {
        return type;
    }

    public boolean isDup() {
        return (flags & 8) != 0;
    }

    public boolean isRetain() {
        return (flags & 1) != 0;
    }

    public int getQos() {
        return (flags & 6) >> 1;
    }

    public int getRemainingLength() {
        return remainingLength;
    }

    public int getPacketId() {
        return packetId;
    }

    public void setDup(boolean dup) {
        if (dup) {
            flags |= 8;
        } else {
            // -9 clears only bit value 8. Each setter rewrites byte 0 at once so the header always
            // matches flags.
            flags &= -9;
        }

        buffer.setByte(0, (byte)((type << 4 | flags) & 255));
    }

    public void setRetain(boolean retain) {
        if (retain) {
            flags |= 1;
        } else {
            flags &= -2;
        }

        buffer.setByte(0, (byte)((type << 4 | flags) & 255));
    }

    /**
     * QoS sits in bits 1 and 2: qos 2 sets value 4, and getQos turns 4 back into 2.
     */
    public void setQos(int qos) {
        flags &= -7;
        if (qos > 0) {
            flags |= qos << 1;
        }

        buffer.setByte(0, (byte)((type << 4 | flags) & 255));
    }

    /**
     * Only records the id; nothing is written into the buffer here.
     */
    public void setPacketId(int packetId) {
        this.packetId = packetId;
    }

    public void writePayload(byte[] data) {
        buffer.write(data);
    }

    public void writeString(String data) {
        byte[] stringBytes = StringUtil2.toBytes(data);
        buffer.writeShort(stringBytes.length);
        buffer.write(stringBytes);
    }

    public void writeByte(int data) {
        buffer.writeByte(data);
    }

    public void writeShort(int data) {
        buffer.writeShort(data);
    }

    /**
     * The length is added once, while remainingLength is still negative, and later writes are not
     * reflected in it. The body must therefore be complete before the first call.
     */
    public byte[] toBytes() {
        if (remainingLength < 0) {
            encodeRemainingLength();
        }

        return buffer.toByteArray();
    }

    /**
     * Skips the header byte and the length bytes, e.g. to index 3 when the length took two bytes.
     */
    public void seekPayload() {
        buffer.seek(lengthBytes + 1);
    }

    public byte readByte() {
        return buffer.readByte();
    }

    public String readString() {
        short len = buffer.readShort();
        byte[] data = buffer.readBytes(len);
        return StringUtil2.toText(data);
    }

    public int readUnsignedShort() {
        short value = buffer.readShort();
        return value & 65535;
    }

    public byte[] readBytes(int len) {
        return buffer.readBytes(len);
    }

    public int getPosition() {
        return buffer.position;
    }

    public int decodeRemainingLength() {
        return readVariableInt(buffer, null);
    }

    /**
     * Reads from the buffer's current position. Each byte adds its low 7 bits times the next power
     * of 128 while bit 128 is set; e.g. 193 then 2 gives 65 + 2*128 = 321.
     */
    public static int readVariableInt(BitBuffer buf, int[] bytesRead) {
        int digit = 0;
        int count = 0;
        int multiplier = 1;

        byte value;
        do {
            value = buf.readByte();
            ++count;
            digit += (value & 127) * multiplier;
            multiplier *= 128;
        } while((value & 128) != 0);

        if (bytesRead != null) {
            bytesRead[0] = count;
        }

        return digit;
    }

    public static String typeName(int type) {
        return type >= 1 && type <= 14 ? TYPE_NAMES[type] : "UNKNOWN";
    }

    /**
     * Returns null and leaves the buffer untouched until the header and the whole body are
     * present, and only removes a complete packet. It examines at most five bytes, one type byte
     * plus up to four length bytes. E.g. length 321 in two bytes needs 1 + 2 + 321 = 324 buffered
     * bytes.
     */
    public static MqttPacket parse(ByteBuffer2 buffer) {
        if (buffer.size() < 2) {
            return null;
        } else {
            byte[] bytes = buffer.size() > 5 ? buffer.copyRange(0, 5) : buffer.toByteArray();
            int[] bytesRead = new int[1];
            int remainingLength = readVarIntAt(bytes, bytesRead);
            if (remainingLength == -1) {
                return null;
            } else {
                int totalLength = 1 + bytesRead[0] + remainingLength;
                if (totalLength > buffer.size()) {
                    return null;
                } else {
                    int type = bytes[0] >> 4;
                    MqttPacket packet;
                    if(type == 3){  //PUBLISH
                        packet = new MessageRecord(buffer.copyRange(0,totalLength));
                    }else{
                        packet = new MqttPacket(buffer.copyRange(0, totalLength));
                    }

                    buffer.remove(0, totalLength);
                    return packet;
                }
            }
        }
    }

    // Decodes the remaining length that follows the fixed header byte; -1 while the field is incomplete.
    private static int readVarIntAt(byte[] data, int[] bytesRead) {
        int digit = 0;
        int multiplier = 1;
        int count = 1;

        byte value;
        do {
            if (count >= data.length) {
                return -1;
            }

            value = data[count];
            ++count;
            digit += (value & 127) * multiplier;
            multiplier *= 128;
        } while((value & 128) != 0);

        // count began at 1 for the header byte, so count - 1 is the number of length bytes.
        if (bytesRead != null) {
            bytesRead[0] = count - 1;
        }

        return digit;
    }

    /**
     * Treats everything after byte 0 as the body and rebuilds the buffer as header byte, length
     * bytes, body, writing at most four length bytes. E.g. 200 is stored as 200, 1: 200 % 128 = 72
     * with continuation bit 128 added, then 1.
     */
    protected void encodeRemainingLength() {
        remainingLength = this.buffer.size() - 1;
        byte fixedHeader = this.buffer.getByte(0);
        byte[] payload = this.buffer.copyRange(1, remainingLength);
        lengthBytes = 0;
        long value = (long)remainingLength;
        byte[] varlen = new byte[4];

        do {
            byte digit = (byte)((int)(value % 128L));
            value /= 128L;
            if (value > 0L) {
                digit = (byte)(digit | 128);
            }

            varlen[lengthBytes++] = digit;
        } while(value > 0L && lengthBytes < 4);

        this.buffer.clear();
        this.buffer.append(fixedHeader);
        this.buffer.writeRange(varlen, 0, lengthBytes);
        this.buffer.write(payload);
    }
}
