package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/** Script formatters looked up by name as the script engine does (FunctionLoader, ClassRegistry) and applied to values. */
public class FormattersTest {
  private final RenderContext context = new RenderContext(new ClassRegistry());

  private String apply(String name, String value, String... params) throws Exception {
    return applyAll(name, new String[] { value }, params);
  }

  private String applyAll(String name, String[] values, String... params) throws Exception {
    return new FunctionLoader().loadFormatter(name, context).evaluate(values, params);
  }

  private String error(String name, String value, String... params) {
    return assertThrows(ConfigException.class, () -> apply(name, value, params)).getMessage();
  }

  @Test
  public void looksUpFormattersByName() throws Exception {
    // any case; the script functions FunctionRegistry3 and BaseFunctionRegistry list are formatters too
    assertTrue(new FunctionLoader().loadFormatter("PAD", context) instanceof PadFunction);
    assertTrue(new FunctionLoader().loadFormatter("md5", context) instanceof Md5Function);
    assertEquals("abc", apply("lower", "ABC"));
    // a class registered under a formatter's name comes before the built-in one
    ClassRegistry registry = new ClassRegistry();
    registry.register("rssbus.formatters.pad", BoldFormatter.class, 2);
    assertTrue(new FunctionLoader().loadFormatter("pad", new RenderContext(registry)) instanceof BoldFormatter);
    // an unknown name, and an SQL function that is no formatter, give the loader's error
    assertEquals("The formatter 'nosuch' could not be found.",
        assertThrows(ProviderException.class, () -> new FunctionLoader().loadFormatter("nosuch", context)).getMessage());
    assertThrows(ProviderException.class, () -> new FunctionLoader().loadFormatter("charindex", context));
  }

  @Test
  public void formatterNamesAreTheNamesTheirErrorsCarry() throws Exception {
    String[] names = { "bloblink", "bold", "boolean", "capitalize", "currency", "dayofweek", "decimaladd", "digest",
        "excelfunctionlibrary", "expression", "filename", "filenamesanitizer", "filepathcheck", "filesize", "find",
        "functionevaluator", "googlegaugeimage", "highlight", "hmacmd5signer", "hmacsha512signer", "if", "isalpha",
        "lessthan", "lowercasecheck", "md5", "median", "mode", "nullsafe", "pad", "placeholder", "power", "projectfile",
        "randomstring", "right", "s3link", "service", "sha1", "spanstyle", "spslookup", "sqrt", "stringlength",
        "systeminfo", "textinsert", "texttransform", "trim", "unsupported", "urlencode", "weekdayname" };
    for (String name : names) {
      assertEquals(name, StringUtil.nameOf(new FunctionLoader().loadFormatter(name, context)));
    }
    // of two classes of one name, the second is named by what it does
    assertTrue(new FunctionLoader().loadFormatter("isdate", context) instanceof IfFunction3);
    assertTrue(new FunctionLoader().loadFormatter("strip", context) instanceof TrimFunction2);
  }

  @Test
  public void textFormatters() throws Exception {
    assertEquals("Hello world", apply("capitalize", "hello world"));
    assertEquals("007", apply("pad", "7", "-3", "0"));
    assertEquals("ab  ", apply("pad", "ab", "4"));
    assertEquals("abcd", apply("right", "abcdef", "2"));
    assertEquals("cd", apply("right", "abcdef", "2", "2"));
    assertEquals("abXYcd", apply("textinsert", "abcd", "2", "XY"));
    assertEquals("3", apply("find", "abcabc", "a", "1"));
    assertEquals("x", apply("trim", "  x \t"));
    assertEquals("\tx", apply("strip", " \tx ", "false"));
    assertEquals("3", apply("stringlength", "abc"));
    assertEquals("yes", apply("isalpha", "abC", "yes", "no"));
    assertEquals("false", apply("lowercasecheck", "abC"));
    assertEquals("Hello World", apply("texttransform", "hELLO wORLD"));
    assertEquals("", apply("nullsafe", ""));
    assertEquals("no", apply("if", "false", "yes", "no"));
    assertEquals("true", apply("boolean", "yes", "1"));
    assertEquals(8, apply("randomstring", "", "8").length());
  }

  @Test
  public void numberFormatters() throws Exception {
    assertEquals("$1,234.50", apply("currency", "1234.5"));
    assertEquals("$3", apply("currency", "2.6", "0"));
    assertEquals("1.3", apply("decimaladd", "0.1", "1.2"));
    assertEquals("8", apply("power", "2", "3"));
    assertEquals("9", apply("excelfunctionlibrary", "3"));
    assertEquals("1.5", apply("sqrt", "2.25"));
    assertEquals("true", apply("lessthan", "2", "10"));
    assertEquals("1.5 KB", apply("filesize", "1536"));
    assertEquals("7", apply("functionevaluator", "1 + 2 * 3"));
    // of all the values of an attribute; called with arguments only, all of them are values
    assertEquals("2", applyAll("median", new String[] { "3", "1", "4", "1" }));
    assertEquals("4", applyAll("mode", new String[] { "3", "1", "4", "1", "4" }, "2"));
    assertEquals("3", new MedianAggregate().evaluate(new String[] { "5", "1", "3" }));
  }

  @Test
  public void dateFormatters() throws Exception {
    assertEquals("Friday", apply("dayofweek", "2024-03-15"));
    assertEquals("Sunday", apply("weekdayname", "2024-03-17"));
    assertEquals("Mar 15", apply("expression", "2024-03-15", "MMM d"));
    assertEquals("2024/03/15", apply("service", "2024-03-15 10:20:30", "yyyy/MM/dd"));
    assertEquals("Friday", apply("spslookup", "2024-03-15", "dddd"));
    assertEquals("true", apply("isdate", "20240229"));
    assertEquals("false", apply("isdate", "20230229"));
    assertTrue(error("dayofweek", "not a date").length() > 0);
  }

  @Test
  public void hashFormattersMatchTheJdk() throws Exception {
    assertEquals("900150983cd24fb0d6963f7d28e17f72", apply("md5", "abc"));
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", apply("sha1", "abc"));
    String sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("abc".getBytes(StandardCharsets.UTF_8)));
    assertEquals(sha256, apply("digest", "abc"));
    assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-512").digest("abc".getBytes(StandardCharsets.UTF_8))),
        apply("digest", "abc", "SHA-512", "base64"));
  }

  @Test
  public void hmacFormatters() throws Exception {
    // RFC 2104 and RFC 4231 test case 2
    String data = "what do ya want for nothing?";
    assertEquals("750c783e6ab0b503eaa86e310a5db738", apply("hmacmd5signer", data, "Jefe"));
    assertEquals("164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea2505549758bf75c05a994a6d034f65f8f0e6fdcaeab1a34d4a6b4b636e070a38bce737",
        apply("hmacsha512signer", data, "Jefe"));
    Mac mac = Mac.getInstance("HmacSHA512");
    mac.init(new SecretKeySpec("k".getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
    assertEquals(Base64.getEncoder().encodeToString(mac.doFinal("v".getBytes(StandardCharsets.UTF_8))),
        apply("hmacsha512signer", "v", "k", "base64"));
    // an empty key is a key of zeros (RFC 2104)
    assertEquals("74e6f7298a9c2d168935f58c001bad88", apply("hmacmd5signer", "", ""));
  }

  @Test
  public void urlAndFileNameFormatters() throws Exception {
    assertEquals("a+b%26c", apply("urlencode", "a b&c"));
    assertEquals("http://h/p?q=a+b&r=%C3%A9", apply("urlencode", "http://h/p?q=a%20b&r=é", "false"));
    assertEquals("c.txt", apply("filename", "/a/b/c.txt"));
    assertEquals("a_b_c.txt", apply("filenamesanitizer", "A:b*C.txt"));
    assertEquals("true", apply("filepathcheck", "/tmp/x/../y", "/tmp"));
    assertEquals("false", apply("filepathcheck", "/etc/passwd", "/tmp"));
  }

  @Test
  public void htmlAndLinkFormatters() throws Exception {
    assertEquals("<b>x</b>", apply("bold", "x"));
    assertEquals("<span style=color:red>x</span>", apply("spanstyle", "x", "color:red"));
    assertEquals("<span style=\"color: red\">x</span>", apply("spanstyle", "x", "color: red"));
    assertEquals("a <span style='background-color:#FFFF00'>cat</span> s cats", apply("highlight", "a Cat s cats", "cat"));
    assertEquals("<img src='http://chart.apis.google.com/chart?chs=225x125&cht=gom&chd=t:40&chl=40%25'>"
        + "<img src='http://chart.apis.google.com/chart?chs=225x125&cht=gom&chd=t:70&chl=70%25'>",
        applyAll("googlegaugeimage", new String[] { "40", "70" }));
    assertEquals("mscs://acct.blob.core.windows.net/c/b.txt?SharedKey=k%2By&contentType=text%2Fplain",
        apply("bloblink", "", "k+y", "acct", "c", "b.txt", "text/plain"));
    assertEquals("s3://bkt.s3.amazonaws.com/p/f?SharedKey=sk&AccessKey=ak", apply("s3link", "", "sk", "ak", "bkt", "p/f"));
  }

  @Test
  public void badParametersGiveTheFormattersErrors() throws Exception {
    assertEquals("You must set at least one parameter.", error("pad", "x"));
    assertEquals("You must set one parameter.", error("spanstyle", "x"));
    assertEquals("You must set one parameter.", error("hmacsha512signer", "x"));
    assertTrue(error("hmacmd5signer", "x", "k", "base32").contains("base32"));
    assertTrue(error("bloblink", "", "k", "acct").startsWith("You must provide at least a shared key"));
    assertEquals("missingparameters", assertThrows(ConfigException.class, () -> apply("s3link", "", "sk")).getName());
    assertEquals("This formatter is not supported.", error("unsupported", "x"));
    assertEquals("The value to apply the function to is missing.",
        assertThrows(ProviderException.class, () -> new PadFunction().evaluate(new String[0])).getMessage());
    // the script's file, which the engine sets for the script it runs
    ScriptThreadValues.getInstance().set("file", "/scripts/a.rsb");
    assertEquals("/scripts/a.rsb", apply("projectfile", ""));
    ScriptThreadValues.clear();
    assertEquals("", apply("projectfile", ""));
  }
}
