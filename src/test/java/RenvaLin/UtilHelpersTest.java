package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The third group of utilities: rate limiting, URL encoding, the XML writer pipe, caches, records, locks and tasks. */
class UtilHelpersTest {
    @Test
    void rateLimiterBlocksAKeySeenFiveTimesBeyondItsWindow() throws Exception {
        RateLimiter limiter = new RateLimiter();
        for (int i = 0; i < 4; i++)
            assertFalse(limiter.isBlocked("10.0.0.1"));
        assertTrue(limiter.isBlocked("10.0.0.1"));
        assertFalse(limiter.isBlocked("10.0.0.2"));
        Field start = RateLimiter.class.getDeclaredField("windowStart");
        start.setAccessible(true);
        start.setLong(limiter, 0); // the 3-minute window is over: counts start again, the 10-minute block stays
        assertTrue(limiter.isBlocked("10.0.0.1"));
        assertFalse(limiter.isBlocked("10.0.0.2"));

        CountMinSketch sketch = new CountMinSketch(1e-7, 0.0005);
        for (int i = 0; i < 20000; i++)
            sketch.record("k" + (i % 5000));
        for (int i = 0; i < 5000; i += 7)
            assertTrue(sketch.getCount("k" + i) >= 4 && sketch.getCount("k" + i) <= 4 + 10);
        assertThrows(IllegalArgumentException.class, () -> new CountMinSketch(0, 0.5));
    }

    @Test
    void urlEncoderFollowsTheJdkWithItsOwnRules() throws Exception {
        for (String s : new String[] { "Shared Documents/Q1 (2024).xlsx", "naïve+€&x=1", "a~b!c'd" })
            assertEquals(URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", " "), UrlEncoder.encodeUrl(s));
        assertEquals("a b%2ac%2E", UrlEncoder.encodeUrl("a b*c."));
        assertEquals("trail%20", UrlEncoder.encodeUrl("trail ")); // a trailing space stays encoded
        List<String> errors = new ArrayList<String>();
        UrlBuilder builder = new UrlBuilder((code, message) -> errors.add(code + " " + message), null);
        assertThrows(DecodeException.class, () -> builder.setMode(1));
        assertEquals(1, errors.size());
        builder.setValue("a b".getBytes(StandardCharsets.UTF_8));
        builder.setSpacing(0);
        assertEquals("a+b", new String(builder.getResult(), StandardCharsets.US_ASCII));
    }

    static final String DOC = "<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY e \"x\">]>\n<r xmlns=\"urn:a\" xmlns:b=\"urn:b\">"
            + "<!-- note --><b:item id='1' t=\"a>b\"/> text &amp; &e; <![CDATA[<raw>]]><?pi data?></r>";

    @Test
    void xmlWriterCopiesParsedXmlToItsOutputs() throws Exception {
        List<String> events = new ArrayList<String>();
        StringBuilder out = new StringBuilder();
        XmlWriter2 writer = new XmlWriter2(null, null) {
            @Override
            protected void handleEvent(int type, String data, String ns, String tag, String name) {
                events.add(type + ":" + ns + (type == 1 || type == 2 ? "|" + tag + "|" + name : ""));
                super.handleEvent(type, data, ns, tag, name);
            }
        };
        writer.setListener(new XmlWriteListener() {
            public void onOutput(int depth, String data) {
                out.append(data);
            }

            public void onComplete(int depth) {
                out.append("#");
            }
        });
        for (int i = 0; i < DOC.length(); i += 7) // in chunks that cut through the markup
            writer.writeText(DOC.substring(i, Math.min(DOC.length(), i + 7)), false);
        writer.writeText("", true);
        assertEquals(DOC.substring(DOC.indexOf('\n')) + "#", out.toString()); // all but the declaration and doctype
        assertTrue(events.containsAll(Arrays.asList("1:urn:a|r|r", "1:urn:b|b:item|item", "2:urn:b|b:item|item", "3:amp",
                "0: note ", "4:<raw>", "6:pi", "2:urn:a|r|r")), events.toString());

        StringWriter sink = new StringWriter();
        XmlWriter2 piped = new XmlWriter2(new XmlSettings(new StringReader(DOC), sink), null);
        piped.setReportComments(false);
        piped.processNext();
        assertEquals(DOC.substring(DOC.indexOf('\n')).replace("<!-- note -->", ""), sink.toString());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XmlWriter2 streamed = new XmlWriter2(null, null);
        streamed.outputStream = bytes;
        streamed.addInputString("\uFEFF<a>x</a>");
        streamed.processNext();
        assertEquals("<a>x</a>", bytes.toString(StandardCharsets.UTF_8)); // without the byte order mark
        for (String bad : new String[] { "<a></b>", "<a>", "<a x=1/>", "<a>& b</a>", "</a>" }) {
            CompressionException e = assertThrows(CompressionException.class, () -> new XmlWriter2(null, null).writeText(bad, true));
            assertEquals(204, e.getCode(), bad);
        }
    }

    @Test
    void cachesRowsAndRecordsKeepTheirRules() throws Exception {
        ResultCache cache = new ResultCache();
        Object[] row = { 1, "a" };
        cache.put(7, row);
        row[1] = "changed";
        cache.put(8, null);
        assertEquals("a", cache.get(7).getValue()[1]);
        cache.get(7).getValue()[0] = 99;
        assertEquals(1, cache.get(7).getValue()[0]);
        assertFalse(cache.contains(8));

        RowDataBuffer buffer = new RowDataBuffer();
        for (String[] f : new String[][] { { "firstBuffer", "01" }, { "thirdBuffer", "03" }, { "fourthBuffer", "04" } }) {
            Field field = RowDataBuffer.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            ((ByteBuffer2) field.get(buffer)).append(new byte[] { (byte) Integer.parseInt(f[1], 16) });
        }
        assertArrayEquals(new byte[] { 3 }, buffer.getThirdBuffer());
        RowRecord full = new RowRecord();
        RowRecord partial = new RowRecord();
        buffer.copyTo(full);
        buffer.copyFields(partial, false);
        assertEquals("01/-/03/04/-/-/-/-", full.getKey());
        assertEquals("01/-/-/-/-/-/-/-", partial.getKey());
        buffer.reset();
        assertTrue(buffer.isEmpty());

        Record record = new Record();
        record.timeline.add(10);
        record.timeline.add(20);
        record.timeline.add(30);
        record.indexes.add(new ListItem2(5, 2));
        record.columns.add(new ColumnList2.Column(3, 116459265L));
        record.columns.add(new ColumnList2.Column(4, 1));
        assertEquals(20, record.lastOffset());
        assertEquals(0, record.indexOfId(5));
        assertEquals(7, record.totalLength());
        assertTrue(record.hasSpecialTag());

        RowCounter counter = new RowCounter();
        for (int i = 0; i < 3; i++)
            counter.visit(i, "c", 4, "t", "c", null, null, 0, 0, 0);
        assertEquals(3, counter.getCount());
    }

    @Test
    void locksTasksSessionsAndSmallTypes() throws Exception {
        LockProvider perTable = new LockProvider();
        assertSame(perTable.lockForRead("c", "s", "T", null), perTable.lockForRead("C", "S", "t", null));
        assertNotSame(perTable.lockForRead("c", "s", "t", null), perTable.lockForWrite("c", "s", "t", null));
        assertNotSame(perTable.lockForRead("c", "s", "t", null), perTable.lockForRead("c", "s", "u", null));
        SharedLockProvider shared = new SharedLockProvider();
        assertSame(shared.lockForWrite("a", null, null, null), shared.lockForWrite("b", "c", "d", "e"));
        assertNotSame(shared.lockForRead("a", null, null, null), shared.lockForWrite("a", null, null, null));

        CountDownLatch fired = new CountDownLatch(1);
        Timer timer = new Timer(true);
        timer.schedule(new TimeoutTask(fired::countDown), 10);
        assertTrue(fired.await(5, TimeUnit.SECONDS));
        timer.cancel();

        Connection2 context = new Connection2();
        SessionInitializer init = new SessionInitializer();
        init.setup(context);
        init.initialize();
        assertEquals(context.getId(), SessionState.of(context).getKey());
        assertThrows(ConfigException.class, () -> new SessionInitializer().setup(null));

        StringWriterBuffer text = new StringWriterBuffer();
        text.acceptVisitor(new SheetSource3() {
            TextSink sink;

            public void setSink(TextSink sink) {
                this.sink = sink;
            }

            public void process() {
                sink.write("ab");
                sink.write("c");
            }
        });
        assertEquals("abc", text.getText());

        List<SortEntry> entries = new ArrayList<SortEntry>(Arrays.asList(new SortEntry(3, "c"), new SortEntry(1, "a")));
        SortEntryComparator byKey = (x, y) -> ((Integer) x.getKey()).compareTo((Integer) y.getKey());
        entries.sort(byKey);
        assertEquals("a", entries.get(0).getValue());
        assertEquals(new TypedPair3("k", 1), new TypedPair2("k", 1));
    }
}
