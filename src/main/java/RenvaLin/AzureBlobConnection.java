/*
 * Connects to Azure Blob Storage over its REST API and offers listing, property and download
 * operations. The constructor stores settings as options through config, picks the endpoint domain
 * and the credentials, and registers this object as its own status, data, end and log handler.
 * Each request goes through open, which builds the URL and headers, signs with the access key when
 * no bearer token or SAS is set, records the status line and forwards each response header to
 * onKeyValue. Listing and property results fill the shared blobs list that the getters read, and
 * downloaded bytes flow through onBinaryChunk to the uploader.
 */
package RenvaLin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Connection wrapper for Azure Blob Storage.
 */
class AzureBlobConnection extends ClientWrapper implements
      AzureHelper.StatusHandler, AzureHelper.EndHandler, AzureHelper.DataHandler, AzureHelper.LogHandler {
  /**
   * Extra options loaded from the settings; they are passed to AzureHelper.reportStatus when no
   * listener is set.
   */
  private final ArrayList<String> extraOptions;
  private final LogWriter client;
  private final BlobUploader uploader;
  private final StorageConnection settings;
  /**
   * The listener receives header events and end notifications; statusListener receives the parsed
   * status line in onEnd.
   */
  private ChangeEventSink listener;
  private TransferLogger statusListener;

  public AzureBlobConnection(StorageConnection settings) throws ProviderException {
    this.settings = settings;
    client = settings.getLogger();

    // The uploader receives every downloaded chunk; transferBlob checks it for a recorded error
    // after each one.
    uploader = new BlobUploader(this, settings);
    extraOptions = AzureHelper.loadExtraOptions(settings);

    config("FollowRedirects=1");
    // KeepAlive follows the UseHTTPKeepAlive property and defaults to true when that property is
    // absent.
    config("KeepAlive=" + StringUtil.formatBoolean(StringUtil.toBoolean(settings.getConnectionProperty("UseHTTPKeepAlive"), true)));
    config("SimpleUploadLimit=-1");

    // Copies each connection parameter into the options, except the credential and path names that
    // isPassThroughKey rejects.
    for (String name : settings.getParameterNames()) {
      if (isPassThroughKey(name))
        config(name + "=" + settings.getParameterOrDefault(name, ""));
    }

    // Timeout in seconds, 60 by default; open turns it into milliseconds for both the connect and
    // the read timeout.
    setTimeout(settings.getIntPropertyOrDefault("Timeout", 60));
    config("TransferredDataLimit=10000000");
    // The endpoint is set before any request because host() appends the Endpoint option to the
    // account name; configureAccount throws when the account or a credential is missing, which
    // fails construction.
    configureEndpoint(this, settings);
    configureAccount(this, settings);
    AzureHelper.attachStatusHandler((AzureHelper.StatusHandler) this, settings);
    AzureHelper.attachDataHandler((AzureHelper.DataHandler) this, settings);
    AzureHelper.attachEndHandler((AzureHelper.EndHandler) this, settings);
    AzureHelper.attachLogHandler((AzureHelper.LogHandler) this, settings);
  }

  /**
   * Each instanceof test runs on its own, so one object can be the change listener, the status
   * logger and the upload target at once; objects of none of these types are ignored.
   */
  public void setListener(Object v) {
    if (v instanceof ChangeEventSink) {
      listener = (ChangeEventSink) v;
      super.setListener((ChangeEventSink) v);
    }

    if (v instanceof TransferLogger)
      statusListener = (TransferLogger) v;

    if (v instanceof StorageContext)
      uploader.setTarget((StorageContext) v);
  }

  @Override
  public void onKeyValue(int signal, String key, String value) {
    // Headers go to the listener when one is set, otherwise to AzureHelper.reportStatus with the
    // settings and extra options.
    if (listener != null)
      listener.onKeyValue(signal, key, value);
    else
      AzureHelper.reportStatus(settings, extraOptions, client, signal, key, value);
  }

  @Override
  public void onEnd(int stage) {
    // Report status at end of operation.
    try {
      // Example: a StatusLine of "HTTP/1.1 404 Not Found" splits into "HTTP/1.1", 404 and "Not
      // Found", which is joined back from the third part on. Any exception here is swallowed, so
      // the listener's onEnd below still runs.
      if (statusListener != null) {
        String statusLine = config("StatusLine");
        if (!StringUtil.isEmpty(statusLine)) {
          String[] parts = StringUtil.split(statusLine, false, ' ', false);
          statusListener.logNamed(parts[0], StringUtil.toInt(parts[1]), StringUtil.join(" ", parts, 2, parts.length));
        }
      }
    } catch (Exception e) {
    }

    if (listener != null)
      listener.onEnd(stage);
  }

  @Override
  public void onBinaryChunk(byte[] chunk, String uri, String id, String eventType, boolean[] rowIndices) {
    // Each chunk goes straight to the uploader; transferBlob then calls uploader.takeError to stop
    // on an error the uploader recorded.
    uploader.upload(chunk, uri, id, eventType, rowIndices);
  }

  private static void configureAccount(AzureBlobConnection connection, StorageConnection settings)
      throws ProviderException {
    // The account name falls back to the user property when account is unset.
    String storageName = settings.getPropertyOrDefault("account", settings.getProperty("user"));
    String accessKey = settings.getProperty("accesskey");
    String sasToken = settings.getProperty("AzureSharedAccessSignature");
    String oauthToken = settings.getProperty("token");
    String selectedScheme = settings.getProperty("authscheme");

    if (StringUtil.isEmpty(storageName))
      throw new ValidationException("AzureStorageAccount is required to connect to Azure Blob Storage.");

    connection.setAccount(storageName);
    // strictOAuthScheme is true when authscheme matches one of these five scheme names; it is
    // passed to each scope check below.
    boolean strictOAuthScheme = StringUtil.contains(new String[] { "AzureAD", "AzureServicePrincipal",
        "AzureServicePrincipalCert", "AzureStorageSAS", "AccessKey" }, selectedScheme, true);
    // Credentials are tried in order: access key, then shared access signature, then OAuth token;
    // the first branch whose check passes is applied and the others are not.
    if (OAuthEndpoints.hasScope(strictOAuthScheme, "AccessKey", selectedScheme, accessKey)) {
      OAuthEndpoints.requireValue(accessKey, "AzureAccessKey");
      try {
        StringUtil.decodeBase64(accessKey); // here to throw an exception if string is not a valid Base64-string.
        // The key is stored in its encoded form; open decodes it again to build the HMAC key.
        connection.setAccessKey(accessKey);
      } catch (Exception e) {
        throw new ValidationException("The provided AzureAccessKey is not a valid Base-64 string.");
      }
    } else if (OAuthEndpoints.hasScope(strictOAuthScheme, "AzureStorageSAS", selectedScheme, sasToken)) {
      OAuthEndpoints.requireValue(sasToken, "SharedAccessSignature");
      // The SAS is stored as an option; open appends it to every query string and skips Shared Key
      // signing while it is set.
      connection.config("SharedAccessSignature=" + sasToken);
    } else if (OAuthEndpoints.hasScopes(strictOAuthScheme, new String[] { "AzureAD",
        "AzureServicePrincipal", "AzureServicePrincipalCert" }, selectedScheme, oauthToken)) {
      OAuthEndpoints.requireValue(oauthToken, "OAuthToken");
      // open sends this value ahead of any other authorization, so a bearer token takes precedence
      // over an access key.
      connection.setAuthorization("Bearer " + oauthToken);
    } else
      throw new ValidationException("One of the following "
          + "properties is required to authenticate with Azure Blob Storage: \r\n" +
          "AzureAccessKey\r\n" +
          "AzureSharedAccessSignature\r\n" +
          "OAuthAccessToken");
  }

  private static void configureEndpoint(AzureBlobConnection c, StorageConnection settings) throws ProviderException {
    // An empty AzureEnvironment counts as GLOBAL; any value other than the four named ones keeps
    // the default domain.
    String azureEnv = StringUtil.defaultIfEmpty(settings.getProperty("AzureEnvironment"), "GLOBAL");
    String endpointDomain = ".core.windows.net";

    if (StringUtil.equalsIgnoreCase(azureEnv, "USGOVT") || StringUtil.equalsIgnoreCase(azureEnv, "USGOVTDOD"))
      endpointDomain = ".core.usgovcloudapi.net";
    else if (StringUtil.equalsIgnoreCase(azureEnv, "GERMANY"))
      endpointDomain = ".core.cloudapi.de";
    else if (StringUtil.equalsIgnoreCase(azureEnv, "CHINA"))
      endpointDomain = ".core.chinacloudapi.cn";

    c.config("Endpoint=" + endpointDomain);
  }

  /**
   * Returns false for the credential and path names in this list, which the constructor then keeps
   * out of the options.
   */
  private boolean isPassThroughKey(String k) {
    return !StringUtil.contains(new String[] {
        "AccessKey", "SecretKey", "RemotePath", "User", "Password", "URL", "StorageBaseURL", "RemoteFile"
    }, k, true);
  }

  // ---- Azure Blob service (REST API, version 2021-08-06)

  private final Hashtable<String, String> options = new Hashtable<String, String>();
  private String account;
  private String accessKey;
  private String authorization;
  private String container = "";
  private String prefix = "";
  private String delimiter = "";
  private String range = "";
  private String nextMarker = "";
  private int timeout = 60;
  /**
   * Each entry holds four strings: name, last-modified time, creation time and content length, in
   * the order the getBlob getters read them.
   */
  private final ArrayList<String[]> blobs = new ArrayList<String[]>();
  /**
   * Volatile so that a call to interrupt on another thread sees the connection open stored here;
   * it is cleared when a transfer ends.
   */
  private volatile HttpURLConnection active;

  /** Sets an option ("Name=value") and returns ""; with a name alone returns the option's value. */
  public String config(String setting) {
    // Only the first '=' splits the setting, so a value may itself contain '='; names are trimmed
    // and lowercased, which makes lookups case-insensitive. Example:
    // config("SharedAccessSignature=sv=x&sig=y") stores "sv=x&sig=y" under
    // "sharedaccesssignature", and config("SHAREDACCESSSIGNATURE") returns it; an unknown name
    // returns "".
    int eq = setting.indexOf('=');
    if (eq < 0) {
      String v = options.get(setting.toLowerCase());
      return v == null ? "" : v;
    }
    options.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1).trim());
    return "";
  }

  @Override
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public void setAccessKey(String accessKey) {
    this.accessKey = accessKey;
  }

  public void setAuthorization(String authorization) {
    this.authorization = authorization;
  }

  public void setContainer(String container) {
    this.container = container;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix == null ? "" : prefix;
  }

  public void setDelimiter(String delimiter) {
    this.delimiter = delimiter == null ? "" : delimiter;
  }

  /** The byte range of the next transfer, "first-last". */
  public void setRange(String range) {
    // An empty range stops open from sending the x-ms-range header.
    this.range = range == null ? "" : range;
  }

  public String getNextMarker() {
    return nextMarker;
  }

  public int getBlobCount() {
    return blobs.size();
  }

  /**
   * Indexes refer to the last listBlobs page or, after loadBlobProperties, to the single entry at
   * 0.
   */
  public String getBlobName(int i) {
    return blobs.get(i)[0];
  }

  public String getBlobModifiedTime(int i) {
    return blobs.get(i)[1];
  }

  public String getBlobCreationTime(int i) {
    return blobs.get(i)[2];
  }

  public long getBlobSize(int i) {
    // A missing or unparsable length gives 0.
    return StringUtil.parseLong(blobs.get(i)[3], 0L);
  }

  /** Stops the request in progress. */
  public void interrupt() {
    // Reads the volatile field once, so the null check and the disconnect act on the same
    // connection.
    HttpURLConnection c = active;
    if (c != null) {
      c.disconnect();
    }
  }

  @Override
  public void reset() {
    // Also clears the range and the paging marker, so the next listBlobs starts at the first page.
    blobs.clear();
    nextMarker = "";
    range = "";
    interrupt();
  }

  private String host() {
    // The account name, then ".blob", then the Endpoint option set by configureEndpoint.
    return account + ".blob" + config("Endpoint");
  }

  private HttpURLConnection open(String method, String path, TreeMap<String, String> query) throws ProviderException {
    try {
      String sas = config("SharedAccessSignature");
      StringBuilder q = new StringBuilder();
      // TreeMap keeps the query names sorted, so the URL and the string to sign list them in the
      // same order; values are URL-encoded.
      for (String k : query.keySet()) {
        q.append(q.length() > 0 ? "&" : "").append(k).append('=').append(StringUtil.urlEncode(query.get(k), true));
      }
      if (!StringUtil.isEmpty(sas)) {
        // The SAS is appended as it is after the other parameters, with any leading '?' dropped.
        q.append(q.length() > 0 ? "&" : "").append(sas.startsWith("?") ? sas.substring(1) : sas);
      }
      String encodedPath = AmazonS3Storage.encodePath(path);
      URL url = new URL("https://" + host() + encodedPath + (q.length() > 0 ? "?" + q : ""));
      HttpURLConnection c = HttpTransfer.open(url, settings.getSettings());
      c.setRequestMethod(method);
      // timeout is in seconds; multiplying as a long and capping at Integer.MAX_VALUE avoids int
      // overflow. For example, 60 becomes 60000 ms.
      int millis = (int) Math.min(Integer.MAX_VALUE, timeout * 1000L);
      c.setConnectTimeout(millis);
      c.setReadTimeout(millis);
      // The time zone is set to GMT so that the literal 'GMT' suffix matches the formatted time.
      SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
      f.setTimeZone(TimeZone.getTimeZone("GMT"));
      // The same sorted x-ms headers are both sent and signed; the range header is added only when
      // setRange left a non-empty value.
      TreeMap<String, String> msHeaders = new TreeMap<String, String>();
      msHeaders.put("x-ms-date", f.format(new java.util.Date()));
      msHeaders.put("x-ms-version", "2021-08-06");
      if (!StringUtil.isEmpty(range)) {
        msHeaders.put("x-ms-range", "bytes=" + range);
      }
      for (String h : msHeaders.keySet()) {
        c.setRequestProperty(h, msHeaders.get(h));
      }
      // Authorization order: an explicit Authorization value first, else Shared Key signing with
      // the access key when no SAS is configured, else no header.
      if (!StringUtil.isEmpty(authorization)) {
        c.setRequestProperty("Authorization", authorization);
      } else if (!StringUtil.isEmpty(accessKey) && StringUtil.isEmpty(sas)) {
        // The string to sign is built in this order: the method, twelve line breaks for empty
        // standard header fields, each x-ms header as a "name:value" line, "/account" plus the
        // encoded path, and finally each query parameter as a lowercased "name:value" line.
        StringBuilder toSign = new StringBuilder(method).append("\n\n\n\n\n\n\n\n\n\n\n\n");
        for (String h : msHeaders.keySet()) {
          toSign.append(h).append(':').append(msHeaders.get(h)).append('\n');
        }
        toSign.append('/').append(account).append(encodedPath);
        for (String k : query.keySet()) {
          toSign.append('\n').append(k.toLowerCase()).append(':').append(query.get(k));
        }
        // HMAC-SHA256 is keyed with the Base64-decoded access key; the Base64 signature goes into
        // a SharedKey header together with the account name.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(java.util.Base64.getDecoder().decode(accessKey), "HmacSHA256"));
        String signature = java.util.Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes("UTF-8")));
        c.setRequestProperty("Authorization", "SharedKey " + account + ":" + signature);
      }
      // Stored before the blocking response read so that interrupt can disconnect it.
      active = c;
      int status = c.getResponseCode();
      // Stored so that onEnd can pass it to the status listener.
      config("StatusLine=HTTP/1.1 " + status + " " + StringUtil.defaultIfEmpty(c.getResponseMessage(), ""));
      // Each named header's first value goes to onKeyValue; the entry with a null key and entries
      // with empty value lists are skipped.
      for (java.util.Map.Entry<String, java.util.List<String>> h : c.getHeaderFields().entrySet()) {
        if (h.getKey() != null && !h.getValue().isEmpty()) {
          onKeyValue(status, h.getKey(), h.getValue().get(0));
        }
      }
      // For status 400 and above, onEnd runs before the exception so that listeners still see the
      // end; the x-ms-error-code header, when present, is added to the message.
      if (status >= 400) {
        String code = c.getHeaderField("x-ms-error-code");
        onEnd(status);
        throw new ProviderException(String.valueOf(status), "HTTP protocol error. " + status + " " + StringUtil.defaultIfEmpty(c.getResponseMessage(), "")
            + (StringUtil.isEmpty(code) ? "" : " (" + code + ")"));
      }
      return c;
    } catch (ProviderException e) {
      throw e;
    } catch (Exception e) {
      throw new ProviderException("500", StringUtil.getMessage(e), e);
    }
  }

  /** Reads one page of the blobs (and, with StorePrefixList, the virtual folders) of the container. */
  public void listBlobs() throws ProviderException {
    TreeMap<String, String> query = new TreeMap<String, String>();
    query.put("comp", "list");
    query.put("restype", "container");
    // Metadata is always requested; prefix, delimiter and marker are sent only when they are
    // non-empty.
    query.put("include", "metadata");
    if (!StringUtil.isEmpty(prefix)) {
      query.put("prefix", prefix);
    }
    if (!StringUtil.isEmpty(delimiter)) {
      query.put("delimiter", delimiter);
    }
    if (!StringUtil.isEmpty(nextMarker)) {
      query.put("marker", nextMarker);
    }
    // The range is blanked for the listing request so that no x-ms-range header is sent, then
    // restored for a later transferBlob.
    String saved = range;
    range = "";
    HttpURLConnection c = open("GET", "/" + container, query);
    range = saved;
    try (InputStream in = c.getInputStream()) {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // The parser rejects documents that declare a DOCTYPE.
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()));
      // Replaces the entries of the previous page.
      blobs.clear();
      NodeList list = doc.getElementsByTagName("Blob");
      for (int i = 0; i < list.getLength(); i++) {
        Element b = (Element) list.item(i);
        blobs.add(new String[] { AmazonS3Storage.text(b, "Name"), AmazonS3Storage.text(b, "Last-Modified"),
            AmazonS3Storage.text(b, "Creation-Time"), AmazonS3Storage.text(b, "Content-Length") });
      }
      // With StorePrefixList true, folder prefixes are stored as options named prefixcount and
      // prefix[0], prefix[1] and so on, lowercased by config.
      if (StringUtil.toBoolean(config("StorePrefixList"), false)) {
        NodeList prefixes = doc.getElementsByTagName("BlobPrefix");
        config("PrefixCount=" + prefixes.getLength());
        for (int i = 0; i < prefixes.getLength(); i++) {
          config("Prefix[" + i + "]=" + AmazonS3Storage.text((Element) prefixes.item(i), "Name"));
        }
      }
      // An absent NextMarker leaves nextMarker empty, which marks the last page; a non-empty value
      // is sent as marker on the next call.
      String marker = AmazonS3Storage.text(doc.getDocumentElement(), "NextMarker");
      nextMarker = marker == null ? "" : marker;
      onEnd(c.getResponseCode());
    } catch (Exception e) {
      // Any failure while reading or parsing, including one thrown from onEnd, is reported with
      // status "500"; the finally block clears active either way.
      throw new ProviderException("500", "The blob listing could not be read: " + e.getMessage(), e);
    } finally {
      active = null;
    }
  }

  /** Reads the properties of a blob; its size is then getBlobSize(0). */
  public void loadBlobProperties(String blob) throws ProviderException {
    // A HEAD request without a range; the properties come only from the response headers.
    String saved = range;
    range = "";
    HttpURLConnection c = open("HEAD", "/" + container + "/" + blob, new TreeMap<String, String>());
    range = saved;
    blobs.clear();
    // A missing Content-Length is stored as "0", so getBlobSize(0) then returns 0.
    blobs.add(new String[] { blob, c.getHeaderField("Last-Modified"), c.getHeaderField("x-ms-creation-time"),
        StringUtil.defaultIfEmpty(c.getHeaderField("Content-Length"), "0") });
    active = null;
    // onEnd receives 200 here because open has already thrown for statuses of 400 and above.
    onEnd(200);
  }

  /** Downloads the range of the blob set with setRange; the bytes go to onBinaryChunk. */
  public void transferBlob(String blob) throws ProviderException {
    // The range from setRange is kept, so when it is set the request reads only those bytes.
    HttpURLConnection c = open("GET", "/" + container + "/" + blob, new TreeMap<String, String>());
    try (InputStream in = c.getInputStream()) {
      // A 64 KiB buffer; read returns -1 at the end of the stream, which ends the loop.
      byte[] buf = new byte[65536];
      int n;
      while ((n = in.read(buf)) > 0) {
        // The buffer is reused by the next read, so each chunk is copied into its own array of
        // exactly n bytes.
        byte[] chunk = java.util.Arrays.copyOf(buf, n);
        onBinaryChunk(chunk, blob, container, "data", new boolean[] { false });
        // An error recorded by the uploader aborts the download and becomes a ProviderException
        // below.
        java.io.IOException failed = uploader.takeError();
        if (failed != null) {
          throw failed;
        }
      }
      onEnd(c.getResponseCode());
    } catch (java.io.IOException e) {
      // Any IOException, including one from the uploader, becomes status "500".
      throw new ProviderException("500", "Downloading the blob '" + blob + "' failed: " + e.getMessage(), e);
    } finally {
      active = null;
    }
  }
}
