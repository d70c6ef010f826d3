package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** QPACK (RFC 9204) with the HPACK Huffman code (RFC 7541) and HTTP/3 frames (RFC 9114). */
class Http3QpackTest {
    static final HexFormat HEX = HexFormat.of();
    static final TraceLogger NO_LOG = (level, message, type) -> { };

    static Vector fields(String... nv) {
        Vector v = new Vector();
        for (String s : nv)
            v.add(s);
        return v;
    }

    @Test
    void huffmanStringsFollowRfc7541AppendixC4() {
        assertEquals("f1e3c2e5f23a6ba0ab90f4ff", HEX.formatHex(HuffmanCodec.encode("www.example.com")));
        assertEquals("a8eb10649cbf", HEX.formatHex(HuffmanCodec.encode("no-cache")));
        assertEquals("25a849e95ba97d7f", HEX.formatHex(HuffmanCodec.encode("custom-key")));
        assertEquals("custom-value", HuffmanCodec.decode(HEX.parseHex("25a849e95bb8e8b4bf")));
        assertEquals("Grüße ~\u00ff", HuffmanCodec.decode(HuffmanCodec.encode("Grüße ~\u00ff")));
        // padding must be the ones of EOS, and shorter than a byte
        assertThrows(CompressionException.class, () -> HuffmanCodec.decode(HEX.parseHex("f1e3c2e5f23a6ba0ab90f4fe")));
        assertThrows(CompressionException.class, () -> HuffmanCodec.decode(HEX.parseHex("f1e3c2e5f23a6ba0ab90f4ffff")));
    }

    @Test
    void fieldSectionsEncodeAndDecode() {
        QpackCodec encoder = new QpackCodec(NO_LOG);
        FrameBuffer instructions = new FrameBuffer(), block = new FrameBuffer();
        // B.1: a static name reference with a literal value
        encoder.encodeHeaders(fields(":path", "/index.html"), instructions, block);
        assertEquals("0000510b2f696e6465782e68746d6c", HEX.formatHex(block.toByteArray()));
        assertEquals(0, instructions.length());

        QpackCodec decoder = new QpackCodec(NO_LOG);
        Vector out = new Vector();
        FrameBuffer ack = new FrameBuffer();
        block = new FrameBuffer();
        encoder.encodeHeaders(fields(":method", "GET", ":scheme", "https", "x-trace", "abc", "content-type", "text/x"), new FrameBuffer(), block);
        decoder.decodeHeaders(block.toByteArray(), out, 0, ack);
        assertEquals(fields(":method", "GET", ":scheme", "https", "x-trace", "abc", "content-type", "text/x"), out);
        assertEquals(0, ack.length());
    }

    @Test
    void dynamicTableFromTheEncoderStream() {
        // B.2: capacity 220, two inserts by static name reference; the section refers to them post-base
        QpackCodec decoder = new QpackCodec(NO_LOG);
        decoder.setTableLimits(true, 220, 10);
        FrameBuffer encoderStream = new FrameBuffer(HEX.parseHex("3fbd01c00f7777772e6578616d706c652e636f6dc10c2f73616d706c652f70617468"));
        FrameBuffer decoderStream = new FrameBuffer();
        decoder.processEncoderStream(encoderStream, decoderStream);
        assertEquals("02", HEX.formatHex(decoderStream.toByteArray())); // Insert Count Increment 2
        Vector out = new Vector();
        FrameBuffer ack = new FrameBuffer();
        decoder.decodeHeaders(HEX.parseHex("03811011"), out, 4, ack);
        assertEquals(fields(":authority", "www.example.com", ":path", "/sample/path"), out);
        assertEquals("84", HEX.formatHex(ack.toByteArray())); // Section Acknowledgment, stream 4
        // the same entries by relative index from Base 2
        out.clear();
        decoder.decodeHeaders(HEX.parseHex("03008081"), out, 8, new FrameBuffer());
        assertEquals(fields(":path", "/sample/path", ":authority", "www.example.com"), out);
        // an index the table does not hold
        assertThrows(CompressionException.class, () -> decoder.decodeHeaders(HEX.parseHex("030082"), new Vector(), 8, new FrameBuffer()));
        // a capacity above the advertised maximum
        assertThrows(CompressionException.class, () -> decoder.processEncoderStream(new FrameBuffer(HEX.parseHex("3fe101")), new FrameBuffer()));
    }

    @Test
    void http3FramesParse() {
        SettingsFrame settings = new SettingsFrame();
        settings.setQpackMaxTableCapacity(4096);
        settings.setQpackBlockedStreams(16);
        MaxPushIdFrame maxPushId = new MaxPushIdFrame();
        maxPushId.setValue(8);
        DataFrame data = new DataFrame();
        data.setData("hello".getBytes());
        FrameBuffer stream = new FrameBuffer();
        settings.writeTo(stream);
        maxPushId.writeTo(stream);
        data.writeTo(stream);
        assertEquals("0d0108" + "0005" + "68656c6c6f", HEX.formatHex(stream.toByteArray()).substring(HEX.formatHex(stream.toByteArray()).length() - 20));
        // an unknown (reserved) frame type is skipped; a PUSH_PROMISE carries a push ID and a field section
        stream.writeBytes(HEX.parseHex("21" + "02abcd" + "05" + "04" + "03" + "0000d1"));
        stream.writeBytes(HEX.parseHex("0005" + "6865")); // a DATA frame not complete yet
        stream.rewind();
        SettingsFrame s = (SettingsFrame) Http3Frame.parse(stream);
        assertEquals(4096, s.getQpackMaxTableCapacity());
        assertEquals(16, s.getQpackBlockedStreams());
        assertEquals(-1, s.getMaxFieldSectionSize());
        assertEquals(8, ((MaxPushIdFrame) Http3Frame.parse(stream)).getValue());
        assertEquals("hello", new String(((DataFrame) Http3Frame.parse(stream)).getData()));
        PushPromiseFrame push = (PushPromiseFrame) Http3Frame.parse(stream);
        assertTrue(push.toString().contains("PushId(3)"));
        Vector out = new Vector();
        new QpackCodec(NO_LOG).decodeHeaders(push.getEncodedFieldSection(), out, 0, new FrameBuffer());
        assertEquals(fields(":method", "GET"), out);
        assertNull(Http3Frame.parse(stream));
        assertEquals(4, stream.length()); // the incomplete frame waits for its bytes
        // a repeated setting is an error
        assertThrows(CompressionException.class, () -> Http3Frame.parse(new FrameBuffer(HEX.parseHex("04040101" + "0102"))));
    }
}
