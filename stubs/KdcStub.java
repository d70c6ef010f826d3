package stubs;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Stands in for a Kerberos KDC (RFC 4120) on a loopback UDP port that knows no principal: it
 * answers every request (an AS-REQ of a sign-in) with a KRB-ERROR KDC_ERR_C_PRINCIPAL_UNKNOWN (6)
 * for its realm, so that a client can be shown to reach it and to report its refusal; it issues
 * no tickets. The realm and client names of each request are kept in requests.
 */
public class KdcStub implements AutoCloseable {
  public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  private final DatagramSocket socket;
  private final String realm;

  public KdcStub(String realm) throws Exception {
    this.realm = realm;
    socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    Thread t = new Thread(this::serve, "kdc-stub");
    t.setDaemon(true);
    t.start();
  }

  /** host:port of the KDC, as a krb5 kdc setting. */
  public String getAddress() {
    return "127.0.0.1:" + socket.getLocalPort();
  }

  private void serve() {
    byte[] buf = new byte[65536];
    while (!socket.isClosed()) {
      try {
        DatagramPacket in = new DatagramPacket(buf, buf.length);
        socket.receive(in);
        requests.add(strings(buf, in.getLength()));
        byte[] reply = error(6);
        socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
      } catch (Exception e) {
        // closed
      }
    }
  }

  /** The printable GeneralStrings of a request (realm, names), space separated. */
  private static String strings(byte[] b, int n) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i + 1 < n; i++) {
      if ((b[i] & 0xff) == 0x1b && (b[i + 1] & 0xff) < 0x80 && i + 2 + b[i + 1] <= n) {
        sb.append(sb.length() > 0 ? " " : "").append(new String(b, i + 2, b[i + 1], StandardCharsets.US_ASCII));
        i += 1 + b[i + 1];
      }
    }
    return sb.toString();
  }

  private byte[] error(int code) {
    SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    byte[] sname = tlv(0x30, cat(ctx(0, integer(2)), ctx(1, tlv(0x30, cat(tlv(0x1b, ascii("krbtgt")), tlv(0x1b, ascii(realm)))))));
    byte[] body = cat(ctx(0, integer(5)), ctx(1, integer(30)), ctx(4, tlv(0x18, ascii(f.format(new Date())))), ctx(5, integer(0)),
        ctx(6, integer(code)), ctx(9, tlv(0x1b, ascii(realm))), ctx(10, sname));
    return tlv(0x7e, tlv(0x30, body));
  }

  private static byte[] ascii(String s) {
    return s.getBytes(StandardCharsets.US_ASCII);
  }

  private static byte[] integer(int v) {
    return tlv(0x02, v < 0x80 ? new byte[] { (byte) v } : new byte[] { (byte) (v >> 8), (byte) v });
  }

  private static byte[] ctx(int n, byte[] content) {
    return tlv(0xa0 + n, content);
  }

  private static byte[] tlv(int tag, byte[] content) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(tag);
    if (content.length < 0x80) {
      out.write(content.length);
    } else {
      out.write(0x82);
      out.write(content.length >> 8);
      out.write(content.length);
    }
    out.writeBytes(content);
    return out.toByteArray();
  }

  private static byte[] cat(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] p : parts) {
      out.writeBytes(p);
    }
    return out.toByteArray();
  }

  @Override
  public void close() {
    socket.close();
  }
}
