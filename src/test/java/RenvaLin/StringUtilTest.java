package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class StringUtilTest {

    @Test
    public void splitFlags() {
        // removeEmpty drops empty tokens, trim trims them
        assertArrayEquals(new String[] { "a", "b" }, StringUtil.split(" a, ,b ,", true, ",", true));
        assertArrayEquals(new String[] { " a", " ", "b ", "" }, StringUtil.split(" a, ,b ,", false, ","));
        // quoted: separators inside double quotes are kept, quotes removed
        assertArrayEquals(new String[] { "x=1,2", "y=3" }, StringUtil.split("\"x=1,2\", y=3", true, ',', true, true));
        assertArrayEquals(new String[] { "k", "v=w" }, StringUtil.splitOnce("k=v=w", "="));
        assertEquals(0, StringUtil.split(null, ",").length);
        Vector<String> names = new Vector<String>(), values = new Vector<String>();
        StringUtil.parseQuery("a=1&b=x%20y&c", names, values);
        assertEquals("[a, b, c]", names.toString());
        assertEquals("[1, x y, ]", values.toString());
    }

    @Test
    public void formatAndEscape() {
        assertEquals("The {2} of a and b", StringUtil.format("The {2} of {0} and {1}", new String[] { "a", "b" }));
        assertEquals("it's x", StringUtil.format("it's {0}", "x"));
        assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;&apos;", StringUtil.escapeXml("<a href=\"x\">&'"));
        assertEquals("a\\%b\\_", StringUtil.escape("a%b_", new char[] { '%', '_' }, '\\'));
        assertEquals("<a&\r", StringUtil.unescape("&lt;a&amp;_x000D_"));
        assertEquals("line1\nline2 \"&", StringUtil.unescape("line1\\nline2 \\\"&amp;", true));
        assertEquals("a%20b*", StringUtil.urlEncode("a b*", false).replace("+", "%20"));
        assertEquals("a%20b%2A~", StringUtil.urlEncode("a b*~", true));
        assertEquals("100%", StringUtil.urlDecode("100%"));
    }

    @Test
    public void parseNumbersAndBooleans() {
        assertTrue(StringUtil.toBoolean(" YES ", false));
        assertFalse(StringUtil.toBoolean("0", true));
        assertTrue(StringUtil.toBoolean("maybe", true));
        assertEquals(-1, StringUtil.toInt("12a", -1));
        assertEquals(12, StringUtil.toInt(" 12 ", -1));
        assertEquals(2.5, StringUtil.toDouble("2,5", 0, java.util.Locale.GERMANY));
        assertEquals(4.0, StringUtil.toDouble("x", 4.0));
        assertEquals(0xFF00FFL, StringUtil.parseHex("#FF00FF"));
        assertEquals("4", StringUtil.formatNumber(4.0));
        assertEquals("0.1", StringUtil.formatNumber(0.1));
        assertEquals("7", StringUtil.convert("1 + 2 * 3"));
        assertEquals("abc", StringUtil.convert("abc"));
    }

    @Test
    public void compareAndMatch() {
        assertTrue(StringUtil.equalsIgnoreCase("Sum", "SUM"));
        assertTrue(StringUtil.equalsIgnoreCase(null, null));
        assertFalse(StringUtil.equalsIgnoreCase("a", null));
        assertTrue(StringUtil.isEmpty(""));
        assertFalse(StringUtil.isEmpty(" "));
        assertTrue(StringUtil.isBlank(" \t"));
        assertTrue(StringUtil.contains("HTTP protocol error. 429", "http PROTOCOL", true));
        assertFalse(StringUtil.contains(new String[] { "Root" }, "root", false));
        assertTrue(StringUtil.contains(new String[] { "Root" }, "root", true));
        assertTrue(StringUtil.containsAny(new String[] { "files.read" }, "openid files.read", true));
        assertTrue(StringUtil.matches("Cust%_id", "customer_ID"));
        assertFalse(StringUtil.matches("a\\%", "ab"));
        assertTrue(StringUtil.matches("[ab]x", "Bx"));
        assertTrue(StringUtil.matchesPattern("Book.XLSM", "*.xls<x-m>"));
        assertFalse(StringUtil.matchesPattern("Book.xls", "*.xls<x-m>"));
        assertEquals("monday", StringUtil.normalize("Monday"));
        assertEquals("Monday", StringUtil.dayName(0));
    }

    @Test
    public void pathsAndUrls(@TempDir Path dir) throws Exception {
        Files.createFile(dir.resolve("a.xlsx"));
        Files.createFile(dir.resolve("b.csv"));
        Files.createDirectory(dir.resolve("sub"));
        String[] files = StringUtil.listFilesMatching(dir.toString(), "*.xls<x-m>");
        assertEquals(1, files.length);
        assertTrue(files[0].endsWith("a.xlsx"));
        assertEquals(1, StringUtil.listSubdirectories(dir.toString(), "*").length);
        assertThrows(java.io.IOException.class, () -> StringUtil.listFilesMatching(dir.resolve("none").toString(), "*"));
        assertEquals(".xlsx", StringUtil.getExtension("/x/y/book.xlsx"));
        assertEquals("book.xlsx", StringUtil.getFileName("C:\\x\\book.xlsx"));
        assertEquals("c:/sp", StringUtil.normalizePath("c:/sp/*.*"));
        assertEquals(new File("/tmp/a b.xlsx").getPath(), StringUtil.toLocalPath("file:///tmp/a%20b.xlsx"));
        assertTrue(StringUtil.isUrl("URI=https://host/book.xlsx;Header=true"));
        assertFalse(StringUtil.isUrl("URI=file:///tmp/book.xlsx"));
        assertEquals("mydb", StringUtil.extractDatabase("Server=x;Database=mydb"));
        assertEquals("contoso.sharepoint.com", StringUtil.extractHost("https://u@contoso.sharepoint.com:443/sites/a", false));
        assertThrows(ProviderException.class, () -> StringUtil.checkUrl("not a url"));
    }

    @Test
    public void exceptions() {
        Exception inner = new IllegalStateException("disk full");
        Exception outer = new RuntimeException(null, inner);
        assertEquals("disk full", StringUtil.getMessage(outer));
        assertSame(inner, StringUtil.findCause(outer, IllegalStateException.class));
        assertFalse(StringUtil.isCausedBy(outer, java.io.IOException.class));
        assertEquals("time", StringUtil.nameOf(new TimeFunction2()));
        assertEquals("Col_1", NameMapper.mapName("Col 1"));
        assertEquals("_1st", NameMapper.mapName("1st"));
        assertEquals("Col1", NameMapper.create("aws", null).map("Col-1"));
    }

    static class TimeFunction2 {
    }
}
