package RenvaLin;

import java.io.ByteArrayInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Azure Files (azurefile://share/folder/book.xlsx) through the File service REST API of
 * AzureStorageAccount, with a shared access signature (AzureSharedAccessSignature) or an
 * OAuth access token.
 */
public class AzureFileStorage implements FileSystemSession {
  private final StorageRequest request;
  private final StorageContext context;
  private HttpTransfer transfer;

  public AzureFileStorage(StorageRequest request, StorageContext context) {
    this.request = request;
    this.context = context;
  }

  public static StorageType[] supportedTypes() {
    return new StorageType[] { StorageType.AZURE_FILE };
  }

  private String setting(String name, String connectionName) throws ProviderException {
    return StringUtil.defaultIfEmpty(request.getProperty(name), request.getConnectionProperty(connectionName));
  }

  private HttpTransfer newTransfer(String path, String query) throws ProviderException {
    String account = StringUtil.defaultIfEmpty(setting("account", "AzureStorageAccount"), request.getConnectionProperty("AzureAccount"));
    if (StringUtil.isEmpty(account)) {
      throw new ValidationException("AzureStorageAccount is required to connect to Azure Files.");
    }
    String domain = ".file." + AzureEndpoints.getCoreDomain(StringUtil.defaultIfEmpty(setting("AzureEnvironment", "AzureEnvironment"), "GLOBAL"));
    String sas = setting("AzureSharedAccessSignature", "AzureSharedAccessSignature");
    StringBuilder url = new StringBuilder("https://").append(account).append(domain)
        .append(AmazonS3Storage.encodePath("/" + AmazonS3Storage.key(path)));
    String q = query;
    if (!StringUtil.isEmpty(sas)) {
      q = (q.length() > 0 ? q + "&" : "") + (sas.startsWith("?") ? sas.substring(1) : sas);
    }
    if (q.length() > 0) {
      url.append('?').append(q);
    }
    HttpRequestConfig config = new HttpRequestConfig(request.getSettings(), request.getLogger());
    config.setUrl(url.toString());
    config.setProviderName("Azure Files");
    config.setHeader("x-ms-version", "2022-11-02");
    if (StringUtil.isEmpty(sas)) {
      String token = StringUtil.defaultIfEmpty(request.getProperty("token"), request.getConnectionProperty("OAuthAccessToken"));
      if (StringUtil.isEmpty(token)) {
        throw new ValidationException("AzureSharedAccessSignature or OAuthAccessToken is required to connect to Azure Files.");
      }
      config.setAuthorization("Bearer " + token);
      config.setHeader("x-ms-file-request-intent", "backup");
    }
    transfer = new HttpTransfer(config);
    return transfer;
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    FileList result = ConnectionStrings.createFileFilter(request);
    String path = AmazonS3Storage.key(dir.getPath());
    String prefix = path.length() == 0 || path.endsWith("/") ? path : path + "/";
    String marker = null;
    do {
      HttpTransfer t = newTransfer(prefix, "restype=directory&comp=list" + (marker == null ? "" : "&marker=" + StringUtil.urlEncode(marker, true)));
      HttpCaller.call(request, t, "GET");
      try {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(t.getBody()));
        add(doc.getElementsByTagName("File"), prefix, true, result);
        add(doc.getElementsByTagName("Directory"), prefix, false, result);
        marker = AmazonS3Storage.text(doc.getDocumentElement(), "NextMarker");
      } catch (Exception e) {
        throw new ProviderException("500", "The Azure Files listing could not be read: " + e.getMessage(), e);
      }
    } while (!StringUtil.isEmpty(marker));
    return result;
  }

  private static void add(NodeList nodes, String prefix, boolean isFile, FileList result) {
    for (int i = 0; i < nodes.getLength(); i++) {
      String name = AmazonS3Storage.text((Element) nodes.item(i), "Name");
      FileEntry2 e = new FileEntry2(StorageType.AZURE_FILE, prefix + name + (isFile ? "" : "/"), name, isFile, -1L);
      e.setSize(StringUtil.parseLong(AmazonS3Storage.text((Element) nodes.item(i), "Content-Length"), -1L));
      result.add(e);
    }
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    HttpTransfer t = newTransfer(file.getPath(), "");
    t.setCallback(context);
    HttpCaller.call(request, t, "GET");
  }

  @Override
  public void cancel() {
    if (transfer != null) {
      transfer.cancel();
    }
  }
}
