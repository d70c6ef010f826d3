package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** E-mail address lists, MIME attachments, quoted-printable decoding and SMTP dot-stuffing. */
class MailMimeTest {

    @Test
    void addressListsSplitAndJoin() {
        Vector list = new Vector();
        AddressTokenizer.setAddresses(list, "\"Doe, John\" <john@example.org>, jane@example.org; <bob@x.org>", 1);
        AddressTokenizer.setAddresses(list, "cc@example.org", 2);
        assertEquals(4, list.size());
        AddressEntry first = (AddressEntry) list.get(0);
        assertEquals("Doe, John", first.getDisplayName());
        assertEquals("john@example.org", first.getAddress());
        assertEquals("\"Doe, John\" <john@example.org>, jane@example.org, bob@x.org", AddressTokenizer.joinAddresses(list, 1));
        // setting a type again replaces only the entries of that type
        AddressTokenizer.setAddresses(list, "Team <team@example.org>", 1);
        assertEquals("\"Team\" <team@example.org>", AddressTokenizer.joinAddresses(list, 1));
        assertEquals("cc@example.org", AddressTokenizer.joinAddresses(list, 2));
        AddressTokenizer.setAddresses(list, "", 2);
        assertEquals("", AddressTokenizer.joinAddresses(list, 2));
    }

    @Test
    void attachmentsRoundTripAsMimeParts() throws Exception {
        byte[] data = "Gr\u00fc\u00dfe aus M\u00fcnchen\r\n".repeat(8).getBytes(StandardCharsets.UTF_8);
        Attachment a = new Attachment("text/plain", "/tmp/notes/gruss.txt", new ByteArrayInputStream(data), "utf-8");
        assertEquals("attachment", a.getDisposition());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        a.writeTo(out);
        String part = out.toString(StandardCharsets.ISO_8859_1);
        assertTrue(part.startsWith("Content-Type: text/plain; charset=\"utf-8\"; name=\"gruss.txt\"\r\n"
                + "Content-Disposition: attachment; filename=\"gruss.txt\"\r\nContent-Transfer-Encoding: base64\r\n\r\n"), part);
        for (String line : part.split("\r\n")) assertTrue(line.length() <= 76, line);
        Attachment back = new Attachment();
        back.load(out.toByteArray());
        assertEquals("gruss.txt", back.getFilename());
        assertEquals("text/plain", back.getMimeType());
        assertEquals("utf-8", back.getCharset());
        assertArrayEquals(data, back.getContent().readAllBytes());

        Attachment qp = new Attachment("text/plain", "", new ByteArrayInputStream("Caf\u00e9 = 1 \r\nnext".getBytes(StandardCharsets.UTF_8)), "utf-8");
        qp.setTransferEncoding("quoted-printable");
        ByteArrayOutputStream qpOut = new ByteArrayOutputStream();
        qp.writeTo(qpOut);
        assertTrue(qpOut.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\nCaf=C3=A9 =3D 1=20\r\nnext\r\n"), qpOut.toString());
        Attachment qpBack = new Attachment();
        qpBack.load(qpOut.toByteArray());
        assertEquals("Caf\u00e9 = 1 \r\nnext", new String(qpBack.getContent().readAllBytes(), StandardCharsets.UTF_8));
        assertThrows(CompressionException.class, () -> new Attachment().load("Content-Type: text/plain".getBytes()));
    }

    @Test
    void quotedPrintableDecodesAcrossPieces() {
        QuotedPrintableDecoder d = new QuotedPrintableDecoder();
        byte[] in = "Caf=C3=A9 au =\r\nlait=3D1=0D=0A".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // fed one byte at a time, a split "=XX" waits for its rest
        for (int i = 0; i < in.length; i++) out.writeBytes(d.decode(in, i, 1));
        assertEquals("Caf\u00e9 au lait=1\r\n", out.toString(StandardCharsets.UTF_8));
        assertEquals("ab", new String(new QuotedPrintableDecoder().decode("a=62".getBytes(), 0, 4)));
        CompressionException bad = assertThrows(CompressionException.class, () -> new QuotedPrintableDecoder().decode("x=ZZ".getBytes(), 0, 4));
        assertEquals("Protocol error.", bad.getMessage());
    }

    @Test
    void dotStuffingDoublesLeadingDots() throws Exception {
        byte[] message = ".first\r\nplain\r\n..two\r\na.b\r\n.\r\n".getBytes(StandardCharsets.US_ASCII);
        String expected = "..first\r\nplain\r\n...two\r\na.b\r\n..\r\n";
        assertEquals(expected, new String(new DotStuffingInputStream(new ByteArrayInputStream(message)).readAllBytes(), StandardCharsets.US_ASCII));
        // small reads give the same bytes
        InputStream in = new DotStuffingInputStream(new ByteArrayInputStream(message));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[3];
        int n;
        while ((n = in.read(buf, 0, buf.length)) > 0) out.write(buf, 0, n);
        assertEquals(expected, out.toString(StandardCharsets.US_ASCII));
    }
}
