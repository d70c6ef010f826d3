package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SshServer on loopback: OpenSSH's ssh and the package's own client (ReverseForwardingHandler) connect to it. */
class SshServerTest {
    @TempDir
    Path dir;
    SshServer server;
    final Vector<String> events = new Vector<>();

    @BeforeEach
    void start() throws Exception {
        Path key = dir.resolve("host.pem");
        byte[] der = KeyPairGenerator.getInstance("Ed25519").generateKeyPair().getPrivate().getEncoded();
        Files.writeString(key, "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END PRIVATE KEY-----\n");
        server = new SshServer(new SshServerEventListener() {
            @Override
            public void fireAuthRequest(String c, String user, String service, String method, String param, boolean[] accept,
                    boolean[] partial, String[] available, String keyAlgorithm) {
                accept[0] = method.equals("password") && user.equals("alice") && param.equals("secret");
                events.add("auth " + method + " " + accept[0]);
            }

            @Override
            public void fireChannelRequestGranted(String c, String channelId, String request, byte[] data) {
                if (request.equals("exec")) {
                    SshChannel ch = server.getChannel(channelId);
                    ch.send("you ran: " + SshMessages.getParam("exec", "command", data) + "\n");
                    ch.sendExitStatus(3);
                    ch.shutdownOutput();
                    ch.shutdown();
                }
            }
        }, null);
        server.setServerCertificate(new Certificate(Certificate.PEM_KEY_FILE, key.toString(), "", "*"));
        server.setListening(true);
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    private Process ssh(String password, String... args) throws Exception {
        Path askpass = dir.resolve("askpass.sh");
        Files.writeString(askpass, "#!/bin/sh\necho '" + password + "'\n");
        askpass.toFile().setExecutable(true);
        Vector<String> cmd = new Vector<>();
        for (String s : new String[] { "ssh", "-o", "StrictHostKeyChecking=no", "-o", "UserKnownHostsFile=/dev/null", "-o",
                "PreferredAuthentications=password", "-o", "NumberOfPasswordPrompts=1", "-o", "BatchMode=no", "-p",
                "" + server.getLocalPort(), "alice@127.0.0.1" })
            cmd.add(s);
        for (String s : args)
            cmd.add(s);
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
        pb.environment().put("SSH_ASKPASS", askpass.toString());
        pb.environment().put("SSH_ASKPASS_REQUIRE", "force");
        pb.environment().put("DISPLAY", ":0");
        return pb.start();
    }

    private static boolean hasSsh() {
        try {
            return new ProcessBuilder("ssh", "-V").start().waitFor(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    void openSshClientRunsACommandAndAWrongPasswordIsRefused() throws Exception {
        Assumptions.assumeTrue(hasSsh(), "OpenSSH client (openssh-client) not installed");
        Process p = ssh("secret", "hello world");
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertEquals("you ran: hello world\n", new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(3, p.exitValue());
        Process wrong = ssh("guess", "hello");
        assertTrue(wrong.waitFor(30, TimeUnit.SECONDS));
        assertEquals(255, wrong.exitValue());
        assertTrue(new String(wrong.getErrorStream().readAllBytes()).contains("Permission denied"));
        assertTrue(events.contains("auth password true") && events.contains("auth password false"), events.toString());
    }

    @Test
    void reverseForwardingCarriesAConnectionBackToTheClient() throws Exception {
        try (ServerSocket target = new ServerSocket(0)) {
            Thread echo = new Thread(() -> {
                try (Socket s = target.accept()) {
                    s.getOutputStream().write(("echo " + new String(s.getInputStream().readAllBytes())).getBytes());
                } catch (Exception e) {
                    // the test fails on its own
                }
            });
            echo.start();
            server.config("KeyRenegotiationThreshold=65536"); // new keys every 64 KB the server sends
            ReverseForwardingHandler client = new ReverseForwardingHandler(new ForwardingListener() {
            }, null);
            client.setHost("127.0.0.1");
            client.setPort(server.getLocalPort());
            client.setUser("alice");
            client.setPassword("secret");
            client.connect();
            client.requestForwarding("localhost", 0, "127.0.0.1", target.getLocalPort());
            int port = Integer.parseInt(client.config("ForwardedPort"));
            try (Socket s = new Socket("127.0.0.1", port)) {
                OutputStream out = s.getOutputStream();
                out.write("ping".repeat(50000).getBytes());
                s.shutdownOutput();
                InputStream in = s.getInputStream();
                assertEquals("echo " + "ping".repeat(50000), new String(in.readAllBytes()));
            }
            client.disconnect();
        }
    }

    @Test
    void hostKeysPasswordsAndVersionsAreChecked() throws Exception {
        ReverseForwardingHandler client = new ReverseForwardingHandler(null, null);
        client.setHost("127.0.0.1");
        client.setPort(server.getLocalPort());
        client.setUser("alice");
        client.setPassword("secret");
        client.setAcceptServerHostKey("SHA256:not-the-key");
        CompressionException e = assertThrows(CompressionException.class, client::connect);
        assertEquals(1011, e.getCode());
        client.setAcceptServerHostKey("");
        client.setPassword("wrong");
        assertEquals(1114, assertThrows(CompressionException.class, client::connect).getCode());
        try (Socket s = new Socket("127.0.0.1", server.getLocalPort())) {
            s.getOutputStream().write("SSH-1.5-old\r\n".getBytes());
            String banner = new String(s.getInputStream().readAllBytes());
            assertTrue(banner.startsWith("SSH-2.0-"), banner);
        }
        assertThrows(ComponentException.class, () -> server.setRemoteVersion("HTTP/1.1"));
    }
}
