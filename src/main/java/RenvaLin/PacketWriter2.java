package RenvaLin;

import java.io.ByteArrayOutputStream;

/** Collects OpenPGP packets (new-format headers) into one byte sequence. */
class PacketWriter2 {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writePacket(int tag, byte[] body) {
        out.write(0xC0 | tag);
        try {
            PgpPacket.writeLength(out, body.length);
        } catch (DecodeException e) {
            throw e;
        }
        out.write(body, 0, body.length);
    }

    /** Appends bytes that are packets already. */
    public void writeRaw(byte[] packets) {
        out.write(packets, 0, packets.length);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public int size() {
        return out.size();
    }
}
