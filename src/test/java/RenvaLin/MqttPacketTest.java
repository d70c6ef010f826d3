package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/** MQTT control packets (MQTT 3.1.1 and 5.0): the fixed header, remaining length and PUBLISH. */
class MqttPacketTest {
    private static final HexFormat HEX = HexFormat.of();

    @Test
    void publishEncodesAndParsesFromAStream() {
        MessageRecord publish = new MessageRecord(false, 1, true, "a/b", 10, "hi".getBytes());
        byte[] b = publish.toBytes();
        assertEquals("3309" + "0003612f62" + "000a" + "6869", HEX.formatHex(b)); // QoS 1, retain; topic, packet id, payload
        ByteBuffer2 stream = new ByteBuffer2();
        stream.append(b);
        stream.append(new MqttPacket(12).toBytes());
        MqttPacket first = MqttPacket.parse(stream);
        assertTrue(first instanceof MessageRecord);
        MessageRecord in = (MessageRecord) first;
        assertEquals("a/b", in.getName());
        assertEquals(10, in.getPacketId());
        assertEquals(1, in.getQos());
        assertTrue(in.isRetain());
        assertEquals("hi", new String(in.buildPayload()));
        MqttPacket ping = MqttPacket.parse(stream);
        assertEquals("PINGREQ", MqttPacket.typeName(ping.getPacketType()));
        assertEquals(0, stream.size());
    }

    @Test
    void lengthsPropertiesAndPartialPackets() {
        MessageRecord big = new MessageRecord(false, 0, false, "t", 0, new byte[200]);
        byte[] b = big.toBytes();
        assertEquals("30cb01", HEX.formatHex(b, 0, 3)); // 203 = 0xCB 0x01 as a variable byte integer
        ByteBuffer2 partial = new ByteBuffer2();
        partial.append(java.util.Arrays.copyOf(b, 100));
        assertNull(MqttPacket.parse(partial));
        assertEquals(100, partial.size());

        MessageRecord v5 = new MessageRecord(false, 0, false, "t", 0, "x".getBytes());
        v5.setFlagged(true);
        StringList names = new StringList(), values = new StringList();
        names.add("k");
        values.add("v");
        v5.replaceUserProperties(names, values);
        byte[] p = v5.toBytes();
        assertEquals("300c00017407" + "2600016b000176" + "78", HEX.formatHex(p));
        MessageRecord back = new MessageRecord(p);
        back.setFlagged(true);
        assertEquals("x", new String(back.buildPayload()));
        BitBuffer props = new BitBuffer(p);
        props.seek(5);
        StringList n = new StringList(), v = new StringList();
        Mqtt5Properties.readProperties(props, n, v);
        assertEquals("[UserProperty]", n.toString());
        assertEquals("[k:v]", v.toString());
    }
}
