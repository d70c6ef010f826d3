package RenvaLin;

import java.util.ArrayList;

/**
 * Connection wrapper for Azure Blob Storage.
 */
class AzureBlobConnection extends ClientWrapper implements
      AzureHelper.StatusHandler, AzureHelper.EndHandler, AzureHelper.DataHandler, AzureHelper.LogHandler {
  private final ArrayList<String> extraOptions;
  private final LogWriter client;
  private final BlobUploader uploader;
  private final StorageConnection settings;
  private ChangeEventSink listener;
  private TransferLogger statusListener;

  public AzureBlobConnection(StorageConnection settings) throws ProviderException {
    this.settings = settings;
    client = settings.getLogger();

    uploader = new BlobUploader(this, settings);
    extraOptions = AzureHelper.loadExtraOptions(settings);

    super.config("FollowRedirects=1");
    super.config("KeepAlive=" + StringUtil.formatBoolean(StringUtil.toBoolean(settings.getConnectionProperty("UseHTTPKeepAlive"), true)));
    super.config("SimpleUploadLimit=-1");

    for (String name : settings.getParameterNames()) {
      if (isPassThroughKey(name))
        super.config(name + "=" + settings.getParameterOrDefault(name, ""));
    }

    super.setTimeout(settings.getIntPropertyOrDefault("Timeout", 60));
    super.config("TransferredDataLimit=10000000");
    configureEndpoint(this, settings);
    configureAccount(this, settings);
    AzureHelper.attachStatusHandler((AzureHelper.StatusHandler) this, settings);
    AzureHelper.attachDataHandler((AzureHelper.DataHandler) this, settings);
    AzureHelper.attachEndHandler((AzureHelper.EndHandler) this, settings);
    AzureHelper.attachLogHandler((AzureHelper.LogHandler) this, settings);
  }

  public void setListener(Object v) {
    if (v instanceof ChangeEventSink) {
      listener = (ChangeEventSink) v;
      super.setEventSink((ChangeEventSink) v);
    }

    if (v instanceof TransferLogger)
      statusListener = (TransferLogger) v;
  }

  @Override
  public void onKeyValue(int signal, String key, String value) {
    if (listener != null)
      listener.fireKeyValue(signal, key, value);
    else
      AzureHelper.reportStatus(settings, extraOptions, client, signal, key, value);
  }

  @Override
  public void onEnd(int stage) {
    // Report status at end of operation.
    try {
      if (statusListener != null) {
        String statusLine = super.config("StatusLine");
        if (!StringUtil.isEmpty(statusLine)) {
          String[] parts = StringUtil.split(statusLine, false, ' ', false);
          statusListener.logNamed(parts[0], StringUtil.toInt(parts[1]), StringUtil.join(" ", parts, 2, parts.length));
        }
      }
    } catch (Exception e) {
    }

    if (listener != null)
      listener.fireEnd(stage);
  }

  @Override
  public void onBinaryChunk(byte[] chunk, String uri, String id, String eventType, boolean[] rowIndices) {
    uploader.upload(chunk, uri, id, eventType, rowIndices);
  }

  private static void configureAccount(AzureBlobConnection connection, StorageConnection settings)
      throws ProviderException {
    String storageName = settings.getPropertyOrDefault("account", settings.getProperty("user"));
    String accessKey = settings.getProperty("accesskey");
    String sasToken = settings.getProperty("AzureSharedAccessSignature");
    String oauthToken = settings.getProperty("token");
    String selectedScheme = settings.getProperty("authscheme");

    if (StringUtil.isEmpty(storageName))
      throw new ValidationException("AzureStorageAccount is required to connect to Azure Blob Storage.");

    connection.setAccount(storageName);
    boolean strictOAuthScheme = StringUtil.contains(new String[] { "AzureAD", "AzureServicePrincipal",
        "AzureServicePrincipalCert", "AzureStorageSAS", "AccessKey" }, selectedScheme, true);
    if (OAuthEndpoints.hasScope(strictOAuthScheme, "AccessKey", selectedScheme, accessKey)) {
      OAuthEndpoints.requireValue(accessKey, "AzureAccessKey");
      try {
        StringUtil.decodeBase64(accessKey); // here to throw an exception if string is not a valid Base64-string.
        connection.setAccessKey(accessKey);
      } catch (Exception e) {
        throw new ValidationException("The provided AzureAccessKey is not a valid Base-64 string.");
      }
    } else if (OAuthEndpoints.hasScope(strictOAuthScheme, "AzureStorageSAS", selectedScheme, sasToken)) {
      OAuthEndpoints.requireValue(sasToken, "SharedAccessSignature");
      connection.config("SharedAccessSignature=" + sasToken);
    } else if (OAuthEndpoints.hasScopes(strictOAuthScheme, new String[] { "AzureAD",
        "AzureServicePrincipal", "AzureServicePrincipalCert" }, selectedScheme, oauthToken)) {
      OAuthEndpoints.requireValue(oauthToken, "OAuthToken");
      connection.setAuthorization("Bearer " + oauthToken);
    } else
      throw new ValidationException("One of the following "
          + "properties is required to authenticate with Azure Blob Storage: \r\n" +
          "AzureAccessKey\r\n" +
          "AzureSharedAccessSignature\r\n" +
          "OAuthAccessToken");
  }

  private static void configureEndpoint(AzureBlobConnection c, StorageConnection settings) throws ProviderException {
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

  private boolean isPassThroughKey(String k) {
    return !StringUtil.contains(new String[] {
        "AccessKey", "SecretKey", "RemotePath", "User", "Password", "URL", "StorageBaseURL", "RemoteFile"
    }, k, true);
  }
}
