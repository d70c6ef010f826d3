package RenvaLin;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** AWS Signature Version 4 for a request whose headers are given: the value of its Authorization header. */
public class AwsUtil {

  /**
   * Signs a request: the canonical request is made of the method, the URL's path and query (sorted, encoded
   * as SigV4 wants), the host and the given headers whose names start with x-amz- or are Content-Type,
   * and the hash of the payload; the key is derived from the secret for the day, region and service.
   */
  public static String sign(String service, String accessKey, String secretKey, CalendarDate date, String region,
      String method, String url, String payload, Map<String, String> headers) throws ProviderException {
    return sign(service, accessKey, secretKey, date.toUtcDate().format("yyyyMMdd'T'HHmmss'Z'"), region, method, url,
        StringUtil.getBytes(payload == null ? "" : payload, "UTF-8"), headers);
  }

  /**
   * Adds to the headers what S3 signs besides them (x-amz-content-sha256, x-amz-date, and x-amz-security-token
   * when a session token is given) and the request's Authorization; payload null: none.
   */
  public static void signS3(Map<String, String> headers, String service, String accessKey, String secretKey,
      String sessionToken, String region, String method, String url, byte[] payload) throws ProviderException {
    String amzDate = CalendarDate.now().toUtcDate().format("yyyyMMdd'T'HHmmss'Z'");
    try {
      headers.put("x-amz-content-sha256", StringUtil2.toHex(AmazonS3Storage.sha256(payload == null ? new byte[0] : payload)));
    } catch (Exception e) {
      throw new ProviderException("500", "Signing the request failed: " + e.getMessage(), e);
    }
    headers.put("x-amz-date", amzDate);
    if (!StringUtil.isEmpty(sessionToken)) {
      headers.put("x-amz-security-token", sessionToken);
    }
    headers.put("Authorization", sign(service, accessKey, secretKey, amzDate, region, method, url, payload, headers));
  }

  /** Signs a request dated amzDate (yyyyMMdd'T'HHmmss'Z') whose payload is given as bytes (null: none). */
  public static String sign(String service, String accessKey, String secretKey, String amzDate, String region,
      String method, String url, byte[] payload, Map<String, String> headers) throws ProviderException {
    if (StringUtil.isEmpty(accessKey) || StringUtil.isEmpty(secretKey)) {
      throw new ValidationException("AccessKey and SecretKey are required to sign the request to " + service + ".");
    }
    try {
      URL u = new URL(url);
      String day = amzDate.substring(0, 8);
      TreeMap<String, String> signed = new TreeMap<String, String>();
      signed.put("host", u.getPort() > 0 ? u.getHost() + ":" + u.getPort() : u.getHost());
      if (headers != null) {
        for (Map.Entry<String, String> h : headers.entrySet()) {
          String name = h.getKey().toLowerCase();
          if (name.startsWith("x-amz-") || name.equals("content-type")) {
            signed.put(name, h.getValue().trim().replaceAll("\\s+", " "));
          }
        }
      }
      StringBuilder canonicalHeaders = new StringBuilder();
      StringBuilder signedHeaders = new StringBuilder();
      for (Map.Entry<String, String> h : signed.entrySet()) {
        canonicalHeaders.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        signedHeaders.append(signedHeaders.length() > 0 ? ";" : "").append(h.getKey());
      }
      String path = StringUtil.isEmpty(u.getPath()) ? "/" : u.getPath();
      String canonicalRequest = method.toUpperCase() + "\n" + path + "\n" + canonicalQuery(u.getQuery()) + "\n"
          + canonicalHeaders + "\n" + signedHeaders + "\n"
          + StringUtil2.toHex(AmazonS3Storage.sha256(payload == null ? new byte[0] : payload));
      String scope = day + "/" + region + "/" + service + "/aws4_request";
      String toSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
          + StringUtil2.toHex(AmazonS3Storage.sha256(StringUtil.getBytes(canonicalRequest, "UTF-8")));
      byte[] k = AmazonS3Storage.hmac(StringUtil.getBytes("AWS4" + secretKey, "UTF-8"), day);
      k = AmazonS3Storage.hmac(k, region);
      k = AmazonS3Storage.hmac(k, service);
      k = AmazonS3Storage.hmac(k, "aws4_request");
      return "AWS4-HMAC-SHA256 Credential=" + accessKey + "/" + scope + ", SignedHeaders=" + signedHeaders + ", Signature="
          + StringUtil2.toHex(AmazonS3Storage.hmac(k, toSign));
    } catch (ProviderException e) {
      throw e;
    } catch (Exception e) {
      throw new ProviderException("500", "Signing the request failed: " + e.getMessage(), e);
    }
  }

  /** The query of a URL as SigV4 canonicalizes it: each name and value decoded and encoded again, sorted. */
  static String canonicalQuery(String rawQuery) {
    if (StringUtil.isEmpty(rawQuery)) {
      return "";
    }
    List<String> pairs = new ArrayList<String>();
    for (String pair : rawQuery.split("&")) {
      if (pair.length() == 0) {
        continue;
      }
      int eq = pair.indexOf('=');
      String name = StringUtil.urlDecode(eq < 0 ? pair : pair.substring(0, eq));
      String value = eq < 0 ? "" : StringUtil.urlDecode(pair.substring(eq + 1));
      pairs.add(StringUtil.urlEncode(name, true) + "=" + StringUtil.urlEncode(value, true));
    }
    Collections.sort(pairs);
    return String.join("&", pairs);
  }
}
