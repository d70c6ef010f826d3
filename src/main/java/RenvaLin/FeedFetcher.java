/*
 * Fetches a remote feed over HTTP and hands the response to a FeedParser bound to the render
 * context. write looks up request settings for the URL, falling back to the entry under the empty
 * key. It then builds a fresh HttpRequester with this object as its callback sink and applies
 * credentials, headers, timeout and proxy or firewall options. Next it issues a GET or a
 * form-encoded request and parses the body. The requester reports status through logNamed into
 * statusCode, which the error path reads to treat a 304 reply as a cache hit. client and response
 * are replaced on every write call.
 */
package RenvaLin;

public class FeedFetcher implements CellWriter, TransferLogger {

  private HttpRequester client;

  /**
   * Last status passed to logNamed during a transfer; only the 304 check in write's catch block
   * reads it.
   */
  private int statusCode;
  private String suffix = "";  
  private FeedParser response = null;
  private String url = "";

  public FeedFetcher(String url) {
    this.url = url;
  }

  /**
   * Encodes the entity context as form data and sets it as the request body; it uses the client
   * field, so write must create the requester before calling this.
   */
  private void writeBody(
       EntityContext entityContext) throws 
       TransferException, ProviderException {
    client.setPostData(Encoding.toBytes(NameMapper.toFormData(entityContext)));
  }

  /**
   * Configures an HTTP proxy on the requester. A non-null autoDetect other than the exact string
   * "false" turns on auto-detection and skips every other option. Each remaining setting is
   * applied only when present. Names are matched case-insensitively and numeric strings select the
   * same codes, e.g. "NTLM" or "4" both give auth scheme 4; an unrecognised value sets nothing.
   */
  private void applyConnectionSettings(
       ProxySettings2 connectionSettings,
       HttpRequester httpClient) throws TransferException {
    if (connectionSettings.autoDetect != null && !connectionSettings.autoDetect.equals("false")) {
      httpClient.setProxyAutoDetect(true);
      return;
    }

    if (connectionSettings.host != null) {
      httpClient.setProxyServer(connectionSettings.host);
    }

    if (connectionSettings.user != null) {
      httpClient.setProxyUser(connectionSettings.user);
    }

    if (connectionSettings.password != null) {
      httpClient.setProxyPassword(connectionSettings.password);
    }

    if (connectionSettings.port != null) {
      int port;

      port = StringUtil.toInt(connectionSettings.port);
      // A port that converts to 0 is not applied, so the requester keeps whatever port it already
      // had.
      if (port != 0) {
        httpClient.setProxyPort(port);
      }
    }

    if (connectionSettings.authScheme != null) {
      if (connectionSettings.authScheme.toLowerCase().equals("basic") || connectionSettings.authScheme.equals("0")) {
        httpClient.setProxyAuthScheme(0);
      } else if (connectionSettings.authScheme.toLowerCase().equals("digest") || connectionSettings.authScheme.equals("1")) {
        httpClient.setProxyAuthScheme(1);
      } else if (connectionSettings.authScheme.toLowerCase().equals("ntlm") || connectionSettings.authScheme.equals("4")) {
        httpClient.setProxyAuthScheme(4);
      }
    }

    if (connectionSettings.sslMode != null) {
      // startsWith lets any value beginning with "auto" (in any case) select mode 0, not just the
      // exact word.
      if (connectionSettings.sslMode.toLowerCase().startsWith("auto") || connectionSettings.sslMode.equals("0")) {
        httpClient.setProxySsl(0);
      } else if (connectionSettings.sslMode.toLowerCase().equals("always") || connectionSettings.sslMode.equals("1")) {
        httpClient.setProxySsl(1);
      } else if (connectionSettings.sslMode.toLowerCase().equals("never") || connectionSettings.sslMode.equals("2")) {
        httpClient.setProxySsl(2);
      } else if (connectionSettings.sslMode.toLowerCase().equals("tunnel") || connectionSettings.sslMode.equals("3")) {
        httpClient.setProxySsl(3);
      }
    }
  }

  /**
   * Same scheme as applyConnectionSettings but for firewall settings. Auto-detect short-circuits
   * and present values are copied. proxyType maps "tunnel"/"1" to 1, "socks4"/"2" to 2 and
   * "socks5"/"3" to 3, and any other value sets no type.
   */
  private void applyProxySettings(
       ProxySettings2 connectionSettings,
       HttpRequester httpClient) throws TransferException {
    if (connectionSettings.autoDetect != null && !connectionSettings.autoDetect.equals("false")) {
      client.setFirewallAutoDetect(true);
      return;
    }

    if (connectionSettings.host != null) {
      client.setFirewallHost(connectionSettings.host);
    }

    if (connectionSettings.user != null) {
      client.setFirewallUser(connectionSettings.user);
    }

    if (connectionSettings.password != null) {
      client.setFirewallPassword(connectionSettings.password);
    }

    if (connectionSettings.port != null) {
      int port;
      port = StringUtil.toInt(connectionSettings.port);
      if (port != 0) {
        client.setFirewallPort(port);
      }
    }

    if (connectionSettings.proxyType != null) {
      if (connectionSettings.proxyType.toLowerCase().equals("tunnel") || connectionSettings.proxyType.equals("1")) {
        httpClient.setFirewallType(1);
      } else if (connectionSettings.proxyType.toLowerCase().equals("socks4") || connectionSettings.proxyType.equals("2")) {
        httpClient.setFirewallType(2);
      } else if (connectionSettings.proxyType.toLowerCase().equals("socks5") || connectionSettings.proxyType.equals("3")) {
        httpClient.setFirewallType(3);
      }
    }

  }

  @Override
  public void write(RenderContext context, boolean allowIncremental) throws ProviderException {

    FeedRequestSettings cacheInfo = null;
    // The same string serves as the settings lookup key (after normalisation) and as the address
    // passed to get or post.
    String key =  url + suffix;

    try {

      // Settings stored under the normalised URL win; the entry under the empty key acts as a
      // default for URLs without their own.
      cacheInfo = (FeedRequestSettings)context.requestSettings.get(StringUtil.normalize(key));
      if (cacheInfo == null) {
        cacheInfo = (FeedRequestSettings)context.requestSettings.get("");
      }

      // A new requester on every call, with this object as its logger so logNamed and logBytes
      // receive its callbacks.
      client = new HttpRequester(this);

      // Timeout -1 and this protocol config are baseline values that the settings below may
      // override.
      client.setTimeout(-1L);
      client.config("SSLEnabledProtocols=4032");

      if (cacheInfo != null) {
        String tokenHeader = "";

        // The same token is sent under three header names, each line ending in CRLF; custom
        // headers from the settings are appended after them, and the combined string is passed to
        // setHeaders even when it is empty.
        if (cacheInfo.authToken != null) {
          tokenHeader = TokenHeaders.primary + ": " + cacheInfo.authToken + "\r\n";
        }

        if (cacheInfo.authToken != null) {
          tokenHeader += TokenHeaders.secondary + ": " + cacheInfo.authToken + "\r\n";
        }

        if (cacheInfo.authToken != null) {
          tokenHeader += TokenHeaders.tertiary + ": " + cacheInfo.authToken + "\r\n";
        }

        if (cacheInfo.user != null) {
          client.setUser(cacheInfo.user);
        }
        if (cacheInfo.password != null) {
          client.setPassword(cacheInfo.password);
        }
        if (cacheInfo.timeout != -1) {
          client.setTimeout(cacheInfo.timeout);
        }
        if (cacheInfo.method != null) {
          client.setHttpMethod(cacheInfo.method);
        }
        if (cacheInfo.headers != null) {
          tokenHeader += cacheInfo.headers;
        }
        client.setHeaders(tokenHeader);

        if (cacheInfo.authScheme > -1) {
          client.setAuthScheme(cacheInfo.authScheme);
        }

        if (cacheInfo.proxyHost != null) {
          client.setProxyServer(cacheInfo.proxyHost);
          client.setProxyPort(cacheInfo.proxyPort);
          // Without a proxy auth scheme, code 3 is used and no proxy credentials are set;
          // otherwise the scheme and both credentials are copied together.
          if (cacheInfo.proxyAuthScheme == -1) {
            client.setProxyAuthScheme(3);
          } else {
            client.setProxyAuthScheme(cacheInfo.proxyAuthScheme);
            client.setProxyUser(cacheInfo.proxyUser);
            client.setProxyPassword(cacheInfo.proxyPassword);
          }
          client.setProxySsl(cacheInfo.proxySsl);
        }
        if (cacheInfo.sslProtocols != -1) {
          client.config("SSLEnabledProtocols=" + cacheInfo.sslProtocols);
        }
      }

      client.config("useragent=FeedAgent - http://www.feedagent.example");
      client.setFollowRedirects(1);

      // A missing or "http" proxy type (any case) goes through the proxy-server path; every other
      // type is applied as firewall settings.
      String proxyScheme = context.proxySettings.proxyType;
      if ((proxyScheme == null) || proxyScheme.equalsIgnoreCase("http")){
        applyConnectionSettings(context.proxySettings, client);
      } else {
        applyProxySettings(context.proxySettings, client);
      }

      // Security mode 1 is set unless the UseManagedSecurityAPI config reads as true, with false
      // passed to toBoolean as the default.
      if (!StringUtil.toBoolean(client.config("UseManagedSecurityAPI"), false)) {
        client.setSecurityMode(1);
      }

      response = new FeedParser(context);

      EntityContext entityCtx = context.getContext();

      // Any method other than GET, compared case-insensitively, sends the entity context as a
      // form-encoded body; with no settings or no method a plain GET is made.
      if (cacheInfo != null && cacheInfo.method != null && !("get".equals(cacheInfo.method.toLowerCase()))) {
        writeBody(entityCtx);
        client.setHttpMethod(cacheInfo.method);
        client.setContentType("application/x-www-form-urlencoded");
        client.post(key);
      } else {
        client.get(key);
      }

      // After the encoding config is written, a non-empty read-back sends the transferred bytes
      // through Encoding.decode; an empty one passes the raw data to the parser.
      client.config("encoding=UTF-8/");

      if (!client.config("encoding").equals("")) {
        response.parse(Encoding.decode(client.getTransferredData()));
      } else {
        response.parse(client.getTransferredData());
      }

      // Errors the parser found in the feed become a ProviderException carrying the parser's code
      // and message.
      if (response.getErrorCode() != null) {
        throw new ProviderException(response.getErrorCode(), response.getErrorMessage());
      }

    } catch (TransferException ex) {
      // A failed transfer is swallowed only when caching is enabled, response headers were
      // received and the last status was 304. Every other failure is rethrown with the URL and the
      // transfer message.
      if (cacheInfo != null && cacheInfo.useCache && !StringUtil.isEmpty(client.getHeaders()) && 304 == statusCode) {
        return;
      }
      throw new ProviderException("rsb:remote_feed_call",
                                  "Failed to get the feed \'" + key
                                  + "\' because of the following error. "
                                  + ex.getMessage());
    }

  }

  /**
   * Apart from logBytes, which always sets cancel[0] to true, and logNamed, every callback below
   * ignores its arguments.
   */
  @Override
  public void log(int messageType, String message) {}
  @Override
  public void logWithLevel(String title, int level, String message) {}
  @Override
  public void logWarning(int logLevel, String message) {}
  @Override
  public void setProgress(int progress) {}
  @Override
  public void logError(int level, String message) {}
  @Override
  public void logDetail(String title, String message) {}
  @Override
  public void logMessage(int messageType, String message, String title) {}
  @Override
  public void setFlags(String name, boolean[] value) {}
  @Override
  public void logTransfer(String destFile, String destHostname, String destPort, String destUsername, String destPass, boolean logWindow) {}
  @Override
  public void logBytes(byte[] message, String title, String direction, String ip, boolean[] cancel) {
    cancel[0] = true;
  }
  @Override
  public void logNotice(String message) {}
  @Override
  public void setCount(int count) {}
  @Override
  public void logNamed(String name, int status, String message) {
    statusCode = status;
  }
  @Override
  public void logBlock(int id, long start, int length, byte[] message) {}
}
