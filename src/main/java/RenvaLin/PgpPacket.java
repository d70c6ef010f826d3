package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An OpenPGP packet (RFC 4880, section 4): a tag (its kind) and a body. A subclass writes its body
 * fields with writeTo and reads them with readFrom, through writeValue/readValue/readInto.
 * <p>
 * A packet is held in memory (encode, decode) or streamed: after beginRead(in) the body that
 * follows the leading fields stays in the stream and is read in pieces with read(buf, max) (partial
 * body lengths are followed); the subclass turns them into data in chunk (fillBuffer), which
 * readData hands out. After beginWrite(out), data given to writeData gathers in chunk, the subclass
 * turns it into body bytes (flushBuffer) that it passes to writeBuffer, and endWrite finishes the
 * packet (finishOutput); the body goes out in partial body lengths.
 */
abstract class PgpPacket {
    protected static final int CHUNK_SIZE = 131072;

    private int kind;
    private boolean changed;
    private byte[] pendingBody;
    private byte[] body;
    private int bodyPos;

    /** Streamed data: decoded (read) or still to encode (write). */
    protected byte[] chunk = new byte[CHUNK_SIZE];
    protected int chunkPos;
    protected int chunkLength;
    /** The text of toString. */
    protected BufferList description = new BufferList();

    private InputStream source;
    private long partRemaining;
    private boolean lastPart;
    private long dynamicLength;
    private OutputStream sink;
    private ByteArrayOutputStream pendingOut;
    private boolean writing;

    /** The packet tag, e.g. 8 for compressed data. */
    protected void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    /** The packet format version this class writes (subclasses give theirs). */
    public int getTag() {
        return 0;
    }

    protected void markChanged() {
        changed = true;
    }

    public boolean isChanged() {
        return changed;
    }

    /** Reads the body fields of a decoded packet, once. */
    protected void ensureLoaded() {
        if (pendingBody != null) {
            body = pendingBody;
            bodyPos = 0;
            pendingBody = null;
            readFrom();
        }
    }

    public boolean isDynamicRead() {
        return source != null;
    }

    public boolean isDynamicWrite() {
        return sink != null;
    }

    /** The number of body bytes read from the stream so far. */
    public long dynamicLength() {
        return dynamicLength;
    }

    protected abstract void writeTo(BufferList target) throws DecodeException;

    protected abstract void readFrom() throws DecodeException;

    protected void fillBuffer() {
        chunkPos = 0;
        chunkLength = 0;
    }

    protected void flushBuffer() {
        chunkLength = 0;
    }

    protected void finishOutput() {
    }

    // Body fields

    /** Appends the low count bytes of value, big-endian. */
    protected void writeValue(BufferList target, long value, int count) {
        for (int i = count - 1; i >= 0; i--)
            target.append((byte) (value >>> (8 * i)));
    }

    /** Reads a big-endian number of count bytes from the body. */
    protected long readValue(int count) throws DecodeException {
        long v = 0;
        for (int i = 0; i < count; i++) {
            int b = readByte();
            if (b < 0)
                throw new DecodeException(105, ErrorMessages2.getMessage(105));
            v = (v << 8) | b;
        }
        return v;
    }

    /** Appends count bytes of the body (-1: the rest of an in-memory body; none of a streamed one). */
    protected void readInto(BufferList target, int count) throws DecodeException {
        if (isDynamicRead()) {
            if (count < 0)
                return;
            for (int i = 0; i < count; i++) {
                int b = readByte();
                if (b < 0)
                    throw new DecodeException(105, ErrorMessages2.getMessage(105));
                target.append((byte) b);
            }
            return;
        }
        int n = count < 0 ? body.length - bodyPos : count;
        if (n > body.length - bodyPos)
            throw new DecodeException(105, ErrorMessages2.getMessage(105));
        byte[] part = ByteArrays.copyRange(body, bodyPos, n);
        target.append(part, n);
        bodyPos += n;
    }

    private int readByte() throws DecodeException {
        if (isDynamicRead()) {
            byte[] one = new byte[1];
            return read(one, 1) == 1 ? one[0] & 0xFF : -1;
        }
        return bodyPos < body.length ? body[bodyPos++] & 0xFF : -1;
    }

    // In memory

    /** The whole packet: header and body. */
    public byte[] encode() throws DecodeException {
        ensureLoaded();
        BufferList b = new BufferList();
        writeTo(b);
        byte[] bytes = b.getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xC0 | kind);
        writeLength(out, bytes.length);
        out.write(bytes, 0, bytes.length);
        return out.toByteArray();
    }

    /** Takes a whole packet; its fields are read when first asked for. Returns the packet's length. */
    public int decode(byte[] packet, int offset) throws DecodeException {
        int[] pos = { offset };
        int tag = readHeaderTag(packet, pos);
        if (tag != kind)
            throw new DecodeException(132, "Packet tag " + kind + " expected, found " + tag + ".");
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        boolean partial;
        do {
            long[] len = readLength(packet, pos, (packet[offset] & 0x40) != 0, packet[offset]);
            partial = len[1] != 0;
            if (len[0] < 0 || pos[0] + len[0] > packet.length)
                throw new DecodeException(132, "The packet is truncated.");
            content.write(packet, pos[0], (int) len[0]);
            pos[0] += (int) len[0];
        } while (partial);
        pendingBody = content.toByteArray();
        return pos[0] - offset;
    }

    // Streaming

    /** Reads the header and leading fields of the packet from in; the data stays in the stream. */
    public void beginRead(InputStream in) throws DecodeException {
        try {
            int first = in.read();
            if (first < 0)
                throw new DecodeException(105, ErrorMessages2.getMessage(105));
            byte[] head = { (byte) first };
            int tag = readHeaderTag(head, new int[] { 0 });
            if (tag != kind)
                throw new DecodeException(132, "Packet tag " + kind + " expected, found " + tag + ".");
            source = in;
            dynamicLength = 0;
            readPart((first & 0x40) != 0, (byte) first);
        } catch (IOException e) {
            throw new DecodeException(e, 132, "Reading the packet failed.");
        }
        pendingBody = null;
        readFrom();
    }

    private void readPart(boolean newFormat, byte first) throws IOException {
        if (!newFormat) {
            int lt = first & 3;
            if (lt == 3) {
                partRemaining = Long.MAX_VALUE;
                lastPart = true;
                return;
            }
            int n = lt == 0 ? 1 : lt == 1 ? 2 : 4;
            long v = 0;
            for (int i = 0; i < n; i++)
                v = (v << 8) | readStreamByte();
            partRemaining = v;
            lastPart = true;
            return;
        }
        int b = readStreamByte();
        if (b < 192) {
            partRemaining = b;
            lastPart = true;
        } else if (b < 224) {
            partRemaining = ((b - 192) << 8) + readStreamByte() + 192;
            lastPart = true;
        } else if (b == 255) {
            long v = 0;
            for (int i = 0; i < 4; i++)
                v = (v << 8) | readStreamByte();
            partRemaining = v;
            lastPart = true;
        } else {
            partRemaining = 1L << (b & 0x1F);
            lastPart = false;
        }
    }

    private int readStreamByte() throws IOException {
        int b = source.read();
        if (b < 0)
            throw new DecodeException(105, ErrorMessages2.getMessage(105));
        return b;
    }

    /** Reads up to max body bytes of a streamed packet into buf; 0 at the end of the body. */
    public int read(byte[] buf, int max) throws DecodeException {
        if (source == null)
            throw new DecodeException(105, ErrorMessages2.getMessage(105));
        try {
            int n = 0;
            while (n < max) {
                if (partRemaining == 0) {
                    if (lastPart)
                        break;
                    readPart(true, (byte) 0xC0);
                    continue;
                }
                int want = (int) Math.min(max - n, partRemaining);
                int r = source.read(buf, n, want);
                if (r < 0) {
                    if (partRemaining == Long.MAX_VALUE) {
                        partRemaining = 0;
                        break;
                    }
                    throw new DecodeException(132, "The packet is truncated.");
                }
                n += r;
                partRemaining -= r;
                dynamicLength += r;
            }
            return n;
        } catch (IOException e) {
            throw new DecodeException(e, 132, "Reading the packet failed.");
        }
    }

    /** Reads up to len bytes of the packet's data; -1 at its end. */
    public int readData(byte[] b, int off, int len) {
        if (chunkPos >= chunkLength) {
            fillBuffer();
            if (chunkLength == 0)
                return -1;
        }
        int n = Math.min(len, chunkLength - chunkPos);
        System.arraycopy(chunk, chunkPos, b, off, n);
        chunkPos += n;
        return n;
    }

    /** Writes the header and leading fields to out; the data follows with writeData. */
    public void beginWrite(OutputStream out) throws DecodeException {
        sink = out;
        writing = true;
        pendingOut = new ByteArrayOutputStream();
        chunkLength = 0;
        try {
            out.write(0xC0 | kind);
        } catch (IOException e) {
            throw new DecodeException(e, 133, "Writing the packet failed.");
        }
        BufferList lead = new BufferList();
        writeTo(lead);
        byte[] b = lead.getBytes();
        writeBuffer(b, b.length);
    }

    public void writeData(byte[] b, int off, int len) {
        while (len > 0) {
            int n = Math.min(len, chunk.length - chunkLength);
            System.arraycopy(b, off, chunk, chunkLength, n);
            chunkLength += n;
            off += n;
            len -= n;
            if (chunkLength == chunk.length)
                flushBuffer();
        }
    }

    /** Ends a streamed packet: the last data, the end of the encoder and the last body length. */
    public void endWrite() throws DecodeException {
        flushBuffer();
        finishOutput();
        try {
            byte[] rest = pendingOut.toByteArray();
            writeLength(sink, rest.length);
            sink.write(rest);
            sink.flush();
        } catch (IOException e) {
            throw new DecodeException(e, 133, "Writing the packet failed.");
        }
        writing = false;
        sink = null;
    }

    /** Passes n body bytes on: they go out in partial body lengths of 2^k bytes. */
    public void writeBuffer(byte[] b, int n) throws DecodeException {
        if (!writing)
            throw new DecodeException(106, ErrorMessages2.getMessage(106));
        pendingOut.write(b, 0, n);
        try {
            while (pendingOut.size() >= 1024) {
                int power = 31 - Integer.numberOfLeadingZeros(Math.min(pendingOut.size(), 1 << 30));
                byte[] all = pendingOut.toByteArray();
                sink.write(0xE0 | power);
                sink.write(all, 0, 1 << power);
                pendingOut.reset();
                pendingOut.write(all, 1 << power, all.length - (1 << power));
            }
        } catch (IOException e) {
            throw new DecodeException(e, 133, "Writing the packet failed.");
        }
    }

    // Headers

    private static int readHeaderTag(byte[] b, int[] pos) throws DecodeException {
        int first = b[pos[0]++] & 0xFF;
        if ((first & 0x80) == 0)
            throw new DecodeException(132, "Not an OpenPGP packet header.");
        return (first & 0x40) != 0 ? first & 0x3F : (first >> 2) & 0x0F;
    }

    // {length, partial} of the body length at pos
    private static long[] readLength(byte[] b, int[] pos, boolean newFormat, byte first) throws DecodeException {
        try {
            if (!newFormat) {
                int lt = first & 3;
                if (lt == 3)
                    return new long[] { b.length - pos[0], 0 };
                int n = lt == 0 ? 1 : lt == 1 ? 2 : 4;
                long v = 0;
                for (int i = 0; i < n; i++)
                    v = (v << 8) | (b[pos[0]++] & 0xFF);
                return new long[] { v, 0 };
            }
            int c = b[pos[0]++] & 0xFF;
            if (c < 192)
                return new long[] { c, 0 };
            if (c < 224)
                return new long[] { ((c - 192) << 8) + (b[pos[0]++] & 0xFF) + 192, 0 };
            if (c == 255) {
                long v = 0;
                for (int i = 0; i < 4; i++)
                    v = (v << 8) | (b[pos[0]++] & 0xFF);
                return new long[] { v, 0 };
            }
            return new long[] { 1L << (c & 0x1F), 1 };
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new DecodeException(132, "The packet header is truncated.");
        }
    }

    /** Writes a new-format body length. */
    static void writeLength(OutputStream out, int len) throws DecodeException {
        try {
            if (len < 192) {
                out.write(len);
            } else if (len < 8384) {
                out.write(((len - 192) >> 8) + 192);
                out.write((len - 192) & 0xFF);
            } else {
                out.write(255);
                out.write(len >>> 24);
                out.write(len >>> 16);
                out.write(len >>> 8);
                out.write(len);
            }
        } catch (IOException e) {
            throw new DecodeException(e, 133, "Writing the packet failed.");
        }
    }

    @Override
    public String toString() {
        description.clear();
        description.append("Packet: tag ");
        description.append(kind);
        return description.get();
    }
}
