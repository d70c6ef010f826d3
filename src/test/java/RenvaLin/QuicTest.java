package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** QUIC frames, packets and transport parameters (RFC 9000) and packet protection (RFC 9001 appendix A). */
class QuicTest {
    static final HexFormat HEX = HexFormat.of();
    static final byte[] ODCID = HEX.parseHex("8394c8f03e515708");

    static String encode(QuicFrame f) {
        FrameBuffer b = new FrameBuffer();
        f.writeTo(b);
        return HEX.formatHex(b.toByteArray());
    }

    @Test
    void variableLengthIntegersFollowAppendixA1() {
        String[] enc = { "c2197c5eff14e88c", "9d7f3e7d", "7bbd", "25" };
        long[] val = { 151288809941952652L, 494878333L, 15293L, 37L };
        for (int i = 0; i < enc.length; i++) {
            assertEquals(val[i], new FrameBuffer(HEX.parseHex(enc[i])).readVarInt());
            FrameBuffer b = new FrameBuffer();
            b.writeVarInt(val[i]);
            assertEquals(enc[i], HEX.formatHex(b.toByteArray()));
        }
        assertEquals(37, new FrameBuffer(HEX.parseHex("4025")).readVarInt());
        assertThrows(CompressionException.class, () -> new FrameBuffer(HEX.parseHex("7b")).readVarInt());
    }

    @Test
    void framesEncodeToTheirLayoutsAndParseBack() {
        CryptoFrame crypto = new CryptoFrame(5, HEX.parseHex("0102"));
        NewTokenFrame token = new NewTokenFrame();
        token.token = HEX.parseHex("aabbcc");
        NewConnectionIdFrame cid = new NewConnectionIdFrame();
        cid.sequenceNumber = 1;
        cid.connectionId = HEX.parseHex("0102030405060708");
        cid.statelessResetToken = new byte[16];
        PathResponseFrame response = new PathResponseFrame();
        response.data = HEX.parseHex("0001020304050607");
        Vector ranges = new Vector();
        ranges.add(new long[] { 8, 10 });
        ranges.add(new long[] { 2, 4 });
        AckFrame ack = new AckFrame(ranges, 7);

        assertEquals("06050201" + "02", encode(crypto));
        assertEquals("0703aabbcc", encode(token));
        assertEquals("18010008" + "0102030405060708" + "00".repeat(16), encode(cid));
        assertEquals("14" + "4400", encode(new DataBlockedFrame(1024)));
        assertEquals("1b0001020304050607", encode(response));
        // largest 10, delay 7, one more range, first range 2, gap 8-4-2=2, length 2
        assertEquals("020a0701020202", encode(ack));

        Vector frames = QuicFrame.parse(HEX.parseHex(encode(crypto) + encode(token) + encode(cid) + "144400"
                + encode(response) + encode(ack) + "0000"));
        assertEquals(7, frames.size());
        assertEquals("0102", HEX.formatHex(((CryptoFrame) frames.get(0)).data));
        assertEquals("aabbcc", HEX.formatHex(((NewTokenFrame) frames.get(1)).token));
        assertEquals("0102030405060708", HEX.formatHex(((NewConnectionIdFrame) frames.get(2)).connectionId));
        assertEquals(1024, ((DataBlockedFrame) frames.get(3)).maximumData);
        assertEquals("0001020304050607", HEX.formatHex(((PathResponseFrame) frames.get(4)).data));
        AckFrame back = (AckFrame) frames.get(5);
        assertTrue(back.acknowledges(9) && back.acknowledges(2) && !back.acknowledges(5) && !back.acknowledges(11));
        assertEquals(2, ((PaddingFrame) frames.get(6)).length);
        // an ACK range below packet number 0 is a FRAME_ENCODING_ERROR
        assertThrows(CompressionException.class, () -> QuicFrame.parse(HEX.parseHex("02020000" + "05")));
    }

    @Test
    void initialKeysAndServerInitialMatchRfc9001AppendixA() {
        MessageCodec client = MessageCodec.initial(ODCID, true);
        assertEquals("1f369613dd76d5467730efcbe3b1a22d", HEX.formatHex(client.getKey()));
        assertEquals("fa044b2f42a3fd3b46fb255c", HEX.formatHex(client.getIv()));
        assertEquals("9f50449e04a0e810283a1e9933adedd2", HEX.formatHex(client.getHeaderKey()));
        assertEquals("437b9aec36", HEX.formatHex(client.headerMask(HEX.parseHex("d1b1c98dd7689fb8ec11d242b123dc9b"))));
        MessageCodec server = MessageCodec.initial(ODCID, false);
        assertEquals("cf3a5331653c364c88f0f379b6067e37", HEX.formatHex(server.getKey()));

        // A.3: the server's Initial packet, ACK and CRYPTO(ServerHello), packet number 1
        String payload = "02000000000600405a020000560303eefce7f7b37ba1d1632e96677825ddf73988cfc79825df566dc5430b9a045a"
                + "1200130100002e00330024001d00209d3c940d89690b84d08a60993c144eca684d1081287c834d5311bcf32bb9da1a002b00020304";
        String packet = "cf000000010008f067a5502a4262b5004075c0d95a482cd0991cd25b0aac406a5816b6394100f37a1c69797554780bb38c"
                + "c5a99f5ede4cf73c3ec2493a1839b3dbcba3f6ea46c5b7684df3548e7ddeb9c3bf9c73cc3f3bded74b562bfb19fb84022f8ef4c"
                + "dd93795d77d06edbb7aaf2f58891850abbdca3d20398c276456cbc42158407dd074ee";
        ExtendedSecureMessage p = new ExtendedSecureMessage(ExtendedSecureMessage.TYPE_INITIAL);
        p.setSrcId(HEX.parseHex("f067a5502a4262b5"));
        p.setPacketNumber(1);
        p.getFrames().addAll(QuicFrame.parse(HEX.parseHex(payload)));
        FrameBuffer out = new FrameBuffer();
        p.writeTo(out, server);
        assertEquals(packet, HEX.formatHex(out.toByteArray()));

        ExtendedSecureMessage in = new ExtendedSecureMessage(ExtendedSecureMessage.TYPE_INITIAL);
        in.readFrom(new FrameBuffer(HEX.parseHex(packet)), MessageCodec.initial(ODCID, false));
        assertEquals(1, in.getPacketNumber());
        assertTrue(in.hasAckFrame() && in.hasDataFrames());
        assertEquals(90, ((CryptoFrame) in.getFrames().get(1)).data.length);
        // a changed byte fails authentication
        byte[] bad = HEX.parseHex(packet);
        bad[bad.length - 1] ^= 1;
        assertThrows(CompressionException.class, () -> new ExtendedSecureMessage(0).readFrom(new FrameBuffer(bad), MessageCodec.initial(ODCID, false)));
    }

    @Test
    void retryAndVersionNegotiationPackets() {
        // A.4: Retry with token "token" and its integrity tag
        RetryRecord retry = new RetryRecord();
        retry.readFrom(new FrameBuffer(HEX.parseHex("ff000000010008f067a5502a4262b5746f6b656e04a265ba2eff4d829058fb3f0f2496ba")), null);
        assertEquals("token", new String(retry.getToken()));
        assertEquals("f067a5502a4262b5", HEX.formatHex(retry.getSrcId()));
        assertTrue(QuicUtil.verifyRetry(retry, ODCID));
        assertFalse(QuicUtil.verifyRetry(retry, HEX.parseHex("8394c8f03e515709")));

        VersionNegotiation vn = new VersionNegotiation();
        vn.flags = 0x80;
        vn.setDestId(HEX.parseHex("0102"));
        vn.setSrcId(HEX.parseHex("03"));
        vn.setSupportedVersions(new long[] { 1, 0xff00001dL });
        FrameBuffer b = new FrameBuffer();
        vn.writeTo(b, null);
        assertEquals("80" + "00000000" + "020102" + "0103" + "00000001" + "ff00001d", HEX.formatHex(b.toByteArray()));
        VersionNegotiation back = new VersionNegotiation();
        back.readFrom(new FrameBuffer(b.toByteArray()), null);
        assertArrayEquals(new long[] { 1, 0xff00001dL }, back.getSupportedVersions());
    }

    @Test
    void transportParametersRoundTrip() {
        TransportParameters tp = new TransportParameters();
        tp.maxIdleTimeout = 10000;
        tp.initialMaxData = 1 << 20;
        tp.disableActiveMigration = true;
        tp.statelessResetToken = new byte[16];
        tp.originalConnectionId = ODCID;
        tp.initialSourceConnectionId = HEX.parseHex("0a0b");
        tp.retrySourceConnectionId = HEX.parseHex("0c");
        TransportParameters back = new TransportParameters();
        back.decode(tp.encode());
        assertEquals(tp.toString(), back.toString());
        // an absent parameter takes its default; a length that overruns the data is an error
        TransportParameters empty = new TransportParameters();
        empty.decode(new byte[0]);
        assertEquals(25, empty.maxAckDelay);
        assertEquals(65527, empty.maxUdpPayloadSize);
        assertThrows(CompressionException.class, () -> new TransportParameters().decode(HEX.parseHex("0105")));
        assertThrows(CompressionException.class, () -> new TransportParameters().decode(HEX.parseHex("0c0100")));
    }
}
