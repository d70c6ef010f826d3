package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class CommandLineArgsTest {

    private static CommandSyntax syntax() throws Exception {
        CommandSyntax s = new CommandSyntax();
        s.addArgument(new OptionBuilder().longOpt("file").hasArg().argName("path").description("The workbook").build("f"));
        s.addArgument(new OptionBuilder().longOpt("verbose").create());
        s.addArgument(new OptionBuilder().longOpt("sheet").hasOptionalArg().build("s"));
        return s;
    }

    @Test
    void parsesOptionsWithValuesFlagsAndQuotes() throws Exception {
        CommandSyntax s = syntax();
        SynonymTable t = new CommandLineArgsParser().parse(s,
                new String[] { "run", "-f", "\"my book.xlsx\"", "--verbose", "--sheet", "--file", "b.xlsx" });
        assertTrue(t.hasAlias("--verbose"));
        assertTrue(t.hasAlias("-s"));
        assertEquals("my book.xlsx", t.primaryAlias("f"));
        assertEquals("my book.xlsx", t.primaryAlias("file"));
        // a repeated option keeps each value once; "--sheet" takes no value: the next token is an option
        assertEquals(2, s.getArgument("--file").getValues().size());
        assertEquals(0, s.getArgument("sheet").getValues().size());
        assertNull(t.primaryAlias("sheet"));

        // a second parse starts from empty values
        t = new CommandLineArgsParser().parse(s, new String[] { "-f", "c.xlsx" });
        assertEquals("c.xlsx", t.primaryAlias("f"));
        assertFalse(t.hasAlias("verbose"));
    }

    @Test
    void refusesUnknownArgumentsAndMissingValues() throws Exception {
        CommandSyntax s = syntax();
        ConfigException e = assertThrows(ConfigException.class,
                () -> new CommandLineArgsParser().parse(s, new String[] { "--nope" }));
        assertEquals("Unrecognized argument: --nope", e.getMessage());
        e = assertThrows(ConfigException.class,
                () -> new CommandLineArgsParser().parse(s, new String[] { "-f", "--verbose" }));
        assertEquals("Missing value for argument: -f", e.getMessage());
        // a value that looks like an option but is not one is taken as the value
        assertEquals("-5", new CommandLineArgsParser().parse(s, new String[] { "-f", "-5" }).primaryAlias("f"));

        s.getArgument("f").setRequired(true);
        e = assertThrows(ConfigException.class, () -> new CommandLineArgsParser().parse(s, new String[] { "--verbose" }));
        assertEquals("Missing value for argument: f", e.getMessage());
    }

    @Test
    void builderNeedsANameAndCarriesItsFlags() throws Exception {
        ProviderException e = assertThrows(ProviderException.class, () -> new OptionBuilder().hasArg().create());
        assertEquals(ParserMessages.MISSING_LONG_OPTION, e.getMessage());
        e = assertThrows(ProviderException.class, () -> new OptionBuilder().build(null));
        assertEquals(ParserMessages.MISSING_NAME, e.getMessage());

        OptionBuilder builder = new OptionBuilder();
        assertEquals("arg", builder.build("y").getValueName());
        ParsedArgument a = builder.longOpt("sheet").argName("name").hasOptionalArg().build("s");
        assertTrue(a.isValueOptional());
        assertFalse(a.isRequired());
        assertTrue(a.isRepeatable());
        assertEquals("name", a.getValueName());
        // the builder starts afresh after each build
        ParsedArgument b = builder.build("x");
        assertFalse(b.isValueOptional());
        assertFalse(b.isRepeatable());
        assertNull(b.getAlternateName());
        assertEquals("arg", b.getValueName());
        assertEquals("verbose", NameUtil.normalize("--verbose"));
    }
}
