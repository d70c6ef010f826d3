package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * OpenPGP keys, S2K, messages and PGP/MIME against keys, signatures and messages made with GnuPG
 * 2.2 (src/test/resources/pgp): alice (RSA, unprotected), bob (RSA, passphrase "secret1", iterated
 * and salted S2K with AES-128), ed (Ed25519).
 */
class PgpTest {
    static final String ALICE_FPR = "BBA2F4FA463E9AB027A7D78175C4937AA78A7A2F";
    static final String ALICE_SUBKEY = "97864F5136D17FAB";

    static byte[] read(String name) throws Exception {
        try (InputStream in = PgpTest.class.getResourceAsStream("/pgp/" + name)) {
            return in.readAllBytes();
        }
    }

    static PgpKeyEntry key(String name, boolean secret) throws Exception {
        return new PgpKeyEntry(read(name + ".pub.asc"), secret ? read(name + ".sec.asc") : null, "*");
    }

    @Test
    void keysParseAndExportAsGnupgWroteThem() throws Exception {
        PgpKeyEntry alice = key("alice", true);
        assertEquals(ALICE_FPR, alice.getFingerprint());
        assertEquals(2048, alice.getBitLength());
        assertEquals(1, alice.getKeyAlgorithm());
        assertTrue(alice.hasSecretKey());
        assertTrue(alice.hasSubKeyId(ALICE_SUBKEY));
        assertTrue(alice.hasUserId("alice@example.com"));
        BufferList id = new BufferList();
        alice.exportPublicKey(id);
        assertEquals("75C4937AA78A7A2F", id.get());
        assertTrue(alice.toString().contains("Subkey: " + ALICE_SUBKEY + " RSA 2048"));

        // the exported public key holds the packets GnuPG exported
        Vector ours = PgpKey.readPackets(PgpKey.dearmorAll(alice.getPublicKeyText().getBytes()));
        Vector gpg = PgpKey.readPackets(PgpKey.dearmorAll(read("alice.pub.asc")));
        assertEquals(gpg.size(), ours.size());
        for (int i = 0; i < gpg.size(); i++)
            assertArrayEquals((byte[]) ((Object[]) gpg.get(i))[1], (byte[]) ((Object[]) ours.get(i))[1]);
        assertTrue(alice.getSecretKeyText().startsWith("-----BEGIN PGP PRIVATE KEY BLOCK-----"));

        // a key ring with several keys: select by user id, key id; unknown ones are refused
        byte[] ring = ByteArrays.concat(read("alice.pub.asc"), read("ed.pub.asc"));
        assertEquals("F348D9DE98E26D0EF63576BEFEAA69B93F9CDD2B", new PgpKeyEntry(ring, null, "ed@example.com").getFingerprint());
        assertEquals(ALICE_FPR, new PgpKeyEntry(ring, null, ALICE_SUBKEY).getFingerprint());
        CompressionException e = assertThrows(CompressionException.class, () -> new PgpKeyEntry(ring, null, "nobody@example.com"));
        assertEquals(114, e.getCode());
        byte[] bad = read("alice.pub.asc");
        bad[bad.length - 100] ^= 1;
        assertThrows(CompressionException.class, () -> new PgpKeyEntry(bad, null, "*"));
    }

    @Test
    void s2kSpecifiersParseWriteAndUnlockKeys() throws Exception {
        byte[] spec = { 3, 2, 1, 2, 3, 4, 5, 6, 7, 8, (byte) 96 };
        S2kSpec s2k = new S2kSpec();
        assertEquals(11, s2k.parse(spec, 0));
        BufferList out = new BufferList();
        s2k.write(out);
        assertArrayEquals(spec, out.getBytes());
        assertEquals("Type: Iterated and Salted S2K, Hash: SHA1, Salt: 0102030405060708, Count: 96, real is: 65536", s2k.toString());
        // the key: SHA-1 over 65536 bytes of salt || passphrase, repeated
        KeyBuffer k = new KeyBuffer();
        s2k.generateKey(k, "pw", 128);
        java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-1");
        byte[] unit = { 1, 2, 3, 4, 5, 6, 7, 8, 'p', 'w' };
        for (int n = 65536; n > 0; n -= unit.length)
            sha.update(unit, 0, Math.min(unit.length, n));
        assertArrayEquals(Arrays.copyOf(sha.digest(), 16), k.getBytes());
        assertThrows(CompressionException.class, () -> new S2kSpec().parse(new byte[0], 0));

        // bob's secret key is protected with an S2K specifier: the passphrase unlocks it
        PgpKeyEntry bob = key("bob", true);
        bob.setPassphrase("secret1");
        PgpEngine e = new PgpEngine(null, null);
        e.getSecretKeys().add(bob);
        e.getSignerKeys().add(key("alice", false));
        e.setInputMessage(read("alice-to-bob.asc"));
        e.decrypt();
        assertEquals("gpg signed+encrypted for bob\n", new String(e.getOutputMessage()));
        assertEquals("75C4937AA78A7A2F", e.getSignerKeyId());

        PgpKeyEntry wrong = key("bob", true);
        wrong.setPassphrase("wrong");
        PgpEngine w = new PgpEngine(null, null);
        w.getSecretKeys().add(wrong);
        w.setInputMessage(read("alice-to-bob.asc"));
        assertThrows(CompressionException.class, w::decrypt);
    }

    @Test
    void messagesEncryptSignAndVerify() throws Exception {
        byte[] data = read("data.txt");
        // GnuPG's detached signature verifies
        PgpEngine v = new PgpEngine(null, null);
        v.getSignerKeys().add(key("alice", false));
        v.config("DetachedSignatureData=" + StringUtil2.toHex(read("data.txt.asc")));
        v.setDetachedSignature(true);
        v.setInputMessage(data);
        v.verifySignature();
        v.setInputMessage("line one\nline 2\n".getBytes());
        assertThrows(CompressionException.class, v::verifySignature);

        // our signatures (RSA and Ed25519) verify, in detached and one-pass form
        for (String name : new String[] { "alice", "ed" }) {
            PgpEngine s = new PgpEngine(null, null);
            s.getSecretKeys().add(key(name, true));
            s.setArmor(true);
            s.setDetachedSignature(true);
            s.setInputMessage(data);
            s.sign();
            PgpEngine c = new PgpEngine(null, null);
            c.getSignerKeys().add(key(name, false));
            c.config("DetachedSignatureData=" + StringUtil2.toHex(s.getOutputMessage()));
            c.setDetachedSignature(true);
            c.setInputMessage(data);
            c.verifySignature();
            s.setDetachedSignature(false);
            s.setTextMode(true);
            s.sign();
            c.setDetachedSignature(false);
            c.setInputMessage(s.getOutputMessage());
            c.verifySignature();
            assertArrayEquals(data, c.getOutputMessage());
        }

        // encrypted and signed for bob, with each compression; a changed byte fails the integrity check
        for (String method : new String[] { "zip", "zlib", "bzip2", "none" }) {
            PgpEngine enc = new PgpEngine(null, null);
            enc.getRecipientKeys().add(key("bob", false));
            enc.getSecretKeys().add(key("alice", true));
            enc.setCompressionMethod(method);
            enc.setEncryptingAlgorithm("aes128");
            enc.setInputMessage(data);
            enc.signAndEncrypt();
            byte[] msg = enc.getOutputMessage();
            PgpKeyEntry bob = key("bob", true);
            bob.setPassphrase("secret1");
            PgpEngine dec = new PgpEngine(null, null);
            dec.getSecretKeys().add(bob);
            dec.getSignerKeys().add(key("alice", false));
            dec.setInputMessage(msg);
            dec.decrypt();
            assertArrayEquals(data, dec.getOutputMessage(), method);
            if (method.equals("zip")) {
                msg[msg.length - 30] ^= 1;
                dec.setInputMessage(msg);
                assertThrows(CompressionException.class, dec::decrypt);
            }
        }
        PgpEngine noKey = new PgpEngine(null, null);
        noKey.setInputMessage(data);
        assertThrows(CompressionException.class, noKey::encrypt);
        assertThrows(CompressionException.class, () -> noKey.setEncryptingAlgorithm("rot13"));
    }

    @Test
    void pgpMimeMessagesSignVerifyAndEncrypt() throws Exception {
        PgpSecureMessage m = new PgpSecureMessage(null, null);
        m.setKeyDataPrimary(read("alice.pub.asc"));
        m.setKeyDataSecondary(read("alice.sec.asc"));
        m.setContentType("Content-Type: text/plain; charset=utf-8");
        m.setData("Dear Bob,\r\nthe numbers are in.\r\n".getBytes());
        m.setArmorOutput(true);
        m.signMessage(true);
        assertTrue(m.getContentType().startsWith("Content-Type: multipart/signed; protocol=\"application/pgp-signature\"; micalg=sha256; boundary=\""));
        assertTrue(new String(m.getData()).contains("-----BEGIN PGP SIGNATURE-----"));

        PgpSecureMessage v = new PgpSecureMessage(null, null);
        v.setKeyDataPrimary(read("alice.pub.asc"));
        v.setContentType(m.getContentType());
        v.setData(m.getData());
        assertTrue(v.verifyMessage());
        assertEquals("Dear Bob,\r\nthe numbers are in.\r\n", new String(v.getData()));
        assertEquals("Content-Type: text/plain; charset=utf-8", v.getContentType());

        PgpSecureMessage t = new PgpSecureMessage(null, null);
        t.setKeyDataPrimary(read("alice.pub.asc"));
        t.setContentType(m.getContentType());
        t.setData(new String(m.getData()).replace("numbers", "NUMBERS").getBytes());
        assertThrows(CompressionException.class, t::verifyMessage);

        PgpSecureMessage e = new PgpSecureMessage(null, null);
        e.setKeyDataPrimary(read("bob.pub.asc"));
        e.setContentType("Content-Type: text/plain");
        e.setData("secret numbers".getBytes());
        e.encryptMessage(true, false);
        assertTrue(e.getContentType().startsWith("Content-Type: multipart/encrypted; protocol=\"application/pgp-encrypted\""));
        MimeBuilder parts = new MimeBuilder(null, null);
        parts.setContentType(e.getContentType());
        parts.setData(e.getData());
        parts.parse();
        assertEquals("Version: 1\r\n", new String(parts.getPart(0).getData()));
        PgpKeyEntry bob = key("bob", true);
        bob.setPassphrase("secret1");
        PgpEngine dec = new PgpEngine(null, null);
        dec.getSecretKeys().add(bob);
        dec.setInputMessage(parts.getPart(1).getData());
        dec.decrypt();
        assertEquals("Content-Type: text/plain\r\n\r\nsecret numbers", new String(dec.getOutputMessage()));
    }

    @Test
    void compressedDataPacketsRoundTripInMemoryAndStreamed() throws Exception {
        byte[] data = new byte[300000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) ("spreadsheet ".charAt(i % 12) + (i / 5000));
        for (int alg = 0; alg <= 3; alg++) {
            CompressedDataPacket c = new CompressedDataPacket();
            c.setAlgorithm((byte) alg);
            c.compressData(data, data.length);
            byte[] packet = c.encode();
            CompressedDataPacket d = new CompressedDataPacket();
            assertEquals(packet.length, d.decode(packet, 0));
            assertEquals(alg, d.getAlgorithm());
            BufferList out = new BufferList();
            d.decompressInto(out);
            assertArrayEquals(data, out.getBytes(), "algorithm " + alg);

            // streamed: written in partial body lengths, read back in pieces
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            CompressedDataPacket w = new CompressedDataPacket();
            w.setAlgorithm((byte) alg);
            w.beginWrite(stream);
            w.writeData(data, 0, data.length);
            w.endWrite();
            CompressedDataPacket r = new CompressedDataPacket();
            r.beginRead(new ByteArrayInputStream(stream.toByteArray()));
            ByteArrayOutputStream back = new ByteArrayOutputStream();
            byte[] buf = new byte[7000];
            for (int n; (n = r.readData(buf, 0, buf.length)) > 0;)
                back.write(buf, 0, n);
            assertArrayEquals(data, back.toByteArray(), "streamed algorithm " + alg);
        }
        CompressedDataPacket empty = new CompressedDataPacket();
        assertThrows(DecodeException.class, empty::encode);
        assertThrows(DecodeException.class, () -> new CompressedDataPacket().decode(new byte[] { (byte) 0xCB, 2, 1, 0 }, 0));
    }
}
