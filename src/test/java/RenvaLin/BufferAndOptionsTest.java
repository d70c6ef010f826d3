package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class BufferAndOptionsTest {

    static class Component extends BaseWriter {
        int level = 1;

        Component() {
            super(null);
        }

        @Override
        protected String config(OptionSet option) throws CompressionException {
            if (option.is("Level")) {
                if (option.isQuery())
                    return "" + level;
                level = option.getInt();
                return "";
            }
            return super.config(option);
        }
    }

    @Test
    void settingStringsAreParsedIntoQueriesAndValues() {
        OptionSet q = new OptionSet("LogLevel");
        assertTrue(q.isQuery());
        assertTrue(q.is("loglevel"));

        OptionSet s = new OptionSet("AltSSHCertStore[2]= secret ");
        assertFalse(s.isQuery());
        assertEquals("AltSSHCertStore", s.getName());
        assertEquals(2, s.getIndex());
        assertEquals("secret", s.getValue());
        assertEquals(" secret ", s.getRawValue());
        assertEquals(0, new OptionSet("X=1").getIndex());
        assertEquals("conn1", new OptionSet("UserAuthBanner[conn1]=hi").getTarget());

        assertTrue(new OptionSet("A=True").getBoolean());
        assertTrue(new OptionSet("A=1").getBoolean());
        assertFalse(new OptionSet("A=false").getBoolean());
        assertEquals(255, new OptionSet("A=0xFF").getInt());
        assertThrows(NumberFormatException.class, () -> new OptionSet("A=abc").getInt());
        assertThrows(IllegalArgumentException.class, () -> new OptionSet("A=maybe").getBoolean());
    }

    @Test
    void componentSettingsFallBackToTheBase() {
        Component c = new Component();
        assertEquals("", c.config("Level=5"));
        assertEquals("5", c.config("level"));
        c.config("Escaping=false");
        assertFalse(c.isEscaping());
        CompressionException e = assertThrows(CompressionException.class, () -> c.config("Nope=1"));
        assertTrue(e.getMessage().contains("Nope"));
    }

    @Test
    void bufferKeepsBytesAndText() {
        BufferList b = new BufferList();
        byte[] raw = { 0, (byte) 0x80, (byte) 0xFF, 65 };
        b.append(raw, 3);
        b.append((byte) 7);
        assertArrayEquals(new byte[] { 0, (byte) 0x80, (byte) 0xFF, 7 }, b.getBytes());
        assertEquals(4, b.length());

        b.set("x-amz-meta-name");
        assertTrue(b.startsWith("x-amz-meta-"));
        b.removeStart("x-amz-meta-".length());
        assertTrue(b.isEqualTo("name"));
        b.set("The '{0}' is not {0}");
        b.replace("{0}", "{0}x");
        assertEquals("The '{0}x' is not {0}x", b.get());
        b.set("\u65e5\u672c", 1);
        assertArrayEquals("\u65e5".getBytes(java.nio.charset.StandardCharsets.UTF_8), b.getBytes());
        b.clear();
        b.append("Count: ");
        b.append(96);
        assertEquals("Count: 96", b.get());

        assertTrue(BufferList.compareExact(null, "a") < 0);
        assertEquals(0, BufferList.compareIgnoreCase("ABC", "abc"));
        assertTrue(BufferList.compareExact("ABC", "abc") < 0);
    }
}
