package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** AS4 headers, AS3 messages over FTP, RosettaNet preambles, certificate exchange requests and B2B message attributes. */
class B2bMessagingTest {
    @TempDir
    Path dir;

    /** Collects what an AS4 client reports. */
    static class As4Events implements As4Listener {
        final Vector<String> seen = new Vector<String>();
        public void putString(String prop, String value) { seen.add(prop + "=" + value); }
        public void putInt(int prop, String value) { seen.add(prop + ":" + value); }
        public void putBytes(String a, String b, String c, byte[] d) { }
        public void putTriple(String a, String b, String c, String d) { }
        public void putArrays(String a, String[] b, String c, boolean[] d) { }
        public void onAttribute(String name, String value) { seen.add("attr " + name); }
        public void onBinaryRecord(String name, String type, String id, byte[] data) { }
        public void onRecord(String name, String type, String id, String value) { }
        public void onError(int code, String message) { seen.add("error " + code); }
        public void onWarning(int code, String message) { seen.add("warning " + code); }
        public void onProgress(int percent) { }
        public void onInfo(int code, String message) { seen.add("info " + code); }
        public void onTextAttribute(String name, String value) { seen.add("text " + name); }
        public void onFieldDetail(String name, String type, String value, String format, String description, boolean required) { }
        public void onStatus(int status) { }
        public void onChunk(int index, long offset, int length, byte[] data) { }
        public void onArrayRecord(String name, String[] values, String type, boolean[] flags) { }
    }

    @Test
    void as4HeaderIsBuiltAndReadBack() {
        As4Client sender = new As4Client();
        assertEquals("http://docs.oasis-open.org/ebxml-msg/as4/200902/service", sender.getSetting("Service"));
        sender.getSetting("FromId=org:sender");
        sender.getSetting("ToId=org:receiver");
        sender.getSetting("AgreementRef=urn:agreement:1");
        sender.getSetting("ConversationId=conv-7");
        sender.getSetting("MessageId=m1@sender");
        sender.getSetting("Timestamp=2026-01-02T03:04:05.000Z");
        String header = sender.getSetting("MessageHeaders");
        assertTrue(header.startsWith("<eb:Messaging xmlns:eb=\"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/\""), header);
        assertTrue(header.contains("<eb:MessageId>m1@sender</eb:MessageId>"), header);
        assertTrue(header.contains("<eb:From><eb:PartyId>org:sender</eb:PartyId>"), header);

        As4Events events = new As4Events();
        As4Client receiver = new As4Client(events);
        receiver.getSetting("ReadMessageHeaders=" + header);
        assertEquals("org:sender", receiver.getSetting("FromId"));
        assertEquals("conv-7", receiver.getSetting("ConversationId"));
        assertTrue(events.seen.contains("MessageId=m1@sender"), events.seen.toString());
        assertTrue(events.seen.contains("AgreementRef=urn:agreement:1"), events.seen.toString());

        // a signal message with an ebMS error
        receiver.getSetting("ReadMessageHeaders=<S:Envelope xmlns:S='s' xmlns:eb='e'><S:Header><eb:Messaging><eb:SignalMessage>"
                + "<eb:MessageInfo><eb:MessageId>s1</eb:MessageId><eb:RefToMessageId>m1@sender</eb:RefToMessageId></eb:MessageInfo>"
                + "<eb:Error errorCode='EBMS:0004' severity='failure' shortDescription='Other'/></eb:SignalMessage></eb:Messaging></S:Header></S:Envelope>");
        assertEquals("m1@sender", receiver.getSetting("RefToMessageId"));
        assertTrue(events.seen.contains("4:EBMS:0004 failure: Other"), events.seen.toString());

        As4RuntimeException bad = assertThrows(As4RuntimeException.class, () -> sender.getSetting("EncryptionAlgorithm=ROT13"));
        assertEquals(201, bad.getCode());
        assertThrows(As4RuntimeException.class, () -> new As4Client().getSetting("MessageHeaders"));
    }

    /** A saved multipart AS4 response read through the AS4 client component's ResponseFile setting. */
    @Test
    void savedAs4ResponseIsReadThroughResponseFile() throws Exception {
        Path saved = dir.resolve("error-response.txt");
        try (java.io.InputStream in = B2bMessagingTest.class.getResourceAsStream("/as4/error-response.txt")) {
            Files.copy(in, saved);
        }
        As4Events events = new As4Events();
        AS4ClientAdapter client = new AS4ClientAdapter(events, null);
        client.config("ResponseFile=" + saved);
        assertEquals("500", client.config("StatusCode"));
        assertTrue(client.config("ResponseHeaders").startsWith("HTTP/1.1 500 Internal Server Error\r\nContent-Type: multipart/related;"));
        assertTrue(events.seen.containsAll(java.util.Arrays.asList("attr Server", "text RefToMessageId", "error 4")), events.seen.toString());

        // the ebMS message goes to the element reader; the attachment is a payload record, decoded
        Vector<String> values = new Vector<String>();
        XmlPushParser reader = new XmlPushParser(new ProcessorHook() {
            public void fireValue(String value) { values.add(value); }
        }, null);
        DataCursor payloads = client.openCursor(reader, new CursorOptions("payload", true), 0, -1);
        assertTrue(values.contains("sig-1@partner"), values.toString());
        assertTrue(payloads.next());
        assertEquals("diag@partner", payloads.get("name"));
        assertEquals("diag.bin", payloads.get("filename"));
        assertArrayEquals(new byte[] { 0, 1, (byte) 0xFF, 'a' }, payloads.getData());
        assertFalse(payloads.next());

        // the Messaging header read back by an AS4 client
        As4Events back = new As4Events();
        As4Client receiver = new As4Client(back);
        receiver.getSetting("ReadMessageHeaders=" + client.config("MessageHeaders"));
        assertEquals("m1@me", receiver.getSetting("RefToMessageId"));
        assertTrue(back.seen.contains("4:EBMS:0004 failure: Other (payload rejected)"), back.seen.toString());

        CompressionException bad = assertThrows(CompressionException.class, () -> client.config("AuthScheme=9"));
        assertEquals(202, bad.getCode());
        assertThrows(CompressionException.class, () -> client.config("ResponseFile=" + dir.resolve("none.txt")));
    }

    /** A small FTP server (passive mode) that keeps uploaded files in memory. */
    static class FtpServer implements AutoCloseable {
        final ServerSocket control;
        final Hashtable<String, byte[]> files = new Hashtable<String, byte[]>();
        final Thread thread;

        FtpServer() throws Exception {
            control = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            thread = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket s = control.accept()) { session(s); } catch (Exception e) { if (control.isClosed()) return; }
                    }
                } catch (Exception ignored) { }
            });
            thread.setDaemon(true);
            thread.start();
        }

        int port() { return control.getLocalPort(); }

        private void session(Socket s) throws Exception {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = s.getOutputStream();
            String cwd = "";
            String user = "";
            ServerSocket data = null;
            reply(out, "220 test ftp");
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.split(" ")[0].toUpperCase();
                String arg = line.length() > cmd.length() ? line.substring(cmd.length() + 1) : "";
                if (cmd.equals("USER")) { user = arg; reply(out, "331 password"); }
                else if (cmd.equals("PASS")) reply(out, user.equals("as3") && arg.equals("secret") ? "230 in" : "530 denied");
                else if (cmd.equals("CWD")) { cwd = arg.replaceAll("^/|/$", ""); reply(out, cwd.equals("inbox") || cwd.isEmpty() ? "250 ok" : "550 no such folder"); }
                else if (cmd.equals("PWD")) reply(out, "257 \"/" + cwd + "\"");
                else if (cmd.equals("EPSV")) { data = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()); reply(out, "229 passive (|||" + data.getLocalPort() + "|)"); }
                else if (cmd.equals("PASV")) { data = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()); int p = data.getLocalPort(); reply(out, "227 passive (127,0,0,1," + (p >> 8) + "," + (p & 255) + ")"); }
                else if (cmd.equals("STOR")) {
                    reply(out, "150 send");
                    try (Socket d = data.accept()) { files.put(cwd + "/" + arg, d.getInputStream().readAllBytes()); }
                    data.close();
                    reply(out, "226 stored");
                } else if (cmd.equals("RETR") || cmd.equals("SIZE")) {
                    byte[] f = files.get(cwd + "/" + arg);
                    if (f == null) { reply(out, "550 not found"); if (data != null && cmd.equals("RETR")) data.close(); continue; }
                    if (cmd.equals("SIZE")) { reply(out, "213 " + f.length); continue; }
                    reply(out, "150 sending");
                    try (Socket d = data.accept()) { d.getOutputStream().write(f); }
                    data.close();
                    reply(out, "226 sent");
                } else if (cmd.equals("LIST") || cmd.equals("NLST")) {
                    reply(out, "150 listing");
                    try (Socket d = data.accept()) {
                        for (String k : files.keySet()) if (k.startsWith(cwd + "/")) d.getOutputStream().write((k.substring(cwd.length() + 1) + "\r\n").getBytes());
                    }
                    data.close();
                    reply(out, "226 listed");
                } else if (cmd.equals("QUIT")) { reply(out, "221 bye"); return; }
                else if (cmd.equals("TYPE") || cmd.equals("MODE") || cmd.equals("STRU")) reply(out, "200 ok");
                else reply(out, "502 not implemented");
            }
        }

        private static void reply(OutputStream out, String text) throws Exception {
            out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }

        public void close() throws Exception { control.close(); }
    }

    /** Collects what an AS3 client reports. */
    static class As3Events implements LogEventListener {
        final Vector<String> seen = new Vector<String>();
        byte[] received;
        public void onConnectionStatus(String event, int code, String description) { seen.add(event); }
        public void onFileInfo(String name, String value, boolean flag, long size, String info) { seen.add(info + " " + name + " " + size); }
        public void onStartTransfer(int direction) { }
        public void onError(int code, String description) { seen.add("error " + description); }
        public void onLog(int level, String message) { }
        public void onEndTransfer(int direction) { }
        public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) { }
        public void onMessageData(String name, byte[] data) { seen.add("data " + name); received = data; }
        public void onSslStatus(String message) { }
        public void onSslServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept) { }
    }

    @Test
    void as3MessageIsBuiltUploadedOverFtpAndRead() throws Exception {
        byte[] edi = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *260102*0304*U*00401*000000001*0*T*>~".getBytes(StandardCharsets.US_ASCII);
        try (FtpServer ftp = new FtpServer()) {
            As3Events events = new As3Events();
            As3Client sender = new As3Client(events, null);
            sender.setAs3From("Sender Co");
            sender.setAs3To("RECEIVER");
            byte[] message = sender.buildMessage(edi, "application/edi-x12", "order.edi");
            String head = new String(message, StandardCharsets.ISO_8859_1);
            assertTrue(head.startsWith("AS3-Version: 1.0\r\nAS3-From: \"Sender Co\"\r\nAS3-To: RECEIVER\r\nMessage-ID: <"), head);
            assertTrue(head.contains("\r\nContent-Type: application/edi-x12; name=\"order.edi\"\r\nContent-Disposition: attachment; filename=\"order.edi\"\r\n"), head);
            File file = dir.resolve("order.as3").toFile();
            Files.write(file.toPath(), message);

            sender.setUrl("ftp://as3:secret@127.0.0.1:" + ftp.port() + "/inbox/");
            sender.connect();
            sender.processFile(file.getPath());
            assertTrue(events.seen.contains("Connected"), events.seen.toString());
            assertTrue(events.seen.contains("uploaded order.as3 " + message.length), events.seen.toString());
            assertArrayEquals(message, ftp.files.get("inbox/order.as3"));
            // without Overwrite the file is not replaced
            CompressionException exists = assertThrows(CompressionException.class, () -> sender.processFile(file.getPath()));
            assertEquals(206, exists.getCode());

            As3Events inbox = new As3Events();
            As3Client receiver = new As3Client(inbox, null);
            receiver.setUrl("ftp://as3:secret@127.0.0.1:" + ftp.port() + "/inbox/");
            BufferingFtpClient download = new BufferingFtpClient(null, null);
            BufferList chunks = new BufferList();
            download.setUrl("ftp://as3:secret@127.0.0.1:" + ftp.port() + "/inbox/");
            download.setCallback(chunks);
            receiver.readMessage(download.download("order.as3"));
            assertEquals(message.length, chunks.getBytes().length);
            assertEquals("Sender Co", receiver.getFrom());
            assertEquals("RECEIVER", receiver.getTo());
            assertEquals("data order.edi", inbox.seen.lastElement());
            assertArrayEquals(edi, inbox.received);

            As3Client wrong = new As3Client(null, null);
            wrong.setUrl("ftp://as3:wrong@127.0.0.1:" + ftp.port() + "/inbox/");
            assertThrows(CompressionException.class, wrong::connect);
            assertThrows(CompressionException.class, () -> wrong.setUrl("http://host/"));
        }
    }

    @Test
    void preamblesAreReadInBothRnifFormats() {
        PreambleParser p = new PreambleParser(null);
        p.load("<?xml version=\"1.0\"?><!DOCTYPE Preamble SYSTEM \"Preamble_MS_V02_00.dtd\"><Preamble>"
                + "<DateTimeStamp>20260102T030405.000Z</DateTimeStamp><GlobalAdministeringAuthorityCode>RosettaNet</GlobalAdministeringAuthorityCode>"
                + "<GlobalUsageCode>Production</GlobalUsageCode><VersionIdentifier>V02.00</VersionIdentifier></Preamble>");
        assertEquals("RosettaNet", p.getAuthorityCode());
        assertEquals("V02.00", p.getVersionId());
        assertEquals(1, p.getUsageCode());
        assertEquals("20260102T030405.000Z", p.getTimestamp());
        assertFalse(p.isModified());
        p.setFormat(1);
        p.load("<Preamble><standardName><GlobalAdministeringAuthorityCode>RosettaNet</GlobalAdministeringAuthorityCode></standardName>"
                + "<standardVersion><VersionIdentifier>1.1</VersionIdentifier></standardVersion></Preamble>");
        assertEquals("1.1", p.getVersionId());
        assertEquals(0, p.getUsageCode());
        p.setFormat(0);
        CompressionException unknown = assertThrows(CompressionException.class, () -> p.load("<Preamble><DateTimeStamp>x</DateTimeStamp>"
                + "<GlobalAdministeringAuthorityCode>R</GlobalAdministeringAuthorityCode><GlobalUsageCode>Staging</GlobalUsageCode>"
                + "<VersionIdentifier>V02.00</VersionIdentifier></Preamble>"));
        assertEquals(3008, unknown.getCode());
        assertThrows(CompressionException.class, () -> p.load("<Preamble><VersionIdentifier>V02.00</VersionIdentifier></Preamble>"));
        assertThrows(CompressionException.class, () -> p.load("<ServiceHeader/>"));
    }

    @Test
    void trustRequestCarriesTheStoredCertificate() throws Exception {
        File store = dir.resolve("partner.p12").toFile();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "partner",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Partner, O=Example, ST=Bavaria, C=DE", "-validity", "30",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit").redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor(), new String(keytool.getInputStream().readAllBytes()));
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.FileInputStream in = new java.io.FileInputStream(store)) { ks.load(in, "changeit".toCharArray()); }
        java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) ks.getCertificate("partner");

        TrustRequest request = new TrustRequest();
        assertTrue(request.getContentId().endsWith(".p7b"));
        request.setStore(2, store.getPath(), "partner", "changeit");
        request.setRespondByDate("2026-02-01");
        request.setResponseUrl("https://partner.example/trust");
        request.setCertUsage(1 | 8);
        String xml = request.getRequestXml(true);
        assertTrue(xml.contains("<CertUsage>tlsClient</CertUsage>\r\n    <CertUsage>digitalSignature</CertUsage>"), xml);
        assertFalse(xml.contains("tlsServer"), xml);
        assertTrue(xml.contains("<ds:X509IssuerName>CN=Partner,O=Example,ST=Bavaria,C=DE</ds:X509IssuerName>"), xml);
        assertTrue(xml.contains("<ds:X509SerialNumber>" + cert.getSerialNumber() + "</ds:X509SerialNumber>"), xml);
        assertArrayEquals(cert.getEncoded(), request.getCertificate());

        TrustRequest response = new TrustRequest(false);
        response.setStore(2, store.getPath(), "partner", "changeit");
        response.setCertStatus(2, "Expired");
        String answer = response.getResponseXml(false);
        assertTrue(answer.contains("<CertStatus>Rejected</CertStatus>\r\n    <ReasonForRejection>Expired</ReasonForRejection>"), answer);
        assertEquals("255", TrustRequest.hexToDecimal("ff"));
        assertEquals(new java.math.BigInteger("0123456789abcdef01", 16).toString(), TrustRequest.hexToDecimal("0123456789abcdef01"));
        TrustRequest missing = new TrustRequest();
        missing.setStore(2, dir.resolve("none.p12").toString(), "", "x");
        assertEquals(508, assertThrows(CompressionException.class, () -> missing.getRequestXml(false)).getCode());
    }

    @Test
    void messageAttributesKeepHeadersOptionsAndAttachments() throws Exception {
        Vector<String> events = new Vector<String>();
        MessageListener listener = new MessageListener() {
            public void onMessage(int code, String message) { events.add(code + " " + message); }
            public void onData(byte[] data) { }
            public void onError(int code, String message, int severity, String source, String state, String detail, int line) { }
        };
        MessageAttributes m = new MessageAttributes(listener, "msg1");
        m.setTransactionCode("3A4");
        assertEquals("3A4", m.config("TransactionCode"));
        m.config("GlobalProcessCode=Manage Purchase Order");
        assertEquals("Manage Purchase Order", m.config("GlobalProcessCode"));
        assertEquals("sha1", m.getSignature());
        m.config("SignatureAlgorithm=SHA256");
        assertEquals("sha-256", m.config("SignatureAlgorithm"));
        m.config("RequireSignature=true");
        assertEquals("true", m.config("RequireSignature"));
        m.setDataString("From: a@example.org\r\nSubject: order\r\n  continued\r\n\r\nbody");
        assertEquals("From: a@example.org\r\nSubject: order continued", m.config("TransferredHeaders"));
        m.setData(new byte[] { 1, (byte) 0xAB });
        assertEquals("01ab", m.config("TransferredData").toLowerCase());
        Files.write(dir.resolve("po.xml"), "<po/>".getBytes());
        m.setAttachmentPath(dir.toString());
        m.setAttachmentFilename("po.xml");
        assertEquals("po.xml", m.config("AttachmentFilename[po.xml]"));
        assertEquals("", m.config("AttachmentFilename[other.xml]"));
        m.onEvent(7, "sent");
        assertEquals("7 sent", events.get(0));
        assertThrows(CompressionException.class, () -> m.config("NoSuchSetting"));
        assertThrows(CompressionException.class, () -> m.config("SignatureAlgorithm=rot13"));
    }
}
