package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.junit.jupiter.api.Test;

/**
 * Http3Connection and QuicPacketHandler over UDP on loopback, as far as the code carries them: the
 * client's Initial (a TLS 1.3 ClientHello with its transport parameters) reaches the server, which
 * reads the parameters and, having no TLS 1.3 server, closes with a CRYPTO_ERROR; Retry and version
 * negotiation on the way; probe timeouts when nobody answers.
 */
class QuicLoopbackTest {

    static QuicPacketHandler server(String... settings) {
        QuicPacketHandler server = new QuicPacketHandler();
        server.config("LocalHost=127.0.0.1");
        for (String s : settings)
            server.config(s);
        server.start();
        return server;
    }

    static CompressionException open(ClientContext ctx) {
        Http3Connection h3 = new Http3Connection(ctx);
        h3.setVerbose(true);
        return assertThrows(CompressionException.class, h3::openConnection);
    }

    static boolean logged(java.util.Vector log, String text) {
        for (int i = 0; i < log.size(); i++)
            if (String.valueOf(log.get(i)).contains(text))
                return true;
        return false;
    }

    @Test
    void initialReachesTheServerWhichClosesWithoutTls() throws Exception {
        QuicPacketHandler server = server();
        try {
            ClientContext ctx = new ClientContext("127.0.0.1", server.getLocalPort());
            ctx.setLogLevel(3);
            CompressionException e = open(ctx);
            assertEquals(Connection3.CRYPTO_HANDSHAKE_FAILURE, e.getCode());
            assertEquals(Connection3.CRYPTO_HANDSHAKE_FAILURE, ctx.getDisconnectCode());
            assertTrue(logged(ctx.getLog(), "ACK: (Largest: 0"), "the server acknowledged the Initial");
            Thread.sleep(100);
            // the server read the client's transport parameters from the ClientHello
            assertTrue(logged(server.getLog(), "initial_max_data(786432)"), server.getLog().toString());
            // a datagram under 1200 bytes does not open a connection
            DatagramSocket s = new DatagramSocket();
            s.send(new DatagramPacket(new byte[100], 100, InetAddress.getByName("127.0.0.1"), server.getLocalPort()));
            s.close();
            Thread.sleep(100);
            assertTrue(logged(server.getLog(), "1009: Ignore"));
        } finally {
            server.stop();
        }
    }

    @Test
    void retryAndVersionNegotiation() {
        QuicPacketHandler server = server("ValidateAddress=true");
        try {
            ClientContext ctx = new ClientContext("127.0.0.1", server.getLocalPort());
            ctx.setLogLevel(3);
            assertEquals(Connection3.CRYPTO_HANDSHAKE_FAILURE, open(ctx).getCode());
            assertTrue(logged(ctx.getLog(), "<== [RETRY"));
            // the second Initial (packet 1, with the token) is the one acknowledged
            assertTrue(logged(ctx.getLog(), "ACK: (Largest: 1"));

            ClientContext other = new ClientContext("127.0.0.1", server.getLocalPort());
            other.setQuicOptions("QuicVersion=0x1a2a3a4a");
            CompressionException e = open(other);
            assertTrue(e.getMessage().contains("supports 0x00000001"), e.getMessage());
        } finally {
            server.stop();
        }
    }

    @Test
    void initialIsRepeatedOnProbeTimeoutUntilTheConnectionTimesOut() throws Exception {
        DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        try {
            ClientContext ctx = new ClientContext("127.0.0.1", silent.getLocalPort());
            ctx.setTimeout(2);
            long start = System.currentTimeMillis();
            assertEquals(1031, open(ctx).getCode());
            assertTrue(System.currentTimeMillis() - start >= 2000);
            silent.setSoTimeout(200);
            int count = 0;
            byte[] buf = new byte[2000];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    silent.receive(p);
                    assertEquals(1200, p.getLength());
                    count++;
                }
            } catch (SocketTimeoutException done) {
            }
            assertEquals(2, count, "the Initial and one probe after about a second");
        } finally {
            silent.close();
        }
    }
}
