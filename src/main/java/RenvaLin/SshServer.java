/*
 * Holds the configuration of an SSH server component and turns it into per-connection sessions.
 * Named options arrive through handleOption, which reads or writes the algorithm lists, logging,
 * authentication limits and the alternate certificates. createSession copies the current settings
 * into each new SshServerSession. The notify methods forward session events to an optional
 * listener and keep the shared channels table, keyed by channel id, in step with opened, closed
 * and disconnected channels. A server certificate with a private key must be set before listening
 * can start, and reset restores every default both at construction and on resetComponent.
 */
package RenvaLin;

import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
 * SshServer component.
 */
public class SshServer extends ServerBase {

  /**
   * Each algorithm field starts from the SshConstants defaults, and every setter stores the list
   * as its check function returns it.
   */
  private String[] kexAlgorithms = SshConstants.DEFAULT_KEX_ALGORITHMS;
  private String[] publicKeyAlgorithms = SshConstants.DEFAULT_PUBLIC_KEY_ALGORITHMS;
  private String[] encryptionAlgorithms = SshConstants.DEFAULT_ENCRYPTION_ALGORITHMS;
  private String[] macAlgorithms = SshConstants.DEFAULT_MAC_ALGORITHMS;
  private String[] compressionAlgorithms = SshConstants.DEFAULT_COMPRESSION_ALGORITHMS;
  private Certificate serverCertificate = null;
  /**
   * Filled by notifyChannelOpened and emptied by notifyChannelClosed and notifyDisconnected.
   * getChannel and the AcceptData option look channels up here.
   */
  private Hashtable<String, SshChannel> channels = new Hashtable<String, SshChannel>();
  /**
   * Despite its name, this is the version string that createSession gives each session as its own,
   * and setRemoteVersion checks it against versionPattern.
   */
  private String remoteVersion = "";
  /**
   * Comma-separated method list, handed unchanged to each session.
   */
  private String authMethods = "password,publickey";
  private boolean shutdownChannelOnEof = false;
  private long keyRenegotiationThreshold = 1073741824L;
  /**
   * Only created here and in reset and exposed through getPendingChannels; nothing shown adds to
   * it.
   */
  private Vector pendingChannels = new Vector();
  private String banner = "";
  private int gssapiMechanisms = 0;
  private String kerberosSpn = "";
  private boolean logDebug = false;
  /**
   * Set only when the component passed to the constructor implements the listener interface.
   * Otherwise it stays null, and each notify method does nothing beyond its own channel
   * bookkeeping.
   */
  private SshServerEventListener eventListener = null;
  private int maxAuthAttempts = 3;
  private int maxPacketSize = 16384;
  private boolean utf8Auth = true;
  private int keepAliveInterval = 0;
  private int keepAliveCountMax = 5;
  /**
   * LogSSHPackets and LogSSHPacketsBytes either raise this to 3 or cap it, and the LogLevel option
   * sets it directly.
   */
  private int logLevel = 1;
  /**
   * Comma-separated wildcard patterns; a version string must match them before setRemoteVersion
   * accepts it.
   */
  private String versionPattern = "*SSH-1.99-*,*SSH-2.0-*";
  private String[] pubKeyAuthSigAlgorithms = new String[] {"ssh-rsa", "rsa-sha2-256", "rsa-sha2-512",
                                                           "x509v3-sign-rsa", "ssh-dss", "x509v3-sign-dss",
                                                           "ecdsa-sha2-nistp256", "ecdsa-sha2-nistp384",
                                                           "ecdsa-sha2-nistp521", "ssh-ed25519"};
  private boolean sendExtInfoReply = true;
  private boolean fireAuthRequestAfterSig = false;
  /**
   * Holds Certificate objects, addressed by index through the AltSSHCert options. Their algorithms
   * are merged with those of serverCertificate in getSupportedAlgorithms.
   */
  private Vector alternateCertificates = new Vector();

  /**
   * Create a new SshServer object instance.
   */
  public SshServer(Object component, Object owner) {
    super(component, owner);

    // The component can serve as its own event listener by implementing the interface.
    if (component instanceof SshServerEventListener)
      eventListener = (SshServerEventListener)component;

    // Runs after super so that the base-class setters called in reset act on an initialized base.
    reset();
  }

  /**
   * Restores the default settings.
   */
  private void reset() {
    // New collections drop any tracked channels and alternate certificates, so a reset leaves
    // nothing behind from earlier use.
    channels = new Hashtable();
    kexAlgorithms = SshConstants.DEFAULT_KEX_ALGORITHMS;
    publicKeyAlgorithms = SshConstants.DEFAULT_PUBLIC_KEY_ALGORITHMS;
    encryptionAlgorithms = SshConstants.DEFAULT_ENCRYPTION_ALGORITHMS;
    macAlgorithms = SshConstants.DEFAULT_MAC_ALGORITHMS;
    compressionAlgorithms = SshConstants.DEFAULT_COMPRESSION_ALGORITHMS;
    serverCertificate = null;
    remoteVersion = "";
    authMethods = "password,publickey";
    shutdownChannelOnEof = false;
    keyRenegotiationThreshold = 1073741824L;
    pendingChannels = new Vector();
    banner = "";
    gssapiMechanisms = 0;
    kerberosSpn = "";
    maxAuthAttempts = 3;
    utf8Auth = true;
    logDebug = false;
    maxPacketSize = 16384;
    keepAliveInterval = 0;
    keepAliveCountMax = 5;
    versionPattern = "*SSH-1.99-*,*SSH-2.0-*";
    pubKeyAuthSigAlgorithms = new String[] {"ssh-rsa", "rsa-sha2-256", "rsa-sha2-512",
                                            "x509v3-sign-rsa", "ssh-dss", "x509v3-sign-dss",
                                            "ecdsa-sha2-nistp256", "ecdsa-sha2-nistp384",
                                            "ecdsa-sha2-nistp521", "ssh-ed25519"};
    sendExtInfoReply = true;
    fireAuthRequestAfterSig = false;
    alternateCertificates = new Vector();

    logLevel = 1;

    // base settings
    setLocalPort(22);
    // Goes through the override below, which rejects negative timeouts.
    setDefaultTimeout(60);
    // Passes the same pattern check as any other value and throws if the string does not match.
    setRemoteVersion("SSH-2.0-IPWorks SSH Daemon 2022");
    setKeepAlive(true);
    // Replaces the empty value set a few lines above.
    setKerberosSpn(defaultKerberosSpn);
  }

  // ==========================================================================
  // Getters/Setters
  // ==========================================================================

  public boolean getUtf8Auth() {
    return utf8Auth;
  }

  public Certificate getServerCertificate() {
    return serverCertificate;
  }

  /**
   * The certificate (host key) the server proves itself with; needed before listening.
   */
  public void setServerCertificate(Certificate certificate) {
    serverCertificate = certificate;
  }

  /**
   * Additional certificates to use for publickey auth.
   *
   * @return additional certificates
   */
  public Vector getAlternateCertificates() {
    return alternateCertificates;
  }

  public String[] getCompressionAlgorithms() {
    return compressionAlgorithms;
  }

  public String[] getEncryptionAlgorithms() {
    // Every read goes through the check function again instead of returning the stored array as it
    // is.
    return SshConstants.checkEncryptionAlgorithms(encryptionAlgorithms);
  }

  public String[] getKeyExchangeAlgorithms() {
    return SshConstants.checkKexAlgorithms(kexAlgorithms);
  }

  public String[] getMacAlgorithms() {
    return SshConstants.checkMacAlgorithms(macAlgorithms);
  }

  public String[] getPubKeyAuthSigAlgorithms() {
    return SshConstants.checkSignatureAlgorithms(pubKeyAuthSigAlgorithms);
  }

  public String[] getPublicKeyAlgorithms() {
    // The result depends on the current server certificate and the alternate certificates, not
    // only on the configured list.
    return getSupportedAlgorithms(serverCertificate);
  }

  /**
   * Get all algorithms supported by the main certificate and additional certificates.
   *
   * @param defaultCert the main server certificate
   * @return all algorithms supported by with this configuration
   */
  public String[] getSupportedAlgorithms(Certificate defaultCert) {
    // Index 0 is the main certificate, and indexes 1 to size are the alternates. Names are
    // collected without duplicates, in the order they are first seen. For example, a key-only RSA
    // main certificate plus a full DSA alternate gives rsa-sha2-256, rsa-sha2-512, ssh-rsa,
    // ssh-dss, x509v3-sign-dss.
    Vector algos = new Vector();
    for (int i = 0; i < (alternateCertificates.size() + 1); i++) {
      Certificate cert = i == 0 ? defaultCert : (Certificate) alternateCertificates.get(i - 1);
      String[] tmp = getCertificateAlgorithms(cert);
      // A null result, from a null certificate or an unmatched key type, adds nothing.
      if (tmp != null) {
        for (int j = 0; j < tmp.length; j++) {
          if (!algos.contains(tmp[j])) {
            algos.add(tmp[j]);
          }
        }
      }
    }

    // When no certificate yields any name, the configured list is returned without filtering.
    if (algos.size() == 0)
      return publicKeyAlgorithms;

    try {
      // Keeps only the configured names that some certificate supports.
      return SshConstants.intersect(publicKeyAlgorithms, "public key", (String[])algos.toArray(new String[0]));
    }
    catch (ComponentException ex) {
      // An empty result here makes createSession refuse the connection with error 1005.
      return new String[0];
    }
  }

  public String getCompressionList() {
    return TextUtil.join(",", getCompressionAlgorithms());
  }

  public String getEncryptionList() {
    return TextUtil.join(",", getEncryptionAlgorithms());
  }

  public String getKexList() {
    return TextUtil.join(",", getKeyExchangeAlgorithms());
  }

  public String getMacList() {
    return TextUtil.join(",", getMacAlgorithms());
  }

  public String getPublicKeyList() {
    return TextUtil.join(",", getPublicKeyAlgorithms());
  }

  public String getPubKeyAuthSigList() {
    return TextUtil.join(",", getPubKeyAuthSigAlgorithms());
  }

  public boolean getSendExtInfoReply() {
    return sendExtInfoReply;
  }

  public int getKeepAliveInterval() {
    return keepAliveInterval;
  }

  public int getKeepAliveCountMax() {
    return keepAliveCountMax;
  }

  public int getMaxPacketSize() {
    return maxPacketSize;
  }

  public boolean getFireAuthRequestAfterSig() {
    return fireAuthRequestAfterSig;
  }

  /**
   * The maximum number of authentication attempts to allow.
   *
   * @return the maximum number of authentication attempts
   */
  public int getMaxAuthAttempts() {
    return maxAuthAttempts;
  }

  public String getBanner() {
    return banner;
  }

  public void setBanner(String value) {
    // A null banner is stored as an empty string, so getBanner never returns null.
    banner = value != null ? value : "";
  }

  public Vector getPendingChannels() {
    return pendingChannels;
  }

  public int getGssapiMechanisms() {
    return gssapiMechanisms;
  }

  public void setGssapiMechanisms(int value) {
    gssapiMechanisms = value;
  }

  @Override
  public String getKerberosSpn() {
    return kerberosSpn;
  }

  public void setKerberosSpn(String kerberosSpn) {
    this.kerberosSpn = kerberosSpn;
  }

  /**
   * Level of detail for log messages.
   *
   * @return the current log verbosity
   */
  @Override
  public int getLogLevel() {
    return logLevel;
  }

  @Override
  public void setLogLevel(int logLevel) {
    this.logLevel = logLevel;
  }

  /**
   * Flag to set additional debugging logs.
   *
   * @return  true if LogDebug is enabled
   */
  public boolean isLogDebug() {
    return logDebug;
  }

  public void setKeyRenegotiationThreshold(long keyRenegotiationThreshold) {
    this.keyRenegotiationThreshold = keyRenegotiationThreshold;
  }

  public long getKeyRenegotiationThreshold() {
    return keyRenegotiationThreshold;
  }

  public void setKeepAliveInterval(int keepAliveInterval) {
    this.keepAliveInterval = keepAliveInterval;

    // Notifies the hook each time the value is set, even if it has not changed.
    onKeepAliveChanged(keepAliveInterval);
  }

  // ==========================================================================
  // Overridden methods
  // ==========================================================================

  @Override
  public void resetComponent() {
    super.resetComponent();

    // The base reset runs first; then this class restores its own defaults, including the base
    // settings it overrides.
    reset();
  }

  @Override
  protected String handleOption(OptionSet optionSet) {

    // Every branch follows the same pattern. A query returns the current value as a string, and a
    // set falls through to the empty-string return at the end. Any name not matched here goes to
    // the base class.
    if (optionSet.is("ServerSSHVersion") || optionSet.is("ServerSSHVersionString")) {
      if (optionSet.isQuery())
        return getRemoteVersion();

      setRemoteVersion(optionSet.getValue());
    }
    else if ((optionSet.is("ClientSSHVersion") || optionSet.is("ClientSSHVersionString"))
        && optionSet.isQuery()) {
      // Query only. A set of this name does not match this branch and ends up in the base class.
      // The target names the connection, and a missing session gives an empty string.
      SshServerSession session = (SshServerSession)getConnection(optionSet.getTarget());
      if (session != null)
        return session.getClientVersion();
    }
    else if (optionSet.is("ShutdownChannelOutputOnEOF") || optionSet.is("ShutdownChannelOnEOF")) {
      if (optionSet.isQuery())
        return "" + shutdownChannelOnEof;

      shutdownChannelOnEof = optionSet.getBoolean();
    }
    else if (optionSet.is("SSHEncryptionAlgorithms")) {
      if (optionSet.isQuery())
        return getEncryptionList();

      setEncryptionAlgorithms(optionSet.getValue());
    }
    else if (optionSet.is("SSHMacAlgorithms")) {
      if (optionSet.isQuery())
        return getMacList();

      setMacAlgorithms(optionSet.getValue());
    }
    else if (optionSet.is("SSHCompressionAlgorithms")) {
      if (optionSet.isQuery())
        return getCompressionList();

      setCompressionAlgorithms(optionSet.getValue());
    }
    else if (optionSet.is("SSHKeyExchangeAlgorithms")) {
      if (optionSet.isQuery())
        return getKexList();

      setKeyExchangeAlgorithms(optionSet.getValue());
    }
    else if (optionSet.is("SSHPublicKeyAlgorithms")) {
      if (optionSet.isQuery())
        return getPublicKeyList();

      setPublicKeyAlgorithms(optionSet.getValue());
    }
    else if (optionSet.is("GSSAPIMechanisms")) {
      if (optionSet.isQuery())
        return "" + getGssapiMechanisms();

      setGssapiMechanisms(optionSet.getInt());
    }
    else if (optionSet.is("KerberosSPN")) {
      if (optionSet.isQuery())
        return getKerberosSpn();

      setKerberosSpn(optionSet.getValue());
    }
    else if (optionSet.is("LogDebug")) {
      if (optionSet.isQuery())
        return "" + logDebug;

      logDebug = optionSet.getBoolean();
    }
    else if (optionSet.is("LogSSHPackets")) {
      // The query reports true above level 1. Turning it on sets level 3. Turning it off caps the
      // level at 1 without raising a lower one, so 3 becomes 1 and 0 stays 0.
      if (optionSet.isQuery())
        return "" + (logLevel > 1);

      if (optionSet.getBoolean())
        logLevel = 3;
      else
        logLevel = (logLevel < 1) ? logLevel : 1;
    }
    else if (optionSet.is("LogSSHPacketsBytes")) {
      // The query reports true above level 2. Turning it off caps the level at 2, so 3 becomes 2
      // and a level of 1 is left alone.
      if (optionSet.isQuery())
        return "" + (logLevel > 2);

      if (optionSet.getBoolean())
        logLevel = 3;
      else
        logLevel = (logLevel < 2) ? logLevel : 2;
    }
    else if (optionSet.is("KeyRenegotiationThreshold")) {
      if (optionSet.isQuery())
        return "" + getKeyRenegotiationThreshold();

      setKeyRenegotiationThreshold(optionSet.getLong());
    }
    else if (optionSet.is("MaxAuthAttempts")) {
      if (optionSet.isQuery())
        return "" + maxAuthAttempts;

      maxAuthAttempts = optionSet.getInt();
    }
    else if (optionSet.is("UserAuthBanner")) {
      // A per-connection value. With no matching session, both the query and the set do nothing
      // and return an empty string.
      SshServerSession session = (SshServerSession)getConnection(optionSet.getTarget());
      if (session != null) {
        if (optionSet.isQuery())
          return session.getUserAuthBanner();

        session.setUserAuthBanner(optionSet.getValue());
      }
    }
    else if (optionSet.is("KeyboardInteractivePrompts")) {
      SshServerSession session = (SshServerSession)getConnection(optionSet.getTarget());
      if (session != null) {
        if (optionSet.isQuery())
          return session.getKeyboardInteractivePrompts();

        session.setKeyboardInteractivePrompts(optionSet.getValue());
      }
    }
    else if (optionSet.is("AcceptData") && !TextUtil.isNullOrEmpty(optionSet.getTarget())) {
      if (optionSet.isQuery())
        return "" + getChannel(optionSet.getTarget()).isAcceptData();

      getChannel(optionSet.getTarget()).setAcceptData(optionSet.getBoolean());
    }
    else if (optionSet.is("Utf8Auth")) {
      if (optionSet.isQuery())
        return "" + utf8Auth;

      utf8Auth = optionSet.getBoolean();
    }
    else if (optionSet.is("SSHKeepAliveInterval")) {
      if (optionSet.isQuery())
        return "" + keepAliveInterval;

      // Goes through the setter so that onKeepAliveChanged fires.
      setKeepAliveInterval(optionSet.getInt());
    }
    else if (optionSet.is("SSHKeepAliveCountMax")) {
      if (optionSet.isQuery())
        return "" + keepAliveCountMax;

      keepAliveCountMax = optionSet.getInt();
    }
    else if (optionSet.is("LogLevel")) {
      if (optionSet.isQuery())
        return "" + logLevel;

      logLevel = optionSet.getInt();
    }
    else if (optionSet.is("SSHVersionPattern")) {
      if (optionSet.isQuery())
        return versionPattern;

      versionPattern = optionSet.getRawValue();
    }
    else if (optionSet.is("SSHPubKeyAuthSigAlgorithms")) {
      if (optionSet.isQuery())
        return getPubKeyAuthSigList();

      setPubKeyAuthSigAlgorithms(optionSet.getValue());
    }
    else if (optionSet.is("SendExtInfoCReply")) {
      if (optionSet.isQuery())
        return "" + sendExtInfoReply;

      sendExtInfoReply = optionSet.getBoolean();
    }
    else if (optionSet.is("AltSSHCertCount")) {
      if (optionSet.isQuery())
        return "" + alternateCertificates.size();
      int newValue = optionSet.getInt();
      if (newValue <= 0 || alternateCertificates.size() >= newValue) {
        alternateCertificates.setSize(newValue);
      }
      else {
        if (newValue > 0) {
          while (newValue > 0 && alternateCertificates.size() < newValue)
            alternateCertificates.add(new Certificate());
        }
      }
    }
    else if (optionSet.is("AltSSHCertStoreType")) {
      // The index must lie below the current count, so AltSSHCertCount has to be set first. An
      // index that is too high returns an empty string for both a query and a set.
      int newAltCertValue = optionSet.getIndex();
      if (newAltCertValue >= alternateCertificates.size())
        return "";

      if (optionSet.isQuery())
        return "" + ((Certificate)alternateCertificates.get(newAltCertValue)).getStoreType();

      ((Certificate)alternateCertificates.get(newAltCertValue)).setStoreType(optionSet.getInt());
    }
    else if (optionSet.is("AltSSHCertStore")) {
      int newAltCertValue = optionSet.getIndex();
      if (newAltCertValue >= alternateCertificates.size())
        return "";

      // The store bytes travel as text through TextUtil's encode and decode pair.
      if (optionSet.isQuery())
        return TextUtil.encodeBytes(((Certificate)alternateCertificates.get(newAltCertValue)).getStore());

      ((Certificate)alternateCertificates.get(newAltCertValue)).setStore(TextUtil.decodeBytes(optionSet.getRawValue()));
    }
    else if (optionSet.is("AltSSHCertStorePassword")) {
      int newAltCertValue = optionSet.getIndex();
      if (newAltCertValue >= alternateCertificates.size())
        return "";

      if (optionSet.isQuery())
        return ((Certificate)alternateCertificates.get(newAltCertValue)).getStorePassword();

      ((Certificate)alternateCertificates.get(newAltCertValue)).setStorePassword(optionSet.getRawValue());
    }
    else if (optionSet.is("AltSSHCertSubject")) {
      int newAltCertValue = optionSet.getIndex();
      if (newAltCertValue >= alternateCertificates.size())
        return "";

      if (optionSet.isQuery())
        return ((Certificate)alternateCertificates.get(newAltCertValue)).getSubject();

      ((Certificate)alternateCertificates.get(newAltCertValue)).setSubject(optionSet.getRawValue());
    }
    else if (optionSet.is("MaxPacketSize")) {
      if (optionSet.isQuery())
        return "" + maxPacketSize;

      maxPacketSize = optionSet.getInt();
    }
    else if (optionSet.is("FireAuthRequestAfterSig")) {
      if (optionSet.isQuery())
        return "" + fireAuthRequestAfterSig;

      fireAuthRequestAfterSig = optionSet.getBoolean();
    }
    else
      return super.handleOption(optionSet);

    // Reached by every set and by the query branches that find no session.
    return "";
  }

  /**
   * The SSH version string.
   *
   * @return the version string
   */
  public String getRemoteVersion() {
    return remoteVersion;
  }

  /**
   * The SSH version string; it must match the version pattern.
   *
   * @param value the version string
   */
  public void setRemoteVersion(String value) {
    // A rejected value throws error 1002 and leaves the previous version string in place.
    if (!SshKeyUtil.matchesPattern(value, versionPattern)) {
      String msg = "Unrecognized remote SSH version string format: " + value;
      throw new ComponentException(1002, msg);
    }

    remoteVersion = value;
  }

  public String getAuthMethods() {
    return authMethods;
  }

  public void setAuthMethods(String value) {
    authMethods = value;
  }

  @Override
  public void setDefaultTimeout(int timeout) {
    // Zero is accepted; only negative values are rejected.
    if (timeout < 0)
      throw new ComponentException(202, "DefaultTimeout must be a positive value.");

    super.setDefaultTimeout(timeout);
  }

  public void setCompressionAlgorithms(String compressionAlgorithms) {
    // Each string setter splits on commas and then hands the array to its array setter, where the
    // check function runs.
    setCompressionArray(TextUtil.split(compressionAlgorithms, ",", true));
  }

  public void setEncryptionAlgorithms(String encryptionAlgorithms) {
    setEncryptionArray(TextUtil.split(encryptionAlgorithms, ",", true));
  }

  public void setKeyExchangeAlgorithms(String keyExchangeAlgorithms) {
    setKeyExchangeArray(TextUtil.split(keyExchangeAlgorithms, ",", true));
  }
  public void setMacAlgorithms(String macAlgorithms) {
    setMacArray(TextUtil.split(macAlgorithms, ",", true));
  }

  public void setPublicKeyAlgorithms(String publicKeyAlgorithms) {
    setPublicKeyArray(TextUtil.split(publicKeyAlgorithms, ",", true));
  }

  public void setPubKeyAuthSigAlgorithms(String pubKeyAuthSigAlgorithms) {
    setPubKeyAuthSigArray(TextUtil.split(pubKeyAuthSigAlgorithms, ",", true));
  }

  public void setCompressionArray(String[] value) {
    compressionAlgorithms = SshConstants.checkCompressionAlgorithms(value);
  }

  public void setEncryptionArray(String[] value) {
    encryptionAlgorithms = SshConstants.checkEncryptionAlgorithms(value);
  }

  public void setKeyExchangeArray(String[] value) {
    kexAlgorithms = SshConstants.checkKexAlgorithms(value);
  }

  public void setMacArray(String[] value) {
    macAlgorithms = SshConstants.checkMacAlgorithms(value);
  }

  public void setPublicKeyArray(String[] value) {
    publicKeyAlgorithms = SshConstants.checkPublicKeyAlgorithms(value);
  }

  public void setPubKeyAuthSigArray(String[] value) {
    pubKeyAuthSigAlgorithms = SshConstants.checkSignatureAlgorithms(value);
  }

  /**
   * Specifies whether to listen for inbound connections or not.
   *
   * @param value whether to listen
   * @throws ComponentException if no usable server certificate is set
   */
  @Override
  public void setListening(boolean value) throws ComponentException {
    // Setting the current state again returns early, so the certificate check and the hook run
    // only on a real change.
    if (value == isListening())
      return;

    if (value) {
      // The certificate is checked only when starting; stopping needs no certificate.
      if (serverCertificate == null || !serverCertificate.hasPrivateKey())
        throw new ComponentException(1301, "No server certificate specified or no private key found.");
    }

    super.setListening(value);

    // The hook gets the interval after both starting and stopping.
    onKeepAliveChanged(keepAliveInterval);
  }

  /**
   * Provides access to a given channel.
   *
   * @param channelId the ID of the channel that is being queried for
   * @return the channel with the given ID
   */
  public SshChannel getChannel(String channelId) {
    // An unknown id throws error 1021 rather than returning null.
    if (!channels.containsKey(channelId)) {
      String msg = "Invalid channel id.";
      throw new ComponentException(1021, msg);
    }
    return (SshChannel)CollectionUtil.get(channels, channelId);
  }

  public void resetChannel(String channelId) {
    SshChannel channel = getChannel(channelId);
    // Shuts the output side down first, then the whole channel.
    channel.shutdownOutput();
    channel.shutdown();
  }

  /**
   * Hook invoked with the current keep-alive interval; does nothing by default.
   */
  protected void onKeepAliveChanged(int timeoutInSeconds) {
  }

  /**
   * Generates a new client session.
   *
   * @param socket the socket for the new client session
   * @param host the host name for the new client session
   * @return a new client session
   */
  @Override
  protected ServerConnection createSession(Socket socket, String host) {
    // Each setting is read once, when the connection arrives, and copied into the new session.
    SshServerSession client = new SshServerSession(this, socket, host);
    client.setCertificate(serverCertificate);
    client.setAlternateCertificates(alternateCertificates);
    client.setCompressionAlgorithms(getCompressionAlgorithms());
    client.setEncryptionAlgorithms(getEncryptionAlgorithms());
    client.setKeyExchangeAlgorithms(getKeyExchangeAlgorithms());
    client.setMacAlgorithms(getMacAlgorithms());
    String[] pubKeyAuthorms = getPublicKeyAlgorithms();
    // An empty list means no certificate fits the configured SSHPublicKeyAlgorithms, so the
    // session is never returned.
    if (pubKeyAuthorms.length == 0)
      throw new ComponentException(1005, "The specified certificate does not support any configured SSHPublicKeyAlgorithms.");
    client.setPublicKeyAlgorithms(pubKeyAuthorms);
    // The signature algorithms go over as the comma-joined string, not as the array.
    client.setPubKeyAuthSigAlgorithms(getPubKeyAuthSigList());
    client.setSendExtInfoReply(getSendExtInfoReply());
    client.setVersionString(remoteVersion);
    client.setGssapiMechanisms(getGssapiMechanisms());
    client.setKerberosSpn(getKerberosSpn());
    client.config("LogDebug=" + isLogDebug());
    client.setLogLevel(getLogLevel());
    client.setAuthMethods(getAuthMethods());
    client.setKeyRenegotiationThreshold(getKeyRenegotiationThreshold());
    client.setMaxAuthAttempts(maxAuthAttempts);
    client.setMaxPacketSize(getMaxPacketSize());
    client.setKeepAliveInterval(getKeepAliveInterval());
    client.setKeepAliveCountMax(getKeepAliveCountMax());
    client.setFireAuthRequestAfterSig(getFireAuthRequestAfterSig());
    // A log name is only set when the server has one, and the peer host is appended to it.
    if (getLogName().length() > 0)
      client.setLogName(getLogName() + "_" + host);
    return client;
  }

  /**
   * Performs one time interval processing on the server sessions of this component.
   *
   * @param interval the interval that has elapsed
   */
  @Override
  void processInterval(int interval) throws ComponentException {
    super.processInterval(interval);

    // Sessions get interval ticks only while keep-alives are on, and only those with a status
    // above 0.
    if (keepAliveInterval > 0) {
      // Iterates over a copy, so sessions added or removed during the loop do not disturb it.
      Hashtable sessions = (Hashtable)connections.clone();
      for (SafeIterator i = CollectionUtil.keys(sessions); i.hasNext(); ) {
        SshServerSession session = (SshServerSession)CollectionUtil.get(sessions, i.next());
        if (session != null && session.getStatus() > 0)
          session.processInterval(interval);
      }
    }
  }

  /**
   * Cleans up the given session.
   */
  @Override
  protected void disposeSession(Object connectionId) {
    // The object passed in is the session itself, and it is cast to one.
    SshServerSession session = (SshServerSession)connectionId;
    session.cleanup();
  }

  /**
   * Obtain a list of supported algorithms for the given certificate.
   *
   * @param cert the certificate to obtain algorithms for
   * @return the supported algorithms for the passed certificate
   */
  private String[] getCertificateAlgorithms(Certificate cert) {
    // A null certificate returns null, which getSupportedAlgorithms skips.
    if (cert == null)
      return null;

    // key algorithm: 1 = RSA, 2 = DSA, 3 = ECDSA, 4 = EdDSA
    if (cert.getKeyAlgorithm() == 1) {
      // A key-only certificate leaves out the x509v3 name that a full certificate adds.
      if (cert.isKeyOnly()) {
        return new String[] {"rsa-sha2-256", "rsa-sha2-512", "ssh-rsa"};
      }
      else {
        return new String[] {"rsa-sha2-256", "rsa-sha2-512", "ssh-rsa", "x509v3-sign-rsa"};
      }
    }
    else if (cert.getKeyAlgorithm() == 3) {
      // Curve codes 0, 1 and 2 map to the three NIST names. Any other curve falls through to the
      // null at the end.
      KeyInfo keyInfo = (KeyInfo)SshKeyUtil.getKeyInfo(cert, true);
      if (keyInfo.curve == 0)
        return new String[] {"ecdsa-sha2-nistp256"};
      else if (keyInfo.curve == 1)
        return new String[] {"ecdsa-sha2-nistp384"};
      else if (keyInfo.curve == 2)
        return new String[] {"ecdsa-sha2-nistp521"};
    }
    else if (cert.getKeyAlgorithm() == 4) {
      // This exception is not caught in getSupportedAlgorithms, so it reaches the callers of
      // getPublicKeyAlgorithms, createSession among them.
      if (BaseWriter3.fipsEnabled) {
        String msg = "EdDSA is not supported in FIPS compliance mode.";
        throw new ComponentException(271, msg);
      }

      KeyInfo keyInfo = (KeyInfo)SshKeyUtil.getKeyInfo(cert, true);
      if (keyInfo.curve == 3)
        return new String[] {"ssh-ed25519"};
      else if (keyInfo.curve == 4)
        return new String[] {"ssh-ed448"};
    }
    else if (cert.getKeyAlgorithm() == 2) {
      if (cert.isKeyOnly())
        return new String[] {"ssh-dss"};
      else
        return new String[] {"ssh-dss", "x509v3-sign-dss"};
    }
    // Any other key algorithm, or an unmatched curve, gives null.
    return null;
  }

  @Override
  protected void notifyConnected(String address, int port, boolean[] accept) {
    // The accept array is handed through unchanged, so the listener can set the answer in place.
    if (eventListener != null)
      eventListener.fireConnected(address, port, accept);
  }

  /**
   * Shuts the channel down first when ShutdownChannelOnEOF is set.
   */
  public void notifyChannelEof(String connectionId, String channelId) {
    // The channel is reset before the listener hears of the EOF.
    if (shutdownChannelOnEof)
      resetChannel(channelId);
    if (eventListener != null)
      eventListener.fireChannelEof(connectionId, channelId);
  }

  public void notifyAuthRequest(String connectionId, String user, String service, String method, String param,
      boolean[] accept, boolean[] partialSuccess, String[] availableMethods, String keyAlgorithm) {
    if (eventListener != null)
      eventListener.fireAuthRequest(connectionId, user, service, method, param, accept, partialSuccess, availableMethods,
          keyAlgorithm);
  }

  public void notifyChannelOpenRequest(String connectionId, String channelId, String service, byte[] parameters,
      boolean[] accept) {
    if (eventListener != null)
      eventListener.fireChannelOpenRequest(connectionId, channelId, service, parameters, accept);
  }

  public void notifyChannelRequest(String connectionId, String channelId, String requestType,
      byte[] packet, boolean[] success) {
    if (eventListener != null)
      eventListener.fireChannelRequest(connectionId, channelId, requestType, packet, success);
  }

  public void notifyChannelRequestGranted(String connectionId, String channelId, String requestType,
      byte[] packet) {
    if (eventListener != null)
      eventListener.fireChannelRequestGranted(connectionId, channelId, requestType, packet);
  }

  public void notifyServiceRequest(String connectionId, String service, boolean[] accept) {
    if (eventListener != null)
      eventListener.fireServiceRequest(connectionId, service, accept);
  }

  public void notifyDataReceived(String connectionId, String channelId, byte[] data) {
    if (eventListener != null)
      eventListener.fireDataReceived(connectionId, channelId, data);
  }

  public void notifyPassword(String connectionId, String password) {
    if (eventListener != null)
      eventListener.firePassword(connectionId, password);
  }

  public void notifyResponse(String connectionId, String response) {
    if (eventListener != null)
      eventListener.fireResponse(connectionId, response);
  }

  public void notifyAuthResult(String connectionId, int authFailures, String message, String language) {
    if (eventListener != null)
      eventListener.fireAuthResult(connectionId, authFailures, message, language);
  }

  public void notifyChannelClosed(String connectionId, SshChannel channel) {
    // The channel is dropped from the table before the listener is told, so getChannel no longer
    // finds it inside the handler.
    CollectionUtil.remove(channels, channel.getId());

    if (eventListener != null)
      eventListener.fireChannelClosed(connectionId, channel.getId());
  }

  public void notifyChannelOpened(String connectionId, SshChannel channel) {
    // The channel is registered before the event fires, so the listener can already reach it
    // through getChannel.
    CollectionUtil.put(channels, channel.getId(), channel);

    if (eventListener != null)
      eventListener.fireChannelOpened(connectionId, channel.getId());
  }

  public void notifyRequest(String connectionId, int type, String channelId, int[] handled, String[] request,
      String[] reply, String[] state) {
    if (eventListener != null)
      eventListener.fireRequest(connectionId, type, channelId, handled, request, reply, state);
  }

  /**
   * Lets the listener supply a certificate for the session; if one is given it replaces the session's certificate.
   */
  @Override
  protected void notifyCertificateSelection(String connectionId, int type, String description) {
    // The single-element arrays carry the listener's answers back. handled starts at 2 and state
    // at "*" unless the listener changes them.
    int[] handled = new int[] {2};
    String[] info = new String[] {""};
    String[] reply = new String[] {""};
    String[] state = new String[] {"*"};

    notifyRequest(connectionId, type, description, handled, info, reply, state);

    // A non-empty info means the listener supplied a certificate, built from the four returned
    // values. Otherwise the session keeps the certificate it has.
    if (!TextUtil.isNullOrEmpty(info[0])) {
      Certificate cert = new Certificate(handled[0], info[0], reply[0], state[0]);

      SshServerSession session = (SshServerSession)getConnection(connectionId);
      session.setCertificate(cert);
      // The session is refreshed and its public key algorithms are recomputed for the new
      // certificate plus the alternates. Without this, the session would still offer the old
      // certificate's algorithms.
      session.refreshCertificate();

      session.setPublicKeyAlgorithms(getSupportedAlgorithms(cert));
    }
  }

  /**
   * Drops the channels of the session before notifying the listener.
   */
  @Override
  protected void notifyDisconnected(String connectionId, int errorCode, String description) {
    // Removes from the server table every channel the session owned, skipping null entries, and
    // only then fires the event.
    for (SafeIterator i = CollectionUtil.iterate(((SshServerSession)getConnection(connectionId)).getChannels().values());
         i.hasNext();) {
      SshChannel channel = (SshChannel)i.next();
      if (channel != null)
        CollectionUtil.remove(channels, channel.getId());
    }
    if (eventListener != null)
      eventListener.fireDisconnected(connectionId, errorCode, description);
  }

  public void notifyWindowChange(String connectionId, String channelId, int width) {
    if (eventListener != null)
      eventListener.fireWindowChange(connectionId, channelId, width);
  }

  public void notifyAuthPrompt(String connectionId, int count, String name, int[] promptCount,
      boolean[] echo) {
    if (eventListener != null)
      eventListener.fireAuthPrompt(connectionId, count, name, promptCount, echo);
  }
}
