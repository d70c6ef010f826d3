package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** HTTP requests (cookies, proxy, transfer callbacks) and cookie parsing against servers on loopback. */
class NetHttpTest {
    private final Vector<HttpServer> servers = new Vector<HttpServer>();

    @AfterEach
    void stop() {
        for (HttpServer s : servers) s.stop(0);
    }

    private HttpServer serve(String path, com.sun.net.httpserver.HttpHandler h) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext(path, h);
        s.start();
        servers.add(s);
        return s;
    }

    private static void reply(HttpExchange x, int status, String contentType, byte[] body) throws IOException {
        x.getResponseHeaders().add("Content-Type", contentType);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) { o.write(body); }
    }

    private static String url(HttpServer s, String path) {
        return "http://127.0.0.1:" + s.getAddress().getPort() + path;
    }

    /** Records the transfer callback events. */
    static class Events implements TransferCallback {
        final StringBuilder log = new StringBuilder();
        public void onHeader(String value) { if (value.startsWith("X-")) log.append("header ").append(value).append('\n'); }
        public void onCookie(String value) { log.append("cookie ").append(value).append('\n'); }
        public void onStatus(int code, String text) { log.append("status ").append(code).append('\n'); }
        public void onRedirect(String url) { log.append("redirect\n"); }
        public void onError(String value) { log.append("error ").append(value).append('\n'); }
        public void onStart() { log.append("start\n"); }
        public void onFinish() { log.append("finish\n"); }
    }

    @Test
    void getKeepsCookiesDecodesCharsetAndReportsTransfer() throws Exception {
        Vector<String> seenCookies = new Vector<String>();
        HttpServer s = serve("/", x -> {
            seenCookies.add(String.valueOf(x.getRequestHeaders().getFirst("Cookie")));
            x.getResponseHeaders().add("Set-Cookie", "session=abc123; Path=/; Expires=Wed, 21 Oct 2037 07:28:00 GMT; HttpOnly");
            x.getResponseHeaders().add("X-Trace", "t1");
            reply(x, 200, "text/plain; charset=ISO-8859-1", "Gr\u00fc\u00dfe".getBytes(StandardCharsets.ISO_8859_1));
        });
        RequestInfo info = new RequestInfo();
        Events events = new Events();
        info.setCallback(events);
        StringBuilder text = new StringBuilder();
        HttpRequest req = new HttpRequest(info, (c, o, n) -> text.append(c, o, n));
        req.setUrl(url(s, "/a"));
        req.get();
        req.get();
        assertEquals("Gr\u00fc\u00dfeGr\u00fc\u00dfe", text.toString());
        assertEquals("null", seenCookies.get(0));
        assertEquals("session=abc123", seenCookies.get(1));
        assertEquals(1, info.getCookies().size());
        CookieEntry c = info.getCookies().get(0);
        assertEquals("/", c.getPath());
        assertEquals("Wed, 21 Oct 2037 07:28:00 GMT", c.getExpires());
        String[] exchanges = events.log.toString().split("finish\n");
        assertEquals(2, exchanges.length);
        for (String one : exchanges) {
            assertTrue(one.startsWith("start\nstatus 200\n"), one);
            assertTrue(one.contains("cookie session=abc123; Path=/; Expires=Wed, 21 Oct 2037 07:28:00 GMT; HttpOnly\n"), one);
            assertTrue(one.toLowerCase().contains("header x-trace: t1\n"), one);
        }
    }

    @Test
    void requestGoesThroughTheProxyWithBasicAuthorization() throws Exception {
        Vector<String> seen = new Vector<String>();
        HttpServer proxy = serve("/", x -> {
            seen.add(x.getRequestURI().toString());
            seen.add(x.getRequestHeaders().getFirst("Proxy-Authorization"));
            reply(x, 200, "text/plain", "via proxy".getBytes(StandardCharsets.UTF_8));
        });
        RequestInfo info = new RequestInfo();
        info.setProxy(new ProxySettings("127.0.0.1", proxy.getAddress().getPort(), "joe", "secret", 0, false));
        StringBuilder text = new StringBuilder();
        HttpRequest req = new HttpRequest(info, (c, o, n) -> text.append(c, o, n));
        // the origin does not exist: only the proxy answers
        req.setUrl("http://origin.invalid/data?q=1");
        req.get();
        assertEquals("via proxy", text.toString());
        assertEquals("http://origin.invalid/data?q=1", seen.get(0));
        assertEquals("Basic am9lOnNlY3JldA==", seen.get(1));
    }

    @Test
    void errorStatusesFailAndReachTheCallback() throws Exception {
        HttpServer s = serve("/", x -> {
            if (x.getRequestURI().getPath().equals("/auth")) reply(x, 401, "text/plain", "no".getBytes());
            else reply(x, 500, "text/plain", "boom".getBytes());
        });
        RequestInfo info = new RequestInfo();
        Events events = new Events();
        info.setCallback(events);
        HttpRequest req = new HttpRequest(info, (c, o, n) -> { });
        req.setUrl(url(s, "/auth"));
        assertThrows(HttpAuthException.class, req::get);
        req.setUrl(url(s, "/fail"));
        HttpErrorException e = assertThrows(HttpErrorException.class, req::get);
        assertTrue(e.getMessage().contains("500"), e.getMessage());
        assertTrue(events.log.toString().contains("status 401\nerror HTTP protocol error. 401"), events.log.toString());
        assertTrue(events.log.toString().endsWith("error HTTP protocol error. 500 Internal Server Error\nfinish\n"), events.log.toString());
    }

    @Test
    void cookiesParseAndOnlyGoWhereTheyBelong() throws Exception {
        CookieEntry c = CookieEntry.parse("id=\"a b\"; Domain=.example.com; Path=/app; Secure");
        assertEquals("id", c.getName());
        assertEquals("a b", c.getValue());
        assertEquals(".example.com", c.getDomain());
        assertTrue(c.isSecure());
        assertNull(CookieEntry.parse(""));
        Vector<String> seen = new Vector<String>();
        HttpServer s = serve("/", x -> {
            seen.add(String.valueOf(x.getRequestHeaders().getFirst("Cookie")));
            reply(x, 200, "text/plain", new byte[0]);
        });
        RequestInfo info = new RequestInfo();
        info.addCookie(new CookieEntry("a", "1", "", "", "/app", false, true));
        info.addCookie(new CookieEntry("b", "2", "", "other.test", "", false, true));
        info.addCookie(new CookieEntry("c", "3", "", "", "", true, true));
        info.addCookie(new CookieEntry("a", "9", "", "", "/app", false, true));
        HttpRequest req = new HttpRequest(info, null);
        req.setUrl(url(s, "/app/x"));
        req.get();
        req.setUrl(url(s, "/"));
        req.get();
        assertEquals("a=9", seen.get(0));
        assertEquals("null", seen.get(1));
    }
}
