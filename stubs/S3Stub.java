package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for Amazon S3 and the S3-compatible stores (Wasabi, IBM Cloud Object Storage, Oracle
 * Cloud Object Storage, Linode): ListObjectsV2 (list-type=2 with prefix, delimiter, max-keys and
 * continuation-token), ListObjects (marker, NextMarker), ListBuckets, GET/HEAD/PUT/DELETE Object, PUT
 * copies (x-amz-copy-source), PUT/DELETE Bucket, and their XML error bodies (NoSuchBucket, NoSuchKey,
 * InvalidAccessKeyId, SignatureDoesNotMatch, AccessDenied). Calls must be signed with AWS
 * Signature Version 4 by the key pair it is given, or carry its bearer token. The buckets are the
 * folders of its root; a bucket is named in the host (bucket.s3.region.amazonaws.com) or in the
 * first segment of the path.
 */
public class S3Stub extends StubServer {
  private static final Pattern AUTH = Pattern.compile(
      "AWS4-HMAC-SHA256 Credential=([^/]+)/(\\d{8})/([^/]+)/([^/]+)/aws4_request, ?SignedHeaders=([^,]+), ?Signature=([0-9a-f]+)");
  private final String accessKey;
  private final String secretKey;
  /** The session token that temporary credentials must sign with (x-amz-security-token), or null for long-term keys. */
  public String sessionToken;
  /** A bearer token accepted in place of a signature (IBM's IAM tokens), or null. */
  public String bearerToken;

  public S3Stub(File root, String accessKey, String secretKey) {
    super(root);
    this.accessKey = accessKey;
    this.secretKey = secretKey;
  }

  @Override
  protected void serve(HttpExchange ex) throws Exception {
    String denied = checkAuthorization(ex);
    if (denied != null) {
      error(ex, 403, denied, denied.equals("InvalidAccessKeyId") ? "The AWS Access Key Id you provided does not exist in our records."
          : denied.equals("AccessDenied") ? "Access Denied" : "The request signature we calculated does not match the signature you provided.");
      return;
    }
    String path = decode(ex.getRequestURI().getRawPath());
    Matcher virtual = Pattern.compile("^(.+)\\.s3[.-].*").matcher(host(ex));
    String bucket;
    String key;
    if (virtual.matches()) {
      bucket = virtual.group(1);
      key = path.startsWith("/") ? path.substring(1) : path;
    } else {
      String p = path.startsWith("/") ? path.substring(1) : path;
      int slash = p.indexOf('/');
      bucket = slash < 0 ? p : p.substring(0, slash);
      key = slash < 0 ? "" : p.substring(slash + 1);
    }
    File dir = file(bucket);
    String method = ex.getRequestMethod();
    if (bucket.length() == 0 && method.equals("GET")) {
      StringBuilder xml = new StringBuilder("<ListAllMyBucketsResult><Buckets>");
      for (File b : children(root)) {
        xml.append(b.isDirectory() ? "<Bucket><Name>" + xml(b.getName()) + "</Name></Bucket>" : "");
      }
      send(ex, 200, "application/xml", xml.append("</Buckets></ListAllMyBucketsResult>").toString());
    } else if (method.equals("PUT") && key.length() == 0 && dir != null) {
      dir.mkdirs();
      send(ex, 200, null, new byte[0]);
    } else if (bucket.length() == 0 || dir == null || !dir.isDirectory()) {
      error(ex, 404, "NoSuchBucket", "The specified bucket does not exist");
    } else if (method.equals("PUT") || method.equals("DELETE")) {
      change(ex, bucket, dir, key);
    } else if (key.length() == 0 || query(ex).containsKey("list-type")) {
      list(ex, bucket, dir);
    } else {
      File f = key.startsWith("/") || key.contains("//") ? null : file(bucket + "/" + key);
      if (f == null || !f.isFile()) {
        error(ex, 404, "NoSuchKey", "The specified key does not exist.");
      } else {
        ex.getResponseHeaders().set("Content-Length", String.valueOf(f.length()));
        sendFile(ex, f);
      }
    }
  }

  /**
   * PUT Object (a key ending in '/' makes a folder; x-amz-copy-source copies an object), DELETE
   * Object (a missing key too, as S3 does), DELETE Bucket (BucketNotEmpty while it holds objects).
   */
  private void change(HttpExchange ex, String bucket, File dir, String key) throws Exception {
    File f = key.startsWith("/") || key.contains("//") ? null : file(bucket + "/" + key);
    if (ex.getRequestMethod().equals("DELETE")) {
      if (key.length() == 0 && !keys(dir, "", "").isEmpty()) {
        error(ex, 409, "BucketNotEmpty", "The bucket you tried to delete is not empty");
        return;
      }
      if (f != null && (f.isFile() || children(f).isEmpty() || key.length() == 0)) {
        java.nio.file.Files.walk(f.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
      }
      send(ex, 204, null, new byte[0]);
      return;
    }
    String source = decode(header(ex, "x-amz-copy-source"));
    File from = source.length() == 0 ? null : file(source);
    if (f == null || (source.length() > 0 && (from == null || !from.isFile()))) {
      error(ex, 404, "NoSuchKey", "The specified key does not exist.");
    } else if (key.endsWith("/")) {
      f.mkdirs();
      send(ex, 200, null, new byte[0]);
    } else {
      f.getParentFile().mkdirs();
      byte[] data = from != null ? java.nio.file.Files.readAllBytes(from.toPath()) : ex.getRequestBody().readAllBytes();
      java.nio.file.Files.write(f.toPath(), data);
      send(ex, 200, "application/xml", from == null ? "" : "<CopyObjectResult><ETag>\"" + Long.toHexString(data.length) + "\"</ETag></CopyObjectResult>");
    }
  }

  private void list(HttpExchange ex, String bucket, File dir) throws Exception {
    Map<String, String> q = query(ex);
    String prefix = q.getOrDefault("prefix", "");
    String delimiter = q.getOrDefault("delimiter", "");
    int max = Math.min(pageSize, Integer.parseInt(q.getOrDefault("max-keys", "1000")));
    List<String> all = keys(dir, prefix, delimiter);
    int start = q.containsKey("continuation-token") ? Integer.parseInt(q.get("continuation-token").substring(5)) : 0;
    for (int i = 0; q.containsKey("marker") && i < all.size() && all.get(i).compareTo(q.get("marker")) <= 0; i++) {
      start = i + 1;
    }
    int end = Math.min(all.size(), start + max);
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>" + xml(bucket) + "</Name><Prefix>"
        + xml(prefix) + "</Prefix><KeyCount>" + (end - start) + "</KeyCount><MaxKeys>" + max + "</MaxKeys>"
        + (delimiter.length() > 0 ? "<Delimiter>" + xml(delimiter) + "</Delimiter>" : "") + "<IsTruncated>" + (end < all.size())
        + "</IsTruncated>");
    for (String e : all.subList(start, end)) {
      if (delimiter.length() > 0 && e.endsWith(delimiter)) {
        xml.append("<CommonPrefixes><Prefix>").append(xml(e)).append("</Prefix></CommonPrefixes>");
      } else {
        File f = file(bucket + "/" + e);
        xml.append("<Contents><Key>").append(xml(e)).append("</Key><LastModified>").append(iso(f.lastModified()))
            .append("</LastModified><ETag>\"").append(Long.toHexString(f.length())).append("\"</ETag><Size>")
            .append(f.length()).append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
      }
    }
    if (end < all.size() && !q.containsKey("list-type")) {
      xml.append("<NextMarker>").append(xml(all.get(end - 1))).append("</NextMarker>");
    } else if (end < all.size()) {
      xml.append("<NextContinuationToken>page-").append(end).append("</NextContinuationToken>");
    }
    send(ex, 200, "application/xml", xml.append("</ListBucketResult>").toString());
  }

  private static void error(HttpExchange ex, int status, String code, String message) throws Exception {
    send(ex, status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
        + xml(message) + "</Message><RequestId>4442587FB7D0A2F9</RequestId></Error>");
  }

  /** Null when the call is signed by the key pair (or carries the bearer token), else the error code. */
  private String checkAuthorization(HttpExchange ex) throws Exception {
    String auth = header(ex, "Authorization");
    if (auth.startsWith("Bearer ")) {
      return bearerToken != null && auth.substring(7).equals(bearerToken) ? null : "AccessDenied";
    }
    Matcher m = AUTH.matcher(auth);
    if (!m.matches()) {
      return "AccessDenied";
    }
    if (!m.group(1).equals(accessKey)) {
      return "InvalidAccessKeyId";
    }
    if (sessionToken != null && (!(";" + m.group(5) + ";").contains(";x-amz-security-token;") || !header(ex, "x-amz-security-token").equals(sessionToken))) {
      return "AccessDenied";
    }
    StringBuilder headers = new StringBuilder();
    for (String h : m.group(5).split(";")) {
      headers.append(h).append(':').append(header(ex, h).trim()).append('\n');
    }
    String canonical = ex.getRequestMethod() + "\n" + ex.getRequestURI().getRawPath() + "\n" + canonicalQuery(ex) + "\n"
        + headers + "\n" + m.group(5) + "\n" + header(ex, "x-amz-content-sha256");
    String scope = m.group(2) + "/" + m.group(3) + "/" + m.group(4) + "/aws4_request";
    String toSign = "AWS4-HMAC-SHA256\n" + header(ex, "x-amz-date") + "\n" + scope + "\n"
        + hex(MessageDigest.getInstance("SHA-256").digest(canonical.getBytes(StandardCharsets.UTF_8)));
    byte[] k = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), m.group(2));
    for (String part : new String[] { m.group(3), m.group(4), "aws4_request" }) {
      k = hmac(k, part);
    }
    return hex(hmac(k, toSign)).equals(m.group(6)) ? null : "SignatureDoesNotMatch";
  }

  private static String canonicalQuery(HttpExchange ex) {
    TreeMap<String, String> sorted = new TreeMap<String, String>();
    for (Map.Entry<String, String> e : query(ex).entrySet()) {
      sorted.put(encode(e.getKey()), encode(e.getValue()));
    }
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : sorted.entrySet()) {
      sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
    }
    return sb.toString();
  }

  private static String encode(String s) {
    StringBuilder sb = new StringBuilder();
    for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
      char c = (char) (b & 0xff);
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '~') {
        sb.append(c);
      } else {
        sb.append(String.format("%%%02X", b & 0xff));
      }
    }
    return sb.toString();
  }

  private static byte[] hmac(byte[] key, String data) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key, "HmacSHA256"));
    return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
  }

  private static String hex(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (byte b : data) {
      sb.append(String.format("%02x", b & 0xff));
    }
    return sb.toString();
  }
}
