package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

/**
 * The TLS PRFs against published and openssl values, TlsSocketConnector against a JSSE server on
 * loopback with a client certificate, and the AEAD record codec.
 */
class TlsTest {
    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s.replace(":", ""));
    }

    static byte[] seed(String label, String hexSeed) {
        return ByteArrays.concat(label.getBytes(), hex(hexSeed));
    }

    // The test values of the TLS 1.2 PRFs (IETF TLS list) and of the TLS 1.0 PRF made with
    // openssl kdf -kdfopt digest:MD5-SHA1 TLS1-PRF (an odd secret length: the halves overlap).
    static final String SHA256_OUT = "e3f229ba727be17b8d122620557cd453c2aab21d07c3d495329b52d4e61edb5a6b301791e90d35c9c9a46b4e14baf9af0fa022f7077def17abfd3797c0564bab4fbc91666e9def9b97fce34f796789baa48082d122ee42c5a72e5a5110fff70187347b66";
    static final String SHA384_OUT = "7b0c18e9ced410ed1804f2cfa34a336a1c14dffb4900bb5fd7942107e81c83cde9ca0faa60be9fe34f82b1233c9146a0e534cb400fed2700884f9dc236f80edd8bfa961144c9e8d792eca722a7b32fc3d416d473ebc2c5fd4abfdad05d9184259b5bf8cd4d90fa0d31e2dec479e4f1a26066f2eea9a69236a3e52655c9e9aee691c8f3a26854308d5eaa3be85e0990703d73e56f";
    static final String TLS10_OUT = "71DFFF19F9491F1F92BC31E38A1769216C490FAA8D4168D029C1E4A592D19611BE098E047DFBB1F43DBFC0F9D7EC16A7AC25586F0EA76B2F4D84EF48329FB54E";

    @Test
    void prfsMatchTheTestValues() throws Exception {
        assertArrayEquals(hex(SHA256_OUT), TlsPrf.prfSha256(hex("9bbe436ba940f017b17652849a71db35"),
                seed("test label", "a0ba9f936cda311827a6f796ffd5198c"), 100));
        assertArrayEquals(hex(SHA384_OUT), TlsPrf.prfSha384(hex("b80b733d6ceefcdc71566ea48e5567df"),
                seed("test label", "cd665cf6a8447dd6ff8b27555edb7465"), 148));
        assertArrayEquals(hex(TLS10_OUT), TlsPrf.prfTls10(hex("000102030405060708090a0b0c0d0e0f10"),
                seed("test label", "a0ba9f936cda311827a6f796ffd5198c"), 64));

        // SSL 3.0 key expansion: MD5(secret + SHA1("A" + secret + seed)) + MD5(secret + SHA1("BB" + ...)) ...
        byte[] secret = hex("0102030405060708090a0b0c0d0e0f10"), s = hex("aabbccdd");
        byte[] expected = new byte[0];
        for (int i = 1; expected.length < 40; i++) {
            MessageDigest sha = MessageDigest.getInstance("SHA-1"), md5 = MessageDigest.getInstance("MD5");
            sha.update("ABCDEFGH".substring(i - 1, i).repeat(i).getBytes());
            sha.update(secret);
            sha.update(s);
            md5.update(secret);
            expected = ByteArrays.concat(expected, md5.digest(sha.digest()));
        }
        assertArrayEquals(java.util.Arrays.copyOf(expected, 40), java.util.Arrays.copyOf(TlsPrf.prfMd5Sha1(secret, s, 40), 40));

        // FIPS mode computes them with BouncyCastle FIPS, and refuses the SSL 3.0 one
        BcfipsProviderImpl.ensure();
        BaseWriter3.fipsEnabled = true;
        try {
            assertArrayEquals(hex(SHA256_OUT), TlsPrf.prfSha256(hex("9bbe436ba940f017b17652849a71db35"),
                    seed("test label", "a0ba9f936cda311827a6f796ffd5198c"), 100));
            assertArrayEquals(hex(TLS10_OUT), TlsPrf.prfTls10(hex("000102030405060708090a0b0c0d0e0f10"),
                    seed("test label", "a0ba9f936cda311827a6f796ffd5198c"), 64));
            assertThrows(CompressionException.class, () -> TlsPrf.prfMd5Sha1(secret, s, 40));
        } finally {
            BaseWriter3.fipsEnabled = false;
        }
    }

    static KeyStore store(String name) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = TlsTest.class.getResourceAsStream("/tls/" + name)) {
            ks.load(in, "changeit".toCharArray());
        }
        return ks;
    }

    // A JSSE server on loopback that needs a client certificate and answers one line.
    static SSLServerSocket server(X509Certificate trustedClient) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
        kmf.init(store("server.p12"), "changeit".toCharArray());
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("client", trustedClient);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLServerSocket ss = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ss.setNeedClientAuth(true);
        ss.setSoTimeout(10000);
        Thread t = new Thread(() -> {
            try (SSLSocket s = (SSLSocket) ss.accept()) {
                s.setSoTimeout(10000);
                String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                Writer w = new OutputStreamWriter(s.getOutputStream());
                w.write(s.getSession().getPeerPrincipal().getName() + " said " + line + "\n");
                w.flush();
            } catch (Exception e) {
                // the client was refused
            } finally {
                try {
                    ss.close();
                } catch (Exception e) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return ss;
    }

    @Test
    void connectorTalksTlsToAJsseServerWithAClientCertificate() throws Exception {
        CertificateData client = new CertificateData(2, TlsTest.class.getResource("/tls/client.p12").getPath(), "changeit", "*");
        X509Certificate serverCert = (X509Certificate) store("server.p12").getCertificate("server");
        StringBuilder events = new StringBuilder();
        ConnectionOwner owner = new ConnectionOwner() {
            public void handleCertificate(byte[] c, String subject, String issuer, String status, boolean[] accept) {
                events.append(status).append(';');
            }

            public void handleStatus(String m) {
            }

            public void handleError(CompressionException e, Object a, Object b) {
                events.append("error;");
            }
        };

        SSLServerSocket ss = server(client.getCertificate());
        TlsSocketConnector c = new TlsSocketConnector(owner, null);
        c.setClientCertificate(client);
        c.setTrustedCertificate(serverCert);
        SSLSocket s = c.connect("localhost", ss.getLocalPort(), 5000);
        Writer w = new OutputStreamWriter(s.getOutputStream());
        w.write("ping\n");
        w.flush();
        assertEquals("CN=Test Client,O=RenvaLin Test said ping", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
        assertEquals(serverCert, c.getServerCertificate().getCertificate());
        assertTrue(events.toString().contains("Certificate is trusted by the user"), events.toString());
        c.close();

        // a server certificate trusted by neither the system nor the user is refused
        ss = server(client.getCertificate());
        TlsSocketConnector refused = new TlsSocketConnector(owner, null);
        refused.setClientCertificate(client);
        int port = ss.getLocalPort();
        assertThrows(CompressionException.class, () -> refused.connect("localhost", port, 5000));

        // ... unless it is among the additional trusted certificates
        ss = server(client.getCertificate());
        TlsSocketConnector extra = new TlsSocketConnector(owner, null);
        extra.setClientCertificate(client);
        extra.setTrustedCertificates(CertificateData.toPem(serverCert));
        extra.setEnabledProtocolFlags(0xC00);
        SSLSocket s2 = extra.connect("localhost", ss.getLocalPort(), 5000);
        assertEquals("TLSv1.2", s2.getSession().getProtocol());
        extra.close();
    }

    @Test
    void certificatesLoadFromStoresAndChainsVerify() throws Exception {
        CertificateData pem = new CertificateData(7, new String(TlsTest.class.getResourceAsStream("/tls/certkey.pem").readAllBytes()), "", "Pem Signer");
        assertTrue(pem.hasPrivateKey());
        assertEquals("RSA", pem.getClientKeyType());
        assertThrows(CompressionException.class, () -> new CertificateData(2, TlsTest.class.getResource("/tls/client.p12").getPath(), "wrong", "*"));
        assertThrows(CompressionException.class, () -> new CertificateData(7, CertificateData.toPem(pem.getCertificate()), "", "Nobody"));
        String[] reason = new String[1];
        Vector none = new Vector();
        assertEquals(CertificateVerifier.VALID, CertificateVerifier.verifyChain(pem, none, CertificateData.toPem(pem.getCertificate()), "", 0, "", "", new String[1], reason, 0));
        X509Certificate other = (X509Certificate) store("server.p12").getCertificate("server");
        assertEquals(CertificateVerifier.NOT_TRUSTED, CertificateVerifier.verifyChain(pem, none, CertificateData.toPem(other), "", 0, "", "", new String[1], reason, 0));
    }

    @Test
    void recordCodecSealsAndOpensWithItsCipherState() throws Exception {
        byte[] key = hex("000102030405060708090a0b0c0d0e0f"), nonce = hex("0a0b0c0d0e0f101112131415");
        CipherState out = new CipherState();
        out.initCodec(1);
        out.codec.init(true, key, nonce);
        out.processAad("hdr".getBytes());
        out.update("hello ".getBytes());
        out.process("record".getBytes(), null);
        byte[] sealed = out.getOutput();
        assertEquals(16 + 16, sealed.length); // 12 bytes padded to 16, and the tag

        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        jdk.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.GCMParameterSpec(128, nonce));
        jdk.updateAAD("hdr".getBytes());
        byte[] padded = jdk.doFinal(sealed);
        assertEquals("hello record", new String(padded, 0, 12));

        CipherState in = new CipherState();
        in.setCodec(out.codec);
        in.codec.init(false, key, nonce);
        in.processAad("hdr".getBytes());
        in.process(sealed, null);
        assertEquals("hello record", new String(in.getOutput()));
        in.codec.init(false, key, nonce);
        sealed[3] ^= 1;
        assertThrows(KeyException.class, () -> in.process(sealed, null));
        assertEquals(0L, out.nextCounter());
        assertEquals(1L, out.nextCounter());
    }
}
