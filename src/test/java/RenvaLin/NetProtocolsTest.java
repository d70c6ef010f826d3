package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LDAP filters (RFC 4515 to BER), EDI DEX envelopes, WebSocket frames (RFC 6455) and the socket connectors. */
class NetProtocolsTest {
    @TempDir
    Path dir;

    private static String ldap(String filter) {
        return HexFormat.of().formatHex(new LdapFilterParser(filter.getBytes(StandardCharsets.UTF_8), 0).build().toByteArray());
    }

    private static String hex(String s) {
        return HexFormat.of().formatHex(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void ldapFiltersEncodeAsRfc4511Filters() {
        assertEquals("a311" + "0402" + hex("cn") + "040b" + hex("Babs Jensen"), ldap("(cn=Babs Jensen)"));
        assertEquals("87026376", ldap("(cv=*)"));
        assertEquals("a20c" + "a30a0402" + hex("cn") + "0404" + hex("Tim "), ldap("(!(cn=Tim ))"));
        assertEquals("a40f0401" + hex("o") + "300a" + "8004" + hex("univ") + "8102" + hex("of"), ldap("(o=univ*of*)"));
        assertEquals("a40b0402" + hex("cn") + "30058103" + hex("abc"), ldap("(cn=*abc*)"));
        assertEquals("a40b0402" + hex("cn") + "30058203" + hex("abc"), ldap("(cn=*abc)"));
        assertEquals("a5090403" + hex("age") + "04023231", ldap("(age>=21)"));
        assertEquals("a6090403" + hex("age") + "04023231", ldap("(age<=21)"));
        assertEquals("a8080402" + hex("sn") + "0402" + hex("Ja"), ldap("(sn~=Ja)"));
        // escapes: \28 and \29 are parentheses, \2a a star
        assertEquals("a30b0401" + hex("o") + "0406" + hex("(x*y) "), ldap("(o=\\28x\\2ay\\29 )"));
        String and = ldap("(&(objectClass=Person)(|(sn=Jensen)(cn=Babs J*)))");
        assertEquals("a0" + "37" + "a315040b" + hex("objectClass") + "0406" + hex("Person")
                + "a11e" + "a30c0402" + hex("sn") + "0406" + hex("Jensen") + "a40e0402" + hex("cn") + "30088006" + hex("Babs J"), and);
        // extensible match: rule, type, value, dnAttributes
        assertEquals("a928" + "810e" + hex("caseExactMatch") + "8202" + hex("cn") + "830f" + hex("Fred Flintstone") + "840100",
                ldap("(cn:caseExactMatch:=Fred Flintstone)"));
        assertEquals("a9" + "0f" + "8202" + hex("cn") + "8306" + hex("Jensen") + "8401ff", ldap("(cn:dn:=Jensen)"));
        assertEquals(335, assertThrows(CompressionException.class, () -> ldap("cn=x")).getCode());
        assertEquals(335, assertThrows(CompressionException.class, () -> ldap("(cn=x")).getCode());
        assertEquals(335, assertThrows(CompressionException.class, () -> ldap("(cn~=a*)")).getCode());
    }

    @Test
    void ldapGuidAndSidValuesBecomeText() {
        HexFormat h = HexFormat.of();
        ServerCapabilities ad = new ServerCapabilities(3, true, true);
        ColumnField guid = new ColumnField(ad, "objectGUID", h.parseHex("000102030405060708090a0b0c0d0e0f"), 0);
        assertEquals("03020100-0504-0706-0809-0a0b0c0d0e0f", new String(guid.getDecodedData(), StandardCharsets.UTF_8));
        ColumnField sid = new ColumnField(ad, "objectSid", h.parseHex("010500000000000515000000dcf4dc3b833d2b46828ba62800020000"), 0);
        assertEquals("S-1-5-21-1004336348-1177238915-682003330-512", new String(sid.getDecodedData(), StandardCharsets.UTF_8));
        assertEquals("UTF8", sid.getEncoding());
        // without the server's support, or for other attributes, the bytes stay as they are
        byte[] raw = h.parseHex("00010203");
        assertArrayEquals(raw, new ColumnField(new ServerCapabilities(2, false, false), "objectGUID", raw, 0).getDecodedData());
        assertArrayEquals(raw, new ColumnField(ad, "cn", raw, 0).getDecodedData());
        assertEquals("ISO8859_1", new ColumnField(new ServerCapabilities(2, false, false), "cn", raw, 0).getEncoding());
    }

    @Test
    void dexEnvelopeIsReadCheckedAndClosed() {
        DexEnvelopeDialect dex = new DexEnvelopeDialect();
        Vector segments = dex.readInterchange(new SegmentInput(
                "DXS*9251230013*DX*004010UCS*7*9254850000*P~\r\nST*894*0001~\r\nG82*D*12345~\r\nSE*3*0001~\r\nDXE*7*1~"));
        assertEquals(5, segments.size());
        Segment header = (Segment) segments.get(0);
        assertEquals("9251230013", dex.getSenderId(header));
        assertEquals("DX", dex.getFunctionalId(header));
        assertEquals("7", dex.getControlNumber(header));
        assertEquals("00401", dex.getVersion());
        assertFalse(dex.isNewVersion());
        assertEquals("Transmission Control Number", header.getElement(3).getDefinition().getDescription());
        Segment g82 = (Segment) segments.get(2);
        assertEquals("G82", g82.getName());
        assertEquals("12345", g82.getValue(1));
        assertEquals(3, g82.getPosition());
        assertEquals("DXE*7*2~", dex.createTrailer(header, 2).toString(dex.getDelimiters()));
        dex.readInterchange(new SegmentInput("DXS|1|DX|005010UCS|1|2|T\n"));
        assertEquals('|', dex.getDelimiters().getElementSeparator());
        assertTrue(dex.isNewVersion());
        assertEquals(1106, assertThrows(CompressionException.class, () -> dex.readInterchange(new SegmentInput("DXS*1*XX*004010UCS*1*2*P~"))).getCode());
        assertEquals(1107, assertThrows(CompressionException.class, () -> dex.readInterchange(new SegmentInput("DXS*1*DX*004010UCS*1*2*Q~"))).getCode());
        assertEquals(1104, assertThrows(CompressionException.class, () -> dex.readInterchange(new SegmentInput("DXS*1*DX*004010UCS**2*P~"))).getCode());
        assertEquals(1099, assertThrows(CompressionException.class, () -> dex.readInterchange(new SegmentInput("DXS*12345678901*DX*004010UCS*1*2*P~"))).getCode());
        assertEquals(1102, assertThrows(CompressionException.class, () -> dex.readInterchange(new SegmentInput("DXS*1*DX~"))).getCode());
        assertEquals(1003, assertThrows(CompressionException.class, () -> dex.readInterchange(new SegmentInput("ISA*00*~"))).getCode());
    }

    @Test
    void webSocketFramesFollowRfc6455() {
        HexFormat h = HexFormat.of();
        WebSocketFrame hello = new WebSocketFrame(13, 1, false, "Hello".getBytes(), 0, 5, -1);
        assertEquals("810548656c6c6f", h.formatHex(hello.encode()));
        // the masked example of RFC 6455 section 5.7
        WebSocketFrame masked = new WebSocketFrame();
        byte[] wire = h.parseHex("818537fa213d7f9f4d5158");
        assertEquals(wire.length, masked.parse(wire, 0));
        assertTrue(masked.isComplete());
        assertEquals("Hello", new String(masked.encodeAll()));
        // fragments: "Hel" then "lo"
        WebSocketFrame parts = new WebSocketFrame(13, 1, false, "Hello".getBytes(), 0, 5, 3);
        assertEquals("010348656c", h.formatHex(parts.encode()));
        assertEquals("80026c6f", h.formatHex(parts.getSubFrame(0).encode()));
        WebSocketFrame joined = new WebSocketFrame();
        assertEquals(5, joined.parse(h.parseHex("010348656c"), 0));
        assertFalse(joined.isComplete());
        assertEquals(4, joined.parse(h.parseHex("80026c6f"), 0));
        assertTrue(joined.isComplete());
        assertEquals("Hello", new String(joined.encodeAll()));
        // 256 bytes take the 16-bit length, 65536 the 64-bit one
        assertEquals("827e0100", h.formatHex(new WebSocketFrame(13, 2, false, new byte[256], 0, 256, -1).encode(), 0, 4));
        assertEquals("827f0000000000010000", h.formatHex(new WebSocketFrame(13, 2, false, new byte[65536], 0, 65536, -1).encode(), 0, 10));
        // a masked frame of ours reads back
        WebSocketFrame mine = new WebSocketFrame(13, 1, true, "masked text".getBytes(), 0, 11, -1);
        WebSocketFrame read = new WebSocketFrame();
        read.parse(mine.encode(), 0);
        assertEquals("masked text", new String(read.encodeAll()));
        assertEquals("880503e8627965", h.formatHex(WebSocketFrame.createCloseFrame(13, 1000, "bye", false).encode()));
        assertEquals("Normal Closure", WebSocketFrame.getCloseStatusText(1000));
        // the old hixie-76 framing: text between 0x00 and 0xff, or 0xff and a length
        WebSocketFrame old = new WebSocketFrame(0, 1, false, new byte[0], 0, 0, -1);
        assertEquals(4, old.parse(h.parseHex("004869ff"), 0));
        assertEquals("Hi", new String(old.encodeAll()));
        WebSocketFrame oldLength = new WebSocketFrame(0, 1, false, new byte[0], 0, 0, -1);
        oldLength.parse(h.parseHex("ff03616263"), 0);
        assertEquals("abc", new String(oldLength.encodeAll()));
        assertEquals(4003, assertThrows(CompressionException.class, () -> new WebSocketFrame(0, 1, false, new byte[0], 0, 0, -1).parse(h.parseHex("41"), 0)).getCode());
        assertTrue(WebSocketFrame.isValidUtf8("\u00e9t\u00e9".getBytes(StandardCharsets.UTF_8), 0, 5));
        assertFalse(WebSocketFrame.isValidUtf8(h.parseHex("c328"), 0, 2));
    }

    @Test
    void socketConnectorReachesALoopbackServer() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            SocketConnector c = new SocketConnector();
            c.setAddresses("", "127.0.0.1");
            assertTrue(c.getConfigured());
            try (Socket s = c.connect(0, server.getLocalPort(), false, true); Socket peer = server.accept()) {
                assertNotNull(s);
                assertTrue(c.getConnected());
                s.getOutputStream().write(42);
                assertEquals(42, peer.getInputStream().read());
            }
            c.reset();
            c.setAddresses("127.0.0.1", "127.0.0.1");
            try (Socket s = c.connect(0, server.getLocalPort(), true, true); Socket peer = server.accept()) {
                assertEquals(InetAddress.getLoopbackAddress(), s.getLocalAddress());
            }
            int closed = server.getLocalPort();
            server.close();
            SocketConnector refused = new SocketConnector();
            refused.setAddresses("", "127.0.0.1");
            assertNull(refused.connect(0, closed, false, true));
            assertFalse(refused.getConnected());
        }
    }

    @Test
    void proxyFactoryConnectorSecuresALoopbackConnection() throws Exception {
        java.io.File store = dir.resolve("server.p12").toFile();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "5", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit").redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.FileInputStream in = new java.io.FileInputStream(store)) { ks.load(in, "changeit".toCharArray()); }
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        try (ServerSocket server = ctx.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            Thread echo = new Thread(() -> {
                for (int i = 0; i < 2; i++) {
                    try (Socket s = server.accept()) { s.getOutputStream().write(s.getInputStream().read() + 1); s.getOutputStream().flush(); s.getInputStream().read(); }
                    catch (Exception ignored) { }
                }
            });
            echo.start();
            Vector<String> seen = new Vector<String>();
            boolean[] trust = { true };
            ConnectionOwner owner = new ConnectionOwner() {
                public void handleCertificate(byte[] cert, String subject, String issuer, String status, boolean[] accept) {
                    seen.add("certificate " + subject + " " + accept[0]);
                    accept[0] = trust[0];
                }
                public void handleStatus(String message) { seen.add(message); }
                public void handleError(CompressionException error, Object a, Object b) { seen.add("error"); }
            };
            // the self-signed certificate is not trusted by the system; the owner accepts it
            SocketConnector plain = new SocketConnector();
            plain.setAddresses("", "127.0.0.1");
            Connector tls = TlsConnectorFactory.create(owner, null);
            Socket secured = tls.connect(plain.connect(0, server.getLocalPort(), false, true), "localhost");
            secured.getOutputStream().write(41);
            secured.getOutputStream().flush();
            assertEquals(42, secured.getInputStream().read());
            assertTrue(seen.contains("certificate CN=localhost false"), seen.toString());
            tls.close();
            // an owner that does not accept the certificate ends the handshake
            trust[0] = false;
            Connector refused = TlsConnectorFactory.create(owner, null);
            Socket raw = plain.connect(0, server.getLocalPort(), false, true);
            assertThrows(CompressionException.class, () -> refused.connect(raw, "localhost"));
            raw.close();
            echo.join();
        }
    }

    @Test
    void platformIoAndEndpoints() throws Exception {
        BaseSystemIo io = BaseSystemIo.getInstance();
        try (DatagramSocket a = io.createDatagramSocket(InetAddress.getLoopbackAddress(), 0, true);
             DatagramSocket b = io.createDatagramSocket(InetAddress.getLoopbackAddress(), 0, false)) {
            assertTrue(io.getReuseAddress(a));
            a.send(new DatagramPacket(new byte[] { 1, 2, 3 }, 3, b.getLocalSocketAddress()));
            DatagramPacket p = new DatagramPacket(new byte[8], 8);
            b.setSoTimeout(5000);
            b.receive(p);
            assertEquals(3, p.getLength());
        }
        try (RandomAccessFile f = io.openFile(dir.resolve("pre.bin").toString(), 4096)) {
            assertEquals(4096, f.length());
        }
        assertTrue(io.listRoots().length > 0);

        EndpointBase admin = new EndpointBase("admin", null);
        admin.register(PrivilegeType.Select_priv);
        HostPortEndpoint remote = new HostPortEndpoint("admin", admin);
        remote.setHost("127.0.0.1");
        assertTrue(remote.accepts(PrivilegeType.Select_priv));
        assertFalse(remote.accepts(PrivilegeType.Drop_priv));
        assertEquals("admin@127.0.0.1:0", remote.toString());
    }
}
