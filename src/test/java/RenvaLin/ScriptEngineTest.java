package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The script engine: scripts of rsb:/api:/arc: elements and [expressions] run through RenderContext.render. */
public class ScriptEngineTest {
  @TempDir
  static File dir;

  public static class Shout implements Function {
    public String evaluate(String[] args) {
      return args[0].toUpperCase() + "!";
    }
  }

  public static class Pet {
    public String name = "Rex";

    public int getAge() {
      return 3;
    }
  }

  static String run(RenderContext ctx, String script) throws Exception {
    ctx.render(ScriptTemplate.parse(script, "test.rsb"), null);
    return ctx.getOutputText();
  }

  static String run(String script) throws Exception {
    return run(new RenderContext(new ClassRegistry()), script);
  }

  static ProviderException fails(String script) {
    return assertThrows(ProviderException.class, () -> run(script));
  }

  @Test
  public void scriptCallsTheExcelSelectOperationByName() throws Exception {
    File book = TestWorkbooks.write(new File(dir, "book.xlsx"),
        new TestWorkbooks.Sheet("Sheet1", new Object[] { "apple", 3 }, new Object[] { "pear", 5 }));
    ConnectionBase c = new ConnectionBase("URI=" + book.getPath() + ";Header=false");
    c.open();
    String out = run(new RenderContext(c), "<rsb:set attr=\"Table\" value=\"Sheet1\"/>"
        + "<api:call op=\"RSSBUS.EXCELADOOPS.SELECT\" query=\"SELECT * FROM Sheet1\" out=\"row\">"
        + "[row.A | pad(6, '.')][row.B];<arc:last>[Table]</arc:last></api:call>");
    assertEquals("apple.3;pear..5;Sheet1", out);
    c.close();
  }

  @Test
  public void controlFlowElements() throws Exception {
    assertEquals("1a 2b 3c ", run("<rsb:enum list=\"a, b,c\">[_index][_value] </rsb:enum>"));
    assertEquals("134!", run("<rsb:enum range=\"1..4\"><rsb:if attr=\"_value\" value=\"2\"><rsb:continue/></rsb:if>"
        + "[_value]<rsb:last>!</rsb:last></rsb:enum>"));
    assertEquals("dcb", run("<rsb:enum range=\"d..a\">[_value]<rsb:if attr=\"_index\" value=\"2\" operator=\"greaterthan\">"
        + "<rsb:break/></rsb:if></rsb:enum>"));
    String ifs = "<rsb:set attr=\"n\" value=\"7\"/><rsb:if attr=\"n\" value=\"10\" operator=\"greaterthan\">big"
        + "<rsb:elseif attr=\"n\" value=\"5\" operator=\"greaterthan\">mid</rsb:elseif><rsb:else>small</rsb:else></rsb:if>";
    assertEquals("mid", run(ifs));
    assertEquals("B D", run("<rsb:set attr=\"v\" value=\"b\"/><rsb:select value=\"[v]\"><rsb:case value=\"a\">A</rsb:case>"
        + "<rsb:case match=\"b*\">B</rsb:case></rsb:select> <rsb:select value=\"x\"><rsb:case value=\"a\">A</rsb:case>"
        + "<rsb:default>D</rsb:default></rsb:select>"));
    assertEquals("2 y <i k=\"x\">y</i>", run("<rsb:set attr=\"l#\" value=\"x\"/><rsb:set attr=\"l#\">y</rsb:set>"
        + "[l#] [l#2] <i k=\"[l#1]\">[l#2]</i>"));
  }

  @Test
  public void tryCatchAndThrow() throws Exception {
    assertEquals("caught my:bad boom; after", run("<rsb:try><rsb:throw code=\"my:bad\" desc=\"boom\"/>not here"
        + "<rsb:catch code=\"other\">no</rsb:catch><rsb:catch code=\"my:*\">caught [_code] [_message]</rsb:catch></rsb:try>; after"));
    assertEquals("ok", run("<rsb:try>ok<rsb:catch code=\"*\">no</rsb:catch></rsb:try>"));
    assertEquals("no such op", run("<rsb:call op=\"NO.SUCH.OP\"><rsb:catch code=\"rsb:load_operation\">no such op</rsb:catch></rsb:call>"));
    ProviderException e = fails("<rsb:try><rsb:throw code=\"a\" desc=\"x\"/><rsb:catch code=\"b\"/></rsb:try>");
    assertEquals("a", e.getName());
  }

  @Test
  public void misuseGivesTheEnginesErrors() {
    ProviderException brk = fails("text\n<rsb:break/>");
    assertEquals("rsb:break", brk.getName());
    assertEquals("rsb:break can only be used within a enum or call", brk.getMessage());
    assertTrue(brk.getFullMessage().contains("Line: 2"), brk.getFullMessage());
    assertEquals("rsb:continue", fails("<rsb:try><rsb:continue/><rsb:catch code=\"*\"/></rsb:try>").getName());
    assertTrue(fails("<rsb:else>x</rsb:else>").getMessage().contains("can not be used here"));
    assertTrue(fails("<rsb:break x=\"1\"/>").getMessage().contains("should not have any attributes"));
    assertTrue(fails("<rsb:bogus/>").getMessage().contains("Unknown element"));
    assertTrue(fails("[nothing]").getMessage().contains("does not exist"));
    assertTrue(fails("<rsb:set attr=\"a#\" value=\"1\"/><rsb:set attr=\"a#\" value=\"2\"/>[a]").getMessage().contains("array"));
    assertTrue(fails("[x | nosuchformatter]").getMessage().contains("could not be found"));
    assertEquals("rsb:script", fails("<rsb:if attr=\"a\">").getName());
    assertEquals("rsb:rich_template", assertThrows(ProviderException.class,
        () -> ScriptTemplate.load(new File(dir, "page.rst").getPath())).getName());
  }

  @Test
  public void specialItemsTemplatesAndFormatters() throws Exception {
    RenderContext ctx = new RenderContext(new ClassRegistry());
    ctx.addObject("pet", new Pet());
    FormatRegistry.register(new FormatDescriptor("greet", java.sql.Types.VARCHAR, 0, 1));
    ctx.addTemplate("greet", ScriptTemplate.parse("Hello [who]!", "greet.rsb"));
    assertEquals("Rex 3 Max a=1 Hello Ann!", run(ctx, "[pet.name] [pet.age] <rsb:set item=\"pet\" attr=\"name\" value=\"Max\"/>[pet.name] "
        + "<rsb:set item=\"it\" attr=\"a\" value=\"1\"/>[_context.it] <greet who=\"Ann\"/>"));
    assertTrue(run("[_rsb.script]").endsWith("test.rsb"));
    ctx = new RenderContext(new ClassRegistry());
    ctx.putScope("fixed", new BaseContext("fixed", new Pet()));
    ProviderException ro = assertThrows(ProviderException.class,
        () -> run(new RenderContext(new ClassRegistry()), "<rsb:set item=\"_context\" attr=\"x\" value=\"1\"/>"));
    assertEquals("rsb:context", ro.getName());
    final RenderContext fixed = ctx;
    assertEquals("rsb:item", assertThrows(ProviderException.class,
        () -> run(fixed, "<rsb:set item=\"fixed\" attr=\"name\" value=\"x\"/>")).getName());
    assertEquals("<img src='http://chart.apis.google.com/chart?chs=9x9&cht=qr&chl=a+b&choe=UTF-8'>",
        run("<rsb:set attr=\"t\" value=\"a b\"/>[t | qrcode(9, 9)]"));
    ClassRegistry registry = new ClassRegistry();
    registry.setResolver(new ClassTypeResolver(new ClassRegistry2() {
      public void checkAccess(String a, String b, String c) {
      }

      public ClassEntry resolveClass(String name, int flags) {
        return null;
      }
    }, name -> name.equals("rssbus.formatters.shout") ? Shout.class : null));
    assertEquals("HI!", run(new RenderContext(registry), "['hi' | shout]"));
  }
}
