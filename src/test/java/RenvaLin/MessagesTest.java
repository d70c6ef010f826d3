package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Locale;

import org.junit.jupiter.api.Test;

public class MessagesTest {

    @Test
    public void formatsPlaces() {
        assertEquals("a 1 b x", Localizer.formatText("a {0} b {1}", 1, "x"));
        // quotes are plain text, places without an argument stay
        assertEquals("It doesn't support to convert the 'A' to '{1}'.",
            Localizer.formatText("It doesn't support to convert the '{0}' to '{1}'.", "A"));
        assertEquals("{x} null", Localizer.formatText("{x} {0}", (Object) null));
        assertEquals("Index [7] is out", Messages.format("Index [{0}] is out", 7));
    }

    @Test
    public void translatesByDefaultLocale() {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            assertEquals("1つのパラメータを設定する必要があります。",
                ExceptionMessages.formatMessage("You must set one parameter."));
            ProviderException e = JapaneseMessages.createError("CoreException", "The RowId [{0}] is invalid.", 5);
            assertEquals("無効なRowID[5]が見つかりました。", e.getMessage());
            assertEquals("CoreException", e.getName());
            assertEquals("CoreException -- 無効なRowID[5]が見つかりました。", e.getFullMessage());
            // an empty translation keeps the English text
            assertEquals("The open operation failed.", JapaneseMessages.createError("", "The open operation failed.").getMessage());
            assertEquals("スキーマを取得できません。", Messages.translate("Unable to get schema."));

            Locale.setDefault(Locale.US);
            assertEquals("You must set one parameter.", ExceptionMessages.formatMessage("You must set one parameter."));
            assertEquals("The RowId [5] is invalid.",
                JapaneseMessages.createError("CoreException", "The RowId [{0}] is invalid.", 5).getMessage());
            assertEquals("[一時テーブルモード]", Messages.INSTANCE.forLocale("ja_JP").getText("[Temporary Table Mode]"));
            assertEquals("[Temporary Table Mode]", Messages.INSTANCE.forLocale(Locale.GERMANY).getText("[Temporary Table Mode]"));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void exceptionNamesAndTypes() {
        ProviderException pe = Messages.create("ExecutionException", "Invalid query [{0}].", "<NULL>");
        assertTrue(pe instanceof ConfigException);
        assertEquals("ExecutionException", ((ConfigException) pe).getName());

        ValidationException ve = new ValidationException(pe);
        assertEquals("ExecutionException", ve.getName());
        assertSame(pe, ve.getCause());
        assertEquals("java.io.IOException", new ValidationException(new java.io.IOException()).getMessage());

        ConfigException ce = new ConfigException("rsb", "The attribute x cannot be set.");
        assertEquals("rsb", ce.getName());
        assertEquals(404, new CodedException(404, "x").getCode());
        assertEquals("Parameter key cannot be null.", new NullParameterException("key").getMessage());
    }

    @Test
    public void logWriterFiltersByVerbosity() {
        StringWriter sw = new StringWriter();
        LogWriter log = new LogWriter(sw, 2);
        log.log(3, "[Storage]", "hidden {0}", "x");
        log.log(2, "[Storage]", "Cleared the cache table '{0}'.", "t1");
        log.log(1, "Formula Error: {0}", new String[] {"#DIV/0!"});
        String[] lines = sw.toString().trim().split("\\R");
        assertEquals(2, lines.length);
        assertTrue(lines[0].endsWith(" [2] [Storage] Cleared the cache table 't1'."), lines[0]);
        assertTrue(lines[1].endsWith(" [1] Formula Error: #DIV/0!"), lines[1]);
    }

    @Test
    public void keyIteratorWalksACopy() {
        Hashtable<String, String> map = new Hashtable<String, String>();
        map.put("a", "1");
        map.put("b", "2");
        ObjectIterator it = SystemUtils.keyIterator(map);
        int n = 0;
        while (it.hasNext()) {
            map.remove(it.next());
            n++;
        }
        assertEquals(2, n);
        assertEquals(0, SystemUtils.mapSize(map));
    }
}
