package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class UtilSupportTest {

    @Test
    void configurableBaseAnswersItsPropertiesAndKeepsTheFirstPendingError() {
        ConfigurableBase c = new ConfigurableBase(new Object());
        c.setCharsetMode(0);
        assertEquals("UTF-8", c.getProperty("Charset"));
        assertEquals("", c.handleProperty(new OptionSet("encoding=ISO-8859-1")));
        assertEquals("ISO-8859-1", c.getProperty("charset"));
        c.handleProperty(new OptionSet("Charset="));
        c.handleProperty(new OptionSet("CharsetMode=1"));
        assertEquals("Shift_JIS", c.getCharset());
        assertEquals("1", c.getProperty("charsetmode"));
        assertEquals(202, assertThrows(ComponentException.class, () -> c.getProperty("Nope")).getCode());
        assertThrows(ComponentException.class, () -> c.setCharsetMode(7));
        assertThrows(ComponentException.class, () -> new ConfigurableBase(null));
        Component component = new Component();
        component.setCharset("UTF-16");
        assertEquals("UTF-16", component.getProperty("Charset"));

        c.setException(new CompressionException(12, "bad block"));
        c.setException(new IllegalStateException("later"));
        ComponentException e = assertThrows(ComponentException.class, c::throwPending);
        assertEquals(12, e.getCode());
        assertEquals("bad block", e.getMessage());
        c.throwPending();

        SettingsBase.DEFAULTS.set("Header", "true");
        try {
            DefaultSettings s = new DefaultSettings();
            assertEquals("true", s.get("header"));
            s.set("header", "false");
            assertEquals("true", SettingsBase.DEFAULTS.get("HEADER"));
            assertEquals("x", s.get("missing", "x"));
        } finally {
            SettingsBase.DEFAULTS.set("Header", null);
        }
    }

    @Test
    void escapesRoundTripAndPathsAreCheckedOnWindows() {
        String raw = "a\"b\\c\nd\te";
        assertEquals("a\\\"b\\\\c\\nd\\te", EscapeUtils.escape(raw));
        assertEquals(raw, EscapeUtils.unescape(EscapeUtils.escape(raw)));
        assertEquals("x\\qy\\", EscapeUtils.unescape("x\\qy\\"));
        String plain = "plain";
        assertSame(plain, EscapeUtils.escape(plain));

        String os = System.getProperty("os.name");
        try {
            System.setProperty("os.name", "Windows 11");
            assertTrue(EscapeUtils.isValidPath("books/a.xlsx"));
            assertFalse(EscapeUtils.isValidPath("bad\0name"));
            System.setProperty("os.name", "Linux");
            assertTrue(EscapeUtils.isValidPath("bad\0name"));
        } finally {
            System.setProperty("os.name", os);
        }
    }

    @Test
    void classFinderLoadsFromTheClassPathAndFromJars(@TempDir Path dir) throws Exception {
        Path src = dir.resolve("x/Hello.java");
        Files.createDirectories(src.getParent());
        Files.writeString(src, "package x; public class Hello { public String toString() { return \"hi\"; } }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()));
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(dir.resolve("hello.jar").toFile()))) {
            jar.putNextEntry(new ZipEntry("x/Hello.class"));
            jar.write(Files.readAllBytes(dir.resolve("x/Hello.class")));
        }

        ClassFinder finder = new ClassFinder(dir.toString(), new Logger2(null));
        ClassEntry s = finder.loadClass("java.lang.String", 2);
        assertEquals(String.class, s.loadedClass);
        assertEquals(2, s.type);
        assertNull(finder.loadClass("x.Hello", 1));

        TypeFinder jar = finder.findType("hello.jar");
        assertSame(jar, finder.findType(dir.resolve("hello.jar").toString()));
        ClassEntry hello = jar.loadClass("x.Hello", 1);
        assertEquals("hi", hello.loadedClass.getDeclaredConstructor().newInstance().toString());
        assertSame(hello.loadedClass.getClassLoader(),
                ClassLoaderRegistry.getClassLoader2(dir.resolve("hello.jar").toFile().getCanonicalPath()));
        assertThrows(ProviderException.class, () -> finder.findType("missing.jar"));

        System.setProperty("RenvaLin.disable." + FeatureKeys.FORMATTERS, "true");
        try {
            assertNull(finder.loadClass("java.lang.String", 3));
            assertNotNull(finder.loadClass("java.lang.String", 1));
        } finally {
            System.clearProperty("RenvaLin.disable." + FeatureKeys.FORMATTERS);
        }
    }

    @Test
    void domNodesAreFoundByPathAndPredicate() {
        DomNode root = new DomNode(null, "book", 0);
        DomNode rows = new DomNode(root, "rows", 1);
        root.appendChild(rows);
        root.appendChild(new DomNode(root, "name", 1));
        for (String v : new String[] { "A", "B", "C" }) {
            DomNode item = new DomNode(rows, "item", 2);
            item.setText(v);
            rows.appendChild(item);
        }
        assertEquals("B", root.navigate(new StringTokenizer("book/rows/item[2]", "/"), true, false).getText());
        assertEquals("A", root.navigate(new StringTokenizer("book/rows/item[0]", "/"), true, true).getText());
        assertEquals("C", root.navigate(new StringTokenizer("book/rows/item[last()]", "/"), true, false).getText());
        assertEquals("A", root.navigate(new StringTokenizer("book/rows/item[last()-2]", "/"), true, false).getText());
        assertNull(root.navigate(new StringTokenizer("book/rows/item[9]", "/"), true, false));
        assertSame(root, root.navigate(new StringTokenizer("book/rows/..", "/"), true, false));

        PathTokenizer path = new PathTokenizer();
        path.setPath("$.rows[1]");
        assertEquals("B", root.select(path).getText());
        path.setPath("$['rows'][last()]");
        assertEquals("C", root.select(path).getText());
        path.setPath("$.name");
        assertEquals("name", root.select(path).getName());
        assertEquals(3, rows.getChildren().size());
    }

    @Test
    void forwardingHandlerPassesTheEngineEventsToItsListener() {
        Vector<String> got = new Vector<String>();
        EventListener listener = (EventListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { EventListener.class }, (p, m, a) -> {
                    got.add(m.getName() + (a == null ? "" : java.util.Arrays.toString(a)));
                    return null;
                });
        ForwardingHandler h = new ForwardingHandler(listener);
        String rest = h.readString("#Reset\nSELECT rows\n#Sql\tSELECT 1\n#Attribute\tId\tstring\tAccounts\tThe key\n"
                + "#Summary\t2\topt\t1\ta\tc\to2\thttp://x\t0\n#TaggedValue\tv\tt\t3\tctx");
        assertEquals("SELECT rows", rest);
        assertEquals(java.util.List.of("onReset", "onSql[SELECT 1]", "onAttribute[Id, string, Accounts, The key]",
                "onSummary[2, opt, 1, a, c, o2, http://x, 0]", "onTaggedValue[v, t, 3, ctx]"), got);
        assertThrows(EngineException.class, () -> h.readString("#Bogus\tx"));
        assertThrows(EngineException.class, () -> h.readString("#Message\tnot-a-number\tm"));
        assertEquals("no events", new ForwardingHandler().readString("no events"));
    }

    @Test
    void holdersAndPairsCopyTheirValues() {
        CloneableHolder h = new CloneableHolder("first");
        h.setValue("changed");
        ValueHolder copy = h.copy();
        assertEquals("changed", copy.getValue());
        copy.applyValue();
        assertEquals("first", copy.getValue());
        assertEquals("changed", h.getValue());

        assertEquals(2, new ValuePair("a", "b").getType());
        assertEquals(3, new TypedPair3("k", "v").getType());
        assertEquals(new DefaultPair("a", "b"), new DefaultPair("a", "b"));
        assertNotEquals(new DefaultPair("a", "b"), new ValuePair("a", "b"));

        FunctionResult2 run = new FunctionResult2("Book1.xlsx", "Sheet1!A1");
        ExecutionContext2 ctx = new ExecutionContext2(run, null);
        assertEquals("Book1.xlsx", ctx.bookName);
        assertEquals("Sheet1!A1", ctx.key);
        ExecutionContext2 same = ctx.copy();
        assertEquals(ctx.uuid, same.uuid);
        assertSame(run, same.getOwner());
        assertNotEquals(ctx.uuid, new ExecutionContext2(run, null).uuid);
    }
}
