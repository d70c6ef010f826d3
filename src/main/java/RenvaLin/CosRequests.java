package RenvaLin;

/**
 * Requests to IBM Cloud Object Storage: the URL of an object of a bucket at the public
 * endpoint of the region (s3.&lt;region&gt;.cloud-object-storage.appdomain.cloud), and HMAC
 * signing (AWS Signature Version 4).
 */
public class CosRequests {

  public static String buildUrl(String region, String bucket, String path, String query) {
    StringBuilder url = new StringBuilder("https://s3.").append(region).append(".cloud-object-storage.appdomain.cloud/")
        .append(StringUtil.urlEncode(bucket, true));
    String key = AmazonS3Storage.key(path == null ? "" : path);
    url.append(key.length() == 0 ? "/" : AmazonS3Storage.encodePath("/" + key));
    if (!StringUtil.isEmpty(query)) {
      url.append(query.startsWith("?") ? query : "?" + query);
    }
    return url.toString();
  }

  /** Signs a GET request to the URL with the HMAC keys of the service credentials. */
  public static void sign(HttpRequestConfig config, String url, String accessKey, String secretKey, String region)
      throws ProviderException {
    config.setUrl(url);
    AmazonS3Storage.signV4(config, accessKey, secretKey, null, region, "s3");
  }
}
