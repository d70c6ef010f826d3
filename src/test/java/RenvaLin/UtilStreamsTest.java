package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.Vector;

import org.junit.jupiter.api.Test;

public class UtilStreamsTest {

    @Test
    void bufferedOutputIsPassedOnInChunksAndEndsWithAnEmptyOne() throws Exception {
        Vector<Integer> chunks = new Vector<Integer>();
        StringBuilder seen = new StringBuilder();
        BufferedOutputWriter out = new BufferedOutputWriter(chunk -> {
            chunks.add(chunk.length());
            seen.append(new String(chunk.getBytes(), "ISO-8859-1"));
        });
        byte[] block = new byte[100000];
        for (int i = 0; i < block.length; i++) block[i] = (byte) ('a' + i % 26);
        out.write(block, 0, block.length);
        assertTrue(chunks.isEmpty());
        out.write(block, 0, block.length);
        assertEquals(1, chunks.size());
        assertEquals(200000, chunks.get(0));
        out.write('z');
        out.write(block, 10, 5);
        out.close();
        assertEquals(java.util.List.of(200000, 6, 0), chunks);
        assertTrue(seen.toString().endsWith("zklmno"));

        BufferedOutput mem = new BufferedOutput();
        mem.write(block, 0, 3);
        mem.write('!');
        assertArrayEquals("abc!".getBytes(), mem.toByteArray());
        mem.close();
        assertThrows(java.io.IOException.class, () -> mem.write(1));
    }

    // Intel HEX records from the format's description; the checksums were worked out by hand
    @Test
    void engineWrapperTranslatesIntelHexAndForwardsItsEvents() {
        Vector<String> events = new Vector<String>();
        ByteSink2 sink = new ByteSink2() {
            public void onMessage(int level, String message) { events.add(level + ":" + message); }
            public void onData(long address, int count, int bitsAtEnd, boolean[] bits) {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < 8; i++) b.append(bits[i] ? '1' : '0');
                events.add(String.format("data %X %d %d %s", address, count, bitsAtEnd, b));
            }
            public void onText(String text) { events.add("text " + text); }
        };
        String hex = "; firmware\n:020000040800F2\n:10010000214601360121470136007EFE09D2190140\n"
                + ":0400000508000000EF\n:00000001FF\n";
        String data = new EngineWrapper(sink).translate(hex);
        assertEquals("214601360121470136007EFE09D21901", data);
        assertEquals(java.util.List.of("text ; firmware", "data 8000100 16 8 00100001"), events);

        EngineException e = assertThrows(EngineException.class,
                () -> new EngineWrapper(sink).translate(":10010000214601360121470136007EFE09D2190141"));
        assertEquals(2, e.getCode());
        assertTrue(e.getMessage().contains("checksum"));
        assertThrows(EngineException.class, () -> new EngineWrapper(null).translate(":0100"));
        assertThrows(EngineException.class, () -> new EngineWrapper(null).translate(":00000001FF\n:00000001FF"));
    }

    @Test
    void delimitedReadersSplitAfterEachGreaterThan() {
        byte[] text = "<a x=\"1\"><b/>tail".getBytes();
        DelimiterScanner scanner = new DelimiterScanner(text);
        DelimitedReader reader = new DelimitedReader(text);
        Vector<String> tokens = new Vector<String>();
        while (scanner.advance()) {
            assertTrue(reader.advance());
            assertEquals(scanner.currentToken(), reader.currentToken());
            tokens.add(scanner.currentToken());
        }
        assertEquals(java.util.List.of("<a x=\"1\">", "<b/>"), tokens);
        assertEquals("tail", scanner.currentToken());
        assertArrayEquals("tail".getBytes(), scanner.currentBytes());
        assertNull(new DelimiterScanner("<a>".getBytes()).currentBytes());
    }

    @Test
    void customDataParserHandsEachRowToItsHandler() throws Exception {
        Vector<String> cols = new Vector<String>(java.util.List.of("Id", "Name"));
        Vector<String> rows = new Vector<String>();
        CustomDataParser[] parser = new CustomDataParser[1];
        parser[0] = new CustomDataParser("Accounts", "CUSTOM://accounts", cols,
                (line, table) -> rows.add(line + " " + table + " " + parser[0].getValue("name") + " " + parser[0].getValue(0)));
        parser[0].parse(new StringReader("1\tAda\n\n2\tGrace\n"));
        assertEquals(java.util.List.of("1 Accounts Ada 1", "2 Accounts Grace 2"), rows);
        assertNull(parser[0].getValue("Name"));
    }

    static class Sink extends RecordSink2 {
        final Vector<String> calls = new Vector<String>();
        public void runForAll(int op, int first, int count, int flags) { calls.add("all " + op + first + count + flags); }
        public void emitRecord(int t, String n, int len, byte[] d, boolean last, boolean urgent) { calls.add("emit " + n + len + last); }
        public void evaluateFilters(String n, int first, int count) { calls.add("filter " + n + first + count); }
        public void clearContents(String n, int flags) { calls.add("clear " + n + flags); }
        public void addEntry(int t, String n, int len, byte[] d, boolean last, boolean urgent) { calls.add("add " + n + len + urgent); }
    }

    @Test
    void deferredCallRunsTheQueuedOperationOnAnotherThread() throws Exception {
        Sink sink = new Sink();
        DeferredCall call = new DeferredCall(sink);
        String[] expected = { "all 2341", "emit r3true", "filter f12", "clear c7", "add e5true" };
        for (int op = 0; op < expected.length; op++) {
            switch (op) {
                case 0: call.prepareOperation(2, 3, 4, 1); break;
                case 1: call.enqueueTask(1, "r", 3, new byte[3], true, false); break;
                case 2: call.scheduleBatch("f", 1, 2); break;
                case 3: call.executeTask("c", 7); break;
                default: call.queueEntry(1, "e", 5, new byte[5], false, true); break;
            }
            assertFalse(call.isCompleted());
            synchronized (sink.monitor) {
                new Thread(call::op).start();
                while (!call.isCompleted()) sink.monitor.wait(5000);
            }
            assertEquals(expected[op], sink.calls.get(op));
        }
    }
}
