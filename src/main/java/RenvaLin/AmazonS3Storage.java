package RenvaLin;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.Date;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Amazon S3 (s3://bucket/path): ListObjectsV2 listings and GET downloads, signed with AWS
 * Signature Version 4 from AccessKey/SecretKey (AWSAccessKey/AWSSecretKey) in Region. The
 * S3-compatible stores extend it and change the endpoint.
 */
public class AmazonS3Storage implements FileSystemSession {
  protected final StorageRequest request;
  protected final StorageContext context;
  private HttpTransfer transfer;

  public AmazonS3Storage(StorageRequest request, StorageContext context) {
    this.request = request;
    this.context = context;
  }

  public static StorageType[] supportedTypes() {
    return new StorageType[] { StorageType.AMAZON_S3 };
  }

  protected String setting(String name, String connectionName) throws ProviderException {
    return StringUtil.defaultIfEmpty(request.getProperty(name), request.getConnectionProperty(connectionName));
  }

  protected String getRegion() throws ProviderException {
    return StringUtil.defaultIfEmpty(setting("Region", "AWSRegion"), "us-east-1");
  }

  protected String getBucket() throws ProviderException {
    String bucket = request.getParameter("BucketName");
    if (StringUtil.isEmpty(bucket)) {
      throw new ValidationException("The bucket name is required for connecting to storage.");
    }
    return bucket;
  }

  /** The base URL of the bucket, ending without a slash. */
  protected String getBucketUrl() throws ProviderException {
    String custom = StringUtil.defaultIfEmpty(request.getConnectionProperty("StorageBaseURL"), request.getConnectionProperty("CustomURL"));
    if (!StringUtil.isEmpty(custom)) {
      custom = custom.endsWith("/") ? custom.substring(0, custom.length() - 1) : custom;
      if (!custom.contains("://")) {
        custom = "https://" + custom;
      }
      return custom + "/" + getBucket();
    }
    boolean virtualHost = StringUtil.toBoolean(request.getProperty("UseVirtualHosting"), true);
    String host = "s3." + getRegion() + ".amazonaws.com";
    return virtualHost ? "https://" + getBucket() + "." + host : "https://" + host + "/" + getBucket();
  }

  static String key(String path) {
    String p = PathStorage.cleanPath(path);
    return p.startsWith("/") ? p.substring(1) : p;
  }

  static String encodePath(String key) {
    StringBuilder sb = new StringBuilder();
    String[] parts = key.split("/", -1);
    for (int i = 0; i < parts.length; i++) {
      sb.append(i > 0 ? "/" : "").append(StringUtil.urlEncode(parts[i], true));
    }
    return sb.toString();
  }

  protected HttpTransfer send(String url, TreeMap<String, String> query) throws ProviderException {
    StringBuilder full = new StringBuilder(url);
    StringBuilder canonicalQuery = new StringBuilder();
    for (String k : query.keySet()) {
      if (canonicalQuery.length() > 0) {
        canonicalQuery.append('&');
      }
      canonicalQuery.append(StringUtil.urlEncode(k, true)).append('=').append(StringUtil.urlEncode(query.get(k), true));
    }
    if (canonicalQuery.length() > 0) {
      full.append('?').append(canonicalQuery);
    }
    HttpRequestConfig config = new HttpRequestConfig(request.getSettings(), request.getLogger());
    config.setUrl(full.toString());
    config.setProviderName("S3");
    sign(config);
    transfer = new HttpTransfer(config);
    return transfer;
  }

  /** Adds the AWS Signature Version 4 headers to a GET request without body. */
  protected void sign(HttpRequestConfig config) throws ProviderException {
    String accessKey = StringUtil.defaultIfEmpty(setting("AccessKey", "AWSAccessKey"), request.getConnectionProperty("AccessKey"));
    String secretKey = StringUtil.defaultIfEmpty(setting("SecretKey", "AWSSecretKey"), request.getConnectionProperty("SecretKey"));
    String sessionToken = setting("SessionToken", "AWSSessionToken");
    if (StringUtil.isEmpty(accessKey) || StringUtil.isEmpty(secretKey)) {
      String token = StringUtil.defaultIfEmpty(request.getProperty("token"), request.getConnectionProperty("OAuthAccessToken"));
      if (!StringUtil.isEmpty(token)) {
        config.setAuthorization("Bearer " + token);
        return;
      }
      throw new ValidationException("AccessKey and SecretKey are required to connect to the bucket.");
    }
    signV4(config, accessKey, secretKey, sessionToken, getRegion(), "s3");
  }

  /** Adds AWS Signature Version 4 headers (x-amz-date, x-amz-content-sha256, Authorization) to a request without body. */
  public static void signV4(HttpRequestConfig config, String accessKey, String secretKey, String sessionToken, String region,
      String service) throws ProviderException {
    TreeMap<String, String> headers = new TreeMap<String, String>();
    AwsUtil.signS3(headers, service, accessKey, secretKey, sessionToken, region, config.getMethod(), config.getUrl(), null);
    for (String h : headers.keySet()) {
      if (!h.equals("Authorization")) {
        config.setHeader(h, headers.get(h));
      }
    }
    config.setAuthorization(headers.get("Authorization"));
  }

  static byte[] sha256(byte[] data) throws Exception {
    return MessageDigest.getInstance("SHA-256").digest(data);
  }

  static byte[] hmac(byte[] key, String data) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key, "HmacSHA256"));
    return mac.doFinal(data.getBytes("UTF-8"));
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    FileList result = ConnectionStrings.createFileFilter(request);
    String prefix = key(dir == null ? request.getPath() : dir.getPath());
    if (prefix.length() > 0 && !prefix.endsWith("/")) {
      prefix += "/";
    }
    String continuation = null;
    do {
      TreeMap<String, String> query = new TreeMap<String, String>();
      query.put("list-type", "2");
      query.put("delimiter", "/");
      if (prefix.length() > 0) {
        query.put("prefix", prefix);
      }
      if (continuation != null) {
        query.put("continuation-token", continuation);
      }
      HttpTransfer t = send(getBucketUrl() + "/", query);
      HttpCaller.call(request, t, "GET");
      continuation = readListing(t.getBody(), prefix, result);
    } while (continuation != null);
    return result;
  }

  /** Adds the objects and common prefixes of a ListObjectsV2 page; returns the next continuation token. */
  protected String readListing(byte[] xml, String prefix, FileList result) throws ProviderException {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
      NodeList contents = doc.getElementsByTagName("Contents");
      for (int i = 0; i < contents.getLength(); i++) {
        Element c = (Element) contents.item(i);
        String key = text(c, "Key");
        if (key == null || key.equals(prefix)) {
          continue;
        }
        long modified = -1L;
        String lm = text(c, "LastModified");
        if (!StringUtil.isEmpty(lm)) {
          modified = CalendarDate.parse(lm).toMillis();
        }
        FileEntry2 e = new FileEntry2(request.getStorageType(), key, null, true, modified);
        e.setSize(StringUtil.parseLong(text(c, "Size"), -1L));
        result.add(e);
      }
      NodeList prefixes = doc.getElementsByTagName("CommonPrefixes");
      for (int i = 0; i < prefixes.getLength(); i++) {
        String p = text((Element) prefixes.item(i), "Prefix");
        if (p != null) {
          result.add(new FileEntry2(request.getStorageType(), p, null, false, -1L));
        }
      }
      String truncated = text(doc.getDocumentElement(), "IsTruncated");
      return "true".equalsIgnoreCase(truncated) ? text(doc.getDocumentElement(), "NextContinuationToken") : null;
    } catch (Exception e) {
      throw new ProviderException("500", "The bucket listing could not be read: " + e.getMessage(), e);
    }
  }

  static String text(Element parent, String tag) {
    NodeList n = parent.getElementsByTagName(tag);
    return n.getLength() == 0 ? null : n.item(0).getTextContent();
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    HttpTransfer t = send(getBucketUrl() + encodePath("/" + key(file.getPath())), new TreeMap<String, String>());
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
