package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

/** The output writers, fed the rows the driver reads from a sheet: feeds, OData JSON, OpenAPI, exports, remote feeds. */
public class OutputWritersTest {
  @TempDir
  static File dir;
  static ConnectionBase conn;

  static final String ROWS = "<rsb:set attr=\"Table\" value=\"Sheet1\"/><rsb:call op=\"RSSBUS.EXCELADOOPS.SELECT\""
      + " query=\"SELECT * FROM Sheet1\"><rsb:set attr=\"rss:title\" value=\"[A]\"/><rsb:push/></rsb:call>";

  @BeforeAll
  static void open() throws Exception {
    File book = TestWorkbooks.write(new File(dir, "book.xlsx"),
        new TestWorkbooks.Sheet("Sheet1", new Object[] { "apple", 3 }, new Object[] { "pear", 5 }),
        new TestWorkbooks.Sheet("Gaps", new Object[] { "plum", null, 1 }));
    conn = new ConnectionBase("URI=" + book.getPath() + ";Header=false");
    conn.open();
  }

  @AfterAll
  static void close() throws Exception {
    conn.close();
  }

  /** Runs the script with the input item; the context is kept in ctx[0]. */
  static String render(String format, EntityContext input, RenderContext[] ctx) throws Exception {
    RenderContext c = new RenderContext(conn);
    c.render(ScriptTemplate.parse("<rsb:set item=\"_context\" attr=\"settings:outputformat\" value=\"" + format
        + "\"/>" + ROWS, "fruit.rsb"), input);
    if (ctx != null) {
      ctx[0] = c;
    }
    return c.getOutputText();
  }

  static EntityContext input(String... pairs) {
    EntityContext in = new EntityContext("_input");
    for (int i = 0; i < pairs.length; i += 2) {
      in.set(pairs[i], pairs[i + 1]);
    }
    return in;
  }

  static Document xml(String text) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  public void sheetRowsRenderedAsFeedsAndODataJson() throws Exception {
    Document atom = xml(render("atom", input("rss:title", "Fruit"), null));
    assertEquals("Fruit", atom.getElementsByTagNameNS("http://www.w3.org/2005/Atom", "title").item(0).getTextContent());
    assertEquals(2, atom.getElementsByTagNameNS("http://www.w3.org/2005/Atom", "entry").getLength());
    assertEquals("5", atom.getElementsByTagNameNS(FeedParser.ANONYMOUS, "B").item(1).getTextContent());
    Document rss = xml(render("rss", input("rss:title", "Fruit"), null));
    assertEquals("pear", rss.getElementsByTagName("item").item(1).getFirstChild().getTextContent());

    Map json = (Map) JsonExtractFunction.parse(render("json", input("odata:serviceroot", "http://h/api.rsc"), null));
    assertEquals("http://h/api.rsc/$metadata#fruit", json.get("@odata.context"));
    assertEquals("apple", ((Map) ((List) json.get("value")).get(0)).get("A"));
    String v2 = render("json", input("odata:version", "2", "odata:callback", "cb"), null);
    assertTrue(v2.startsWith("cb({\r\n\"d\" : {\r\n\"results\": [{\r\n\"__metadata\"") && v2.endsWith("]\r\n}\r\n})"), v2);
    RenderContext[] ctx = new RenderContext[1];
    assertTrue(render("collection", input(), ctx).contains("\"B\": \"5\""));
    assertEquals("200", ctx[0].getCollection("_response").get("statuscode"));
    String html = render("html", input(), null);
    assertTrue(html.contains("<a href=\"#item2\">pear</a>") && html.endsWith("</html>"), html);
    RenderContext gaps = new RenderContext(conn);
    gaps.render(ScriptTemplate.parse("<rsb:set item=\"_context\" attr=\"settings:outputformat\" value=\"html\"/>"
        + ROWS.replace("Sheet1", "Gaps"), "gaps.rsb"), input());
    assertTrue(gaps.getOutputText().contains("<h4>B</h4>\n\n") && gaps.getOutputText().endsWith("</html>"), gaps.getOutputText());
    RenderContext marked = new RenderContext(conn);
    marked.render(ScriptTemplate.parse("<rsb:set item=\"_context\" attr=\"settings:outputformat\" value=\"html\"/>"
        + ROWS.replace("<rsb:push/>", "<rsb:set attr=\"rss:description\" value=\"&lt;b&gt;[A]\"/><rsb:push/>"), "marked.rsb"), input());
    assertTrue(marked.getOutputText().contains("&lt;b&gt;pear"), marked.getOutputText());
    ProviderException bad = assertThrows(ProviderException.class, () -> render("json", input("odata:callback", "a-b"), null));
    assertTrue(bad.getMessage().contains("callback"));
    assertTrue(render("none", input(), null).isEmpty());
  }

  @Test
  public void openApiDocumentAndODataResponses() throws Exception {
    ServiceInfo request = new ServiceInfo("/api.rsc/$oas");
    request.setHeader("Host", "example.test");
    request.setServerVariable("HTTPS", "ON");
    Response response = new Response("r1", "");
    ServerRegistry.set(new ServedRequest("ann", request, response));
    try {
      RenderContext ctx = new RenderContext(conn);
      ctx.setRenderer(new OpenApiWriter());
      ctx.output(input("odata:table", "Sheet1", "odata:methods", "get,post", "odata:cname#", "A", "odata:cname#", "B",
          "odata:cdatatype#", "string", "odata:cdatatype#", "int", "odata:iskey#", "true", "odata:iskey#", "false"));
      ctx.output(input("odata:action", "Refresh", "odata:pname", "x", "odata:pmode", "input"));
      ctx.finish();
      Map doc = (Map) JsonExtractFunction.parse(ctx.getOutputText());
      assertEquals("3.0.1", doc.get("openapi"));
      assertEquals("https://example.test/api.rsc", ((Map) ((List) doc.get("servers")).get(0)).get("url"));
      Map paths = (Map) doc.get("paths");
      assertTrue(((Map) paths.get("/Sheet1")).containsKey("post") && paths.containsKey("/Refresh"), paths.keySet().toString());
      Map b = (Map) ((Map) ((Map) ((Map) ((Map) doc.get("components")).get("schemas")).get("Sheet1")).get("properties")).get("B");
      assertEquals("integer", b.get("type"));

      AbstractODataResponseWriter w = new AbstractODataResponseWriter() {
      };
      RenderContext c = new RenderContext(conn);
      c.getCollection("_httpheaders").set("OData-MaxVersion", "3.0");
      w.beginPage(c);
      assertEquals("3.0;", c.getCollection("_httpheaders").get("DataServiceVersion"));
      w.handleError(c, new ProviderException("bad:thing", "a < b"));
      assertTrue(c.getOutputText().contains("<code>bad:thing</code>") && c.getOutputText().contains("a &lt; b"));
      assertEquals(400, response.getStatusCode());
      assertEquals("\\/Date(86400000)\\/", AbstractODataResponseWriter.formatDateValue("1970-01-02", "datetime", 2, null));
    } finally {
      ServerRegistry.set(null);
    }
  }

  static List<AttributeReader> export(ExportType type, String content, String... settings) throws Exception {
    AttributeReader in = new AttributeReader();
    for (int i = 0; i < settings.length; i += 2) {
      in.add(settings[i], settings[i + 1]);
    }
    Connection2 c = new Connection2(in);
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    c.addListener(rows::add);
    AbstractExporter e = AbstractExporter.create(type, c);
    assertEquals(type, e.getType());
    e.writeText(content);
    e.finish();
    return rows;
  }

  @Test
  public void exportersReadWrittenRowsBack() throws Exception {
    List<AttributeReader> rows = export(ExportType.JSON, render("json", input(), null), "repeatelementxpath", "/json/value");
    assertEquals(2, rows.size());
    assertEquals("pear", rows.get(1).get("A"));

    XmlWriter xw = new XmlWriter(null, null);
    xw.startElement("", "rows", "");
    for (AttributeReader r : rows) {
      xw.startElement("", "row", "");
      xw.writeAttribute("A", r.get("A"));
      xw.writeAttribute("B", r.get("B"));
      xw.endElement();
    }
    xw.finish();
    String xml = xw.getBufferedXml();
    assertEquals("<rows><row A=\"apple\" B=\"3\"/><row A=\"pear\" B=\"5\"/></rows>", xml);
    Connection2 c = new Connection2(new AttributeReader());
    List<AttributeReader> back = new ArrayList<AttributeReader>();
    c.addListener(back::add);
    XmlContentHandler h = new XmlContentHandler(c);
    h.repeatElementXpaths.add("/rows/row");
    h.start();
    h.writeText(xml);
    h.finish();
    assertEquals("[A=[pear], B=[5]]", "[" + back.get(1) + "]");
    List<String> seen = new ArrayList<String>();
    XmlWriter reader = new XmlWriter(new WriterListener() {
      public void onAttribute(String name, String value) {
        seen.add(name + "=" + value);
      }
    }, null);
    reader.setXmlBuffer(xml);
    reader.readXml();
    assertEquals(List.of("A=apple", "B=3", "A=pear", "B=5"), seen);

    String nested = "<r><i id=\"1\"><n>a</n><t><u>x</u><u>y</u></t></i></r>";
    assertEquals("id=[1], n=[a], t.u=[x, y]", export(ExportType.XML, nested, "repeatelementxpath", "/r/i").get(0).toString());
    assertEquals("<t><u>x</u><u>y</u></t>", export(ExportType.XML_STREAM_AGGREGATES, nested, "repeatelementxpath", "/r/i").get(0).get("t"));

    String json = "{\"items\":[{\"id\":1,\"tags\":[\"a\",\"b\"],\"lines\":[{\"q\":2},{\"q\":3}]}],\"next\":\"p2\"}";
    assertEquals("id=[1], tags=[a, b], lines=[[{\"q\":2},{\"q\":3}]]",
        export(ExportType.JSON, json, "repeatelementxpath", "/json/items").get(0).toString());
    assertEquals("id=[1], tags.1=[a], tags.2=[b], lines.1.q=[2], lines.2.q=[3]",
        export(ExportType.JSON_STREAM_INDEXED, json, "repeatelementxpath", "/json/items").get(0).toString());
    List<AttributeReader> flat = export(ExportType.JSON_STREAM_FLATTEN, json, "repeatelementxpath", "/json/items");
    assertEquals("id=[1], tags=[a, b], lines.q=[3]", flat.get(1).toString());
    assertEquals("[\"a\",\"b\"]", export(ExportType.JSON_STREAM_AGGREGATES, json, "repeatelementxpath", "/json/items").get(0).get("tags"));
    List<AttributeReader> csv = export(ExportType.CSV, "A,B\r\napple,3\r\n\"pe,\"\"ar\",5\r\n");
    assertEquals("pe,\"ar", csv.get(1).get("A"));
    assertEquals(json, export(ExportType.RAW, json).get(0).get("content"));
    File out = new File(dir, "export.txt");
    assertEquals(String.valueOf(json.length()), export(ExportType.FILEWRITER, json, "filepath", out.getPath(), "append", "false").get(0).get("size"));
    assertEquals(json, Files.readString(out.toPath()));

    JsonRecordReader tabled = new JsonRecordReader(new Connection2());
    tabled.setHeaderEnabled(true);
    tabled.setMappings(new java.util.Hashtable<String, String>(Map.of("/json/next", "next")), "/json/rows", true);
    tabled.writeText("{\"rows\":[[\"name\",\"qty\"],[\"apple\",3]],\"next\":\"p2\"}");
    tabled.finish();
    assertEquals("next=[p2], name=[apple], qty=[3]", tabled.getRecords().get(0).toString());
  }

  @Test
  public void feedFetcherReadsAFeedServedOnLoopback() throws Exception {
    String feed = render("rss", input("rss:title", "Fruit"), null);
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      String body = path.equals("/feed") ? feed : path.equals("/err") ? "<error><code>remote:denied</code><message>no</message></error>"
          : path.equals("/token") ? "<rss><channel><item><title>" + exchange.getRequestHeaders().getFirst(TokenHeaders.primary)
              + "</title></item></channel></rss>"
          : path.equals("/echo") ? "<rss><channel><item><title>" + new String(exchange.getRequestBody().readAllBytes(),
              StandardCharsets.UTF_8) + "</title></item></channel></rss>" : null;
      byte[] data = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(body == null ? 404 : 200, data.length == 0 ? -1 : data.length);
      try (OutputStream o = exchange.getResponseBody()) {
        o.write(data);
      }
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      assertEquals("apple;pear;", ScriptEngineTest.run("<rsb:call op=\"" + base + "/feed\" out=\"it\">[it.rss:title];</rsb:call>"));
      assertEquals("no", ScriptEngineTest.run("<rsb:call op=\"" + base + "/err\"><rsb:catch code=\"remote:*\">[_message]</rsb:catch></rsb:call>"));
      ProviderException missing = assertThrows(ProviderException.class, () -> ScriptEngineTest.run("<rsb:call op=\"" + base + "/none\"/>"));
      assertEquals("rsb:remote_feed_call", missing.getName());
      RenderContext ctx = new RenderContext(new ClassRegistry());
      FeedRequestSettings post = new FeedRequestSettings();
      post.method = "POST";
      ctx.requestSettings.put("", post);
      assertEquals("q=hi", ScriptEngineTest.run(ctx, "<rsb:set attr=\"q\" value=\"hi\"/><rsb:call op=\"" + base + "/echo\">[rss:title]</rsb:call>"));
      RenderContext tokenCtx = new RenderContext(new ClassRegistry());
      FeedRequestSettings token = new FeedRequestSettings();
      token.authToken = "t1";
      tokenCtx.requestSettings.put("", token);
      assertEquals("t1", ScriptEngineTest.run(tokenCtx, "<rsb:call op=\"" + base + "/token\">[rss:title]</rsb:call>"));
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void cursorsAndFeedModels() throws Exception {
    AttributeReader in = new AttributeReader();
    in.set("Table", "Sheet1");
    List<AttributeReader> records = conn.runOperation("RSSBUS.EXCELADOOPS.SELECT", in, ArgumentList.parse("SELECT * FROM Sheet1"));
    RenderContext ctx = new RenderContext(conn);
    ctx.setRenderer(new RssFeedWriter());
    RowCursorWriter w = new RowCursorWriter();
    w.setContext(ctx);
    w.write(new DefaultOutcome(null, records, conn.listColumns(null, null, "Sheet1")));
    ctx.finish();
    assertEquals(2, w.getRowCount());
    assertTrue(ctx.getOutputText().contains("<description>RowId: 2; A: pear; B: 5</description>"), ctx.getOutputText());

    FeedContainer feed = new FeedContainer();
    EntryList entries = new EntryList(feed.getFeed());
    Entry a = new Entry();
    a.setValue("title", "a");
    Entry b = new Entry();
    b.setValue("title", "b");
    entries.add(a);
    entries.add(0, b);
    assertEquals("<feed><entry><title>b</title></entry><entry><title>a</title></entry></feed>", feed.getFeed().toXml());
    entries.remove(b);
    assertEquals(1, feed.getFeed().getChildCount());
    Connection2 request = new Connection2();
    request.setAttribute("connection", conn);
    ResponseCollector collector = new ResponseCollector();
    new JsonResponder().respond(request, collector);
    assertEquals("application/json", collector.getResponse().getContentType());
    assertTrue(collector.getResponse().getBody().contains("\"Header\":\"false\""), collector.getResponse().getBody());
    RssItem item = new RssItem("t", "d <1>", "http://x");
    assertEquals("<item><title>t</title>\r\n<description>d &lt;1&gt;</description>\r\n<link>http://x</link>\r\n</item>\r\n", item.toText());
  }
}
