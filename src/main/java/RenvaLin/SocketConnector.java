package RenvaLin;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

/**
 * Implements a connect method for the TCP/IP
 * stream based connector.
 */
class SocketConnector {
  
  /**
   * Connect timeout in milliseconds, as Socket.connect takes it.
   */
  private int timeout = 300;
  private boolean configured = false;
  private boolean connected = false;
  
  private String localHost = "";
  private String remoteHost = "";
  
  /**
   * Checks if the connector is configured ok to connect
   * @return true if configured, false otherwise.
   */
  public boolean getConfigured() {
    return configured;
  }
  
  /**
   * Sets the configured status of the connector
   * @param value true to set the connector as configured
   */
  public void setConfigured(boolean value) {
    configured = value;
  }
  
  /**
   * Checks if the connections is opened
   * @return true if the connections is opened, false otherwise
   */
  public boolean getConnected() {
    return connected;
  }
  
  /**
   * Sets the connected status of the connector
   * @param value true to set the connector connected
   */
  public void setConnected(boolean value) {
    connected = value;
  }
  
  /**
   * Sets the addresses to use for the connection
   * @param localHost local host address to use when connecting
   * @param remoteHost remote host address to use when connecting
   */
  public void setAddresses(String localHost, String remoteHost) {
    // State is re-evaluated only when either address changes. The same addresses keep the
    // configured and connected flags as they are.
    if (!this.localHost.equals(localHost) || !this.remoteHost.equals(remoteHost)) {
      this.localHost = localHost;
      this.remoteHost = remoteHost;
      
      // An empty local host means no local address to bind.
      boolean isLocalLoopback = (localHost.length() == 0);
      
      boolean isLocalIp4 = isIpv4Address(localHost);
      boolean isLocalIp6 = isIpv6Address(localHost);
      boolean isRemoteIp4 = isIpv4Address(remoteHost);
      boolean isRemoteIp6 = isIpv6Address(remoteHost);
                
      // No local address, remote host is an IP address
      if (isLocalLoopback && (isRemoteIp4 || isRemoteIp6)) {
        configured = true;
        connected = false;
      // Local address given and at least one host is an IP address
      } else if (!isLocalLoopback && 
          (isLocalIp4 || isLocalIp6 || isRemoteIp4 || isRemoteIp6)) {
        configured = true;
        connected = false;
      } else {
        // Neither host is an IP literal, or only host names were given with no local address.
        configured = false;
        connected = false;
      }
    }    
  }

  /**
   * Reset any internal state
   */
  public void reset() {
    configured = false;
    connected = false;
    localHost = "";
    remoteHost = "";
  }
  
  /**
   * Tries to open a connection to the remote host
   * @param localPort local port to bind to, 0 for none
   * @param remotePort remote host port to connect to
   * @param reuseAddress true to enable address reuse on the socket
   * @param noProxy true to connect without any proxy
   * @return the connected socket, or null if the connection attempt failed
   */
  public Socket connect(
      int localPort, int remotePort, boolean reuseAddress, boolean noProxy) {
    InetAddress localIp = null;
    InetAddress remoteIp = null;
    Socket s = null;

    // Any failure, resolution included, closes the socket and returns null, and the exception is
    // not passed on.
    try {
      if (!StringUtil2.isEmpty(localHost)) {
        localIp = SystemUtils.resolveAddress(localHost, isIpv6Address(localHost));
      }
      remoteIp = SystemUtils.resolveAddress(remoteHost, isIpv6Address(remoteHost));

      // A local port without a local address: pick a local address
      // of the same family as the remote one
      if (localIp == null && localPort != 0) {
        // A loopback remote uses the addresses of "localhost", otherwise those of this machine's
        // host name. Matching by class pairs IPv4 with IPv4 and IPv6 with IPv6.
        InetAddress[] addrArray =
            InetAddress.getAllByName(
                (remoteIp.isLoopbackAddress() ? "localhost" : InetAddress.getLocalHost().getHostName()));
        for (int i = 0; i < addrArray.length; i++) {
          if (addrArray[i].getClass() == remoteIp.getClass()) {
            localIp = addrArray[i];
            break;
          }
        }
        if (localIp == null) {
          throw new CompressionException(1118, "Failed to get a local address for socket");
        }
      }

      // NO_PROXY connects directly even when a default proxy is set.
      s = (noProxy ? new Socket(Proxy.NO_PROXY) : new Socket());
      if (reuseAddress) {
        // Set before bind, since enabling it on a bound socket has no defined effect.
        s.setReuseAddress(true);
      }
      if (localIp != null) {
        s.bind(new InetSocketAddress(localIp, localPort));
      }
      s.connect(new InetSocketAddress(remoteIp, remotePort), timeout);
      connected = true;
      configured = true;
      return s;
    } catch (Exception ex2) {
      if (s != null) {
        try {
          s.close();
        } catch (Exception ex3) {
        }
      }
      connected = false;
      return null;
    }
  }
  
  private boolean isIpv4Address(String addr) {
    String[] octets = StringUtil2.split(addr, ".");
    if (octets.length != 4) {
      return false;
    } else {
      for(int i = 0; i < octets.length; i++) {
        try {
          long temp = StringUtil2.parseLong(octets[i]);
          if (temp < 0 || temp > 255) {
            return false;
          }
        } catch (Exception ex) {
          return false;
        }
      }
    }
    return true;
  }
  
  private boolean isIpv6Address(String addr) {
    // A loose check: any string with a colon made only of letters, digits, ':' and '%' passes,
    // such as "fe80::1%eth0".
    if (StringUtil2.isEmpty(addr) || !addr.contains(":")) {
      return false;
    }
    for (int i = 0; i < addr.length(); i++) {
      char c = addr.charAt(i);
      if (!((c >= '0' && c <= '9')
          || (c >= 'a' && c <= 'z')
          || (c >= 'A' && c <= 'Z')
          || c == ':' || c == '%')) {
        return false;
      }
    }
    return true;
  }
}
