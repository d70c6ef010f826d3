package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/** AMQP 1.0 described values: the sasl-init and begin bodies. */
class AmqpValuesTest {

    @Test
    void saslInitEncodesAsADescribedList() {
        SaslInitFrame init = new SaslInitFrame();
        init.writeString("PLAIN");
        init.writeBytes("\0guest\0guest".getBytes());
        init.writeEncoded("localhost");
        assertEquals("005341c02103a305504c41494ea00c006775657374006775657374a1096c6f63616c686f7374",
                HexFormat.of().formatHex(init.encode()));
        // trailing missing fields are left out; a field in between is null
        SaslInitFrame mechanismOnly = new SaslInitFrame();
        mechanismOnly.writeString("ANONYMOUS");
        assertEquals("005341c00c01a309414e4f4e594d4f5553", HexFormat.of().formatHex(mechanismOnly.encode()));
        SaslInitFrame noResponse = new SaslInitFrame();
        noResponse.writeString("A");
        noResponse.writeEncoded("h");
        assertEquals("005341c00803a30141" + "40" + "a10168", HexFormat.of().formatHex(noResponse.encode()));
        assertEquals("00531145", HexFormat.of().formatHex(new BeginFrame().encode()));
    }

    @Test
    void largeValuesTakeTheirWideForms() {
        BaseRecord record = new BaseRecord();
        BaseRecord big = record.encode(new byte[300]);
        assertEquals(0xB0, big.formatCode);
        assertEquals("0000012c", HexFormat.of().formatHex(big.value, 0, 4));
        record.setTag(record.toTag(0x1234L));
        record.setFormatCode(BaseRecord.LIST8);
        record.setField(big, 0);
        byte[] b = record.encode();
        assertEquals("00800000000000001234d0", HexFormat.of().formatHex(b, 0, 11));
        assertEquals(11 + 8 + 1 + 4 + 300, b.length);
    }
}
