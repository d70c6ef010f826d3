package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** OFTP 2 (RFC 5024): the Start Session command and end-to-end responses (EERP, NERP) built, read back and signed. */
class OftpRecordsTest {
    static byte[] sfid() {
        RecordWriter w = new RecordWriter(false);
        w.write("H");
        w.writeField("INVOICE.DAT", 26, "Dataset");
        w.writeField("", 3, "Reserved");
        w.writeField("20240501", 8, "Date");
        w.writeField("1020304567", 10, "Time");
        w.writeField("USERDATA", 8, "User");
        w.writeField("O0013000000DEST", 25, "Destination");
        w.writeField("O0013000000ORIG", 25, "Originator");
        return w.toByteArray();
    }

    @Test
    void endToEndAndNegativeResponsesRoundTrip() {
        EndToEndResponse record = new EndToEndResponse();
        record.copyFrom(new StartFileCommand(sfid(), 0, 2));
        RecordWriter eerp = new RecordWriter(false);
        record.writeEntryRecord(eerp, 2, null, null, false);
        String e = new String(eerp.toByteArray());
        assertEquals(106, e.length());
        assertEquals("EINVOICE.DAT                  20240501" + "1020304567" + "        O0013000000DEST", e.substring(0, 71));
        EndToEndResponse back = new EndToEndResponse();
        back.readHeader(eerp.toByteArray(), 0, 2);
        assertEquals("INVOICE.DAT", back.getName());
        assertEquals("O0013000000ORIG", back.getOriginator());
        assertEquals("2024-05-01T10:20:30.4567+02:00", back.translate("Europe/Paris"));

        record.setReasonCode(3);
        record.setReasonText("Virtual file not found");
        RecordWriter nerp = new RecordWriter(false);
        record.writeNoteRecord(nerp, 2, null, null, false);
        EndToEndResponse note = new EndToEndResponse();
        note.readExtendedHeader(nerp.toByteArray(), 0, 2);
        assertEquals(3, note.getReasonCode());
        assertEquals("Virtual file not found", note.getReasonText());
        assertEquals("O0013000000ORIG", note.getCreator());
        assertEquals(153, nerp.toByteArray().length);

        ConnectionSettings ssid = new ConnectionSettings();
        ssid.setVersionIndex(3);
        ssid.setRemoteSsid("O0013000000ORIG");
        ssid.setRemotePassword("PASSWD");
        ssid.setSsFlag(true);
        RecordWriter x = new RecordWriter(false);
        ssid.writeTo(x);
        String s = new String(x.toByteArray());
        assertEquals("X5O0013000000ORIG          PASSWD  02048BNYN099Y    ", s.substring(0, 52));
        assertEquals(61, s.length());
        ConnectionSettings parsed = new ConnectionSettings();
        parsed.parse(x.toByteArray(), 0);
        assertEquals("O0013000000ORIG", parsed.getRemoteSsid());
        assertTrue(parsed.isVersionFive());
        assertEquals(99, parsed.getCredit());

        RecordWriter w = new RecordWriter(false);
        assertThrows(CompressionException.class, () -> w.writeField("x".repeat(27), 26, "Virtual File Name"));
        assertThrows(CompressionException.class, () -> w.writeNumber(1000, 3, "Credit"));
        assertThrows(CompressionException.class, () -> new StartFileCommand("X".getBytes(), 0, 2));
    }

    @Test
    void version3ResponsesCarryHashAndSignature(@TempDir Path dir) throws Exception {
        String p12 = dir.resolve("oftp.p12").toString();
        Process k = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-keysize",
                "2048", "-alias", "oftp", "-dname", "CN=OFTP Test", "-validity", "2", "-keystore", p12, "-storetype", "PKCS12",
                "-storepass", "changeit").redirectErrorStream(true).start();
        assertTrue(k.waitFor(60, TimeUnit.SECONDS) && k.exitValue() == 0);
        Certificate cert = new Certificate(Certificate.PFX_FILE, p12, "changeit", "*");
        ContentSource signer = new ContentSource() {
            public PrivateKey getPrivateKey() {
                return cert.getPrivateKey();
            }

            public X509Certificate getCertificate() {
                return cert.getX509();
            }
        };
        EndToEndResponse record = new EndToEndResponse();
        StartFileCommand source = new StartFileCommand(sfid(), 0, 2);
        source.setFirstBytes(new byte[] { 1, 2, 3, 4 });
        record.copyFrom(source);
        RecordWriter eerp = new RecordWriter(false);
        record.writeEntryRecord(eerp, 3, signer, null, false);
        EndToEndResponse back = new EndToEndResponse();
        back.readHeader(eerp.toByteArray(), 0, 3);
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, back.getFirstBytes());
        byte[] cms = back.getSecondBytes();
        assertArrayEquals(record.getSecondBytes(), cms);
        assertEquals(0x30, cms[0] & 0xFF);
        // the signature value closes the SignerInfo: RSA-2048 over the signed fields
        Signature v = Signature.getInstance("SHA256withRSA");
        v.initVerify(cert.getX509());
        v.update(record.buildHeader(3));
        assertTrue(v.verify(Arrays.copyOfRange(cms, cms.length - 256, cms.length)));
    }
}
