package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

public class MarkupPathTest {
  static class Tokens implements ParserListener {
    final Vector<String> seen = new Vector<String>();

    public void onText(int id, String text) {
      seen.add(id + " text " + text);
    }

    public void onDocumentType(byte[] documentType) {
      seen.add("doctype " + new String(documentType));
    }

    public void onElement(int id, String name, int depth, String attributes, String prefix, String localName, int kind) {
      seen.add(id + " " + (kind == DocumentParser.END_TAG ? "/" : "") + name + "@" + depth + " [" + attributes + "] "
          + prefix + "|" + localName + (kind == DocumentParser.EMPTY_TAG ? " empty" : ""));
    }
  }

  @Test
  void theMarkupTokenizerReportsTokensAndReturnsTheText() {
    Tokens tokens = new Tokens();
    String text = new ParserListenerAdapter(tokens).process(
        "<!DOCTYPE html><!-- c --><x:p a=\"1>2\">A &amp; B<br/><![CDATA[<raw>]]></x:p>&#x41;<?pi?></b>");
    assertEquals("A & B<raw>A", text);
    assertEquals(List.of("doctype html", "2 x:p@1 [a=\"1>2\"] x|p", "3 text A & B", "4 br@2 [] |br empty",
        "5 text <raw>", "6 /x:p@1 [] x|p", "7 text A"), tokens.seen);

    DocumentParser strict = new DocumentParser(null, null);
    CompressionException e = assertThrows(CompressionException.class, () -> strict.parse("<a><b></a>"));
    assertEquals("Unexpected end tag 'a', 'b' is open.", e.getMessage());
    assertThrows(CompressionException.class, () -> strict.parse("<a>"));
    assertThrows(CompressionException.class, () -> strict.parse("1 < 2"));
    strict.setStrict(false);
    assertEquals("1 < 2", strict.parse("1 < 2"));

    Tokens only = new Tokens();
    DocumentParser p = new DocumentParser(new ParserCallback() {
      public void onText(int id, String t) { only.onText(id, t); }
      public void onDocumentType(byte[] d) { only.onDocumentType(d); }
      public void onElement(int id, String n, int d, String a, String px, String l, int k) { only.onElement(id, n, d, a, px, l, k); }
    }, null);
    p.setMode(DocumentParser.MODE_ELEMENTS);
    p.setPrefix("s");
    p.setLimit(4);
    assertEquals("t", p.parse("<s:a><b/>t</s:a>"));
    assertEquals(List.of("1 s:a@1 [] s|a", "4 /s:a@1 [] s|a"), only.seen);
    assertThrows(CompressionException.class, () -> p.parse("<s:a>1<b/>2</s:a>"));
    p.configuring = true;
    assertThrows(CompressionException.class, () -> p.parse(""));
  }

  @Test
  void headerEventsBuildANamespaceFreeTree() throws Exception {
    HeaderBuffer header = new HeaderBuffer("Security", true);
    header.startElement("wsse:Security");
    header.addAttribute("soap:mustUnderstand", "1");
    header.startElement("wsse:Token");
    header.addText("a<b");
    header.endElement();
    header.endElement();
    assertTrue(header.isEmpty());
    assertEquals("<Security mustUnderstand=\"1\">\n  <Token>a&lt;b</Token>\n</Security>\n", header.toString());
    header.reset();
    assertEquals("<Security/>\n", header.toString());
  }

  private static List<String> tokens(String path) {
    PathTokenizer t = new PathTokenizer();
    t.setPath(path);
    Vector<String> a = new Vector<String>();
    while (t.hasNext()) {
      a.add(t.next());
    }
    return a;
  }

  @Test
  void pathsSplitIntoSegments() {
    assertEquals(List.of("$", "store", "book", "[0]", "title"), tokens("$.store.book[0].title"));
    assertEquals(List.of("a", "b", "..", "c"), tokens("a['b']..c"));
    PathParser p = new PathParser();
    p.setPath("a['b.c'].d");
    assertEquals("a", p.next());
    assertEquals("b.c", p.next());
    assertEquals("d", p.next());
    assertFalse(p.hasNext());
    assertNull(p.next());
    assertTrue(PathParser.isPathExpression("a['b']"));
    assertTrue(PathParser.isPathExpression("a.b"));
    assertFalse(PathParser.isPathExpression("/a/b"));
    assertFalse(PathParser.isPathExpression("a..b"));
  }
}
