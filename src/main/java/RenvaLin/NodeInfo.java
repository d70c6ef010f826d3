package RenvaLin;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.TreeSet;

/**
 * The node id of this machine, which the licence server ties a licence to: the first 8 bytes of the
 * SHA-256 of the host name and the hardware addresses of its network interfaces, as 16 upper-case
 * hex digits. It stays the same while the machine keeps its name and interfaces.
 */
public final class NodeInfo {
  private static String nodeId;

  private NodeInfo() {
  }

  public static synchronized String getNodeId() {
    if (nodeId == null) {
      StringBuilder facts = new StringBuilder();
      try {
        facts.append(InetAddress.getLocalHost().getHostName());
      } catch (Exception e) {
        facts.append(System.getenv().getOrDefault("HOSTNAME", ""));
      }
      TreeSet<String> macs = new TreeSet<String>();
      try {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
          byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
          if (mac != null && mac.length > 0) {
            macs.add(StringUtil2.toHex(mac));
          }
        }
      } catch (Exception e) {
        // no interfaces readable: the host name alone names the node
      }
      for (String mac : macs) {
        facts.append('|').append(mac);
      }
      try {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(facts.toString().getBytes("UTF-8"));
        nodeId = StringUtil2.toHex(ByteArrays.copyRange(d, 0, 8)).toUpperCase();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
    return nodeId;
  }
}
