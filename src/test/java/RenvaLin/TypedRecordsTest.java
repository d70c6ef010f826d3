package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The preset records on AckConfigBase, and framed records (RecordBase) with nested records. */
class TypedRecordsTest {
    @Test
    void presetsBuildAsTheySay() {
        AckConfigBase[] presets = { new DefaultAckConfig(), new DefaultSessionConfig(), new DefaultTypeInfo(), new ErrorRecord(),
                new HexDumpRecord(), new LzmaSettings() };
        int[][] expected = { { 10, 4, 3 }, { 6, 1, 3 }, { 26, 1, 3 }, { 11, 4, 3 }, { 22, 4, 3 }, { 12, 4, 0 } };
        for (int i = 0; i < presets.length; i++) {
            assertEquals(expected[i][0], presets[i].getType());
            assertEquals(expected[i][1], presets[i].getWidth());
            assertEquals(expected[i][2], presets[i].getKind());
            assertFalse(presets[i].isCritical());
        }
        HexDumpRecord dump = new HexDumpRecord();
        dump.setData(new byte[] { 0x0a, (byte) 0xff });
        assertEquals("Type: 22, Kind: 3, Length: 2, 0a, ff", dump.toString());
        assertEquals("16000000020aff", HexFormat.of().formatHex(dump.encode()));
        ErrorRecord errors = new ErrorRecord();
        errors.decode(HexFormat.of().parseHex("0b0000000169"), 0);
        assertEquals("Type: 11, Kind: 3, Length: 1, There is no data to read.", errors.toString());
        DefaultSessionConfig text = new DefaultSessionConfig();
        assertThrows(CompressionException.class, () -> text.setData(new byte[256]));
        assertThrows(CompressionException.class, () -> errors.decode(HexFormat.of().parseHex("0c00000000"), 0));
    }

    @Test
    void nestedRecordsParse() {
        SerializedMessage one = new SerializedMessage();
        one.setValue(42);
        SerializedMessage two = new SerializedMessage();
        two.setValue(-7);
        BitBuffer payload = new BitBuffer();
        payload.write(one.encode());
        payload.write(two.encode());
        RecordBase outer = new RecordBase();
        outer.setRecordType(9);
        BitBuffer body = new BitBuffer();
        body.writeBytes(payload.toByteArray());
        outer.setBody(body.toByteArray());
        RecordBuffer buffer = new RecordBuffer(new RecordFactory());
        buffer.decode(outer.encode());
        Vector records = buffer.getRecords();
        assertEquals(2, records.size());
        assertEquals(42, ((SerializedMessage) records.get(0)).getValue());
        assertEquals(-7, ((SerializedMessage) records.get(1)).getValue());
        assertEquals("0300000000040000002a", HexFormat.of().formatHex(one.encode())); // type, flags, body length, body
        assertThrows(CompressionException.class, () -> RecordParser.parse(new byte[] { 3, 0, 0, 0, 0, 9 }, 0, 6, new RecordFactory()));
    }
}
