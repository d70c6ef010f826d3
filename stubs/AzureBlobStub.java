package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for Azure Blob Storage (https://&lt;account&gt;.blob.core.windows.net): List Blobs
 * (comp=list with prefix, delimiter, marker and maxresults, BlobPrefix virtual folders, NextMarker
 * paging), Get Blob Properties (HEAD), Get Blob with x-ms-range, and the service's errors
 * (x-ms-error-code and an XML body: ContainerNotFound, BlobNotFound, AuthenticationFailed). Calls
 * must carry a Shared Key signature made with its account key, or its shared access signature.
 * The containers are the folders of its root.
 */
public class AzureBlobStub extends StubServer {
  private final String account;
  private final String accountKey;
  private final String sasSignature;

  public AzureBlobStub(File root, String account, String accountKey, String sasSignature) {
    super(root);
    this.account = account;
    this.accountKey = accountKey;
    this.sasSignature = sasSignature;
  }

  @Override
  protected void serve(HttpExchange ex) throws Exception {
    if (!authorized(ex)) {
      error(ex, 403, "AuthenticationFailed", "Server failed to authenticate the request.");
      return;
    }
    String path = decode(ex.getRequestURI().getRawPath()).substring(1);
    int slash = path.indexOf('/');
    String container = slash < 0 ? path : path.substring(0, slash);
    String blob = slash < 0 ? "" : path.substring(slash + 1);
    File dir = file(container);
    Map<String, String> q = query(ex);
    if (container.length() == 0 || dir == null || !dir.isDirectory()) {
      error(ex, 404, "ContainerNotFound", "The specified container does not exist.");
    } else if (blob.length() == 0 && "list".equals(q.get("comp"))) {
      list(ex, container, dir, q);
    } else {
      File f = blob.startsWith("/") ? null : file(container + "/" + blob);
      if (f == null || !f.isFile()) {
        error(ex, 404, "BlobNotFound", "The specified blob does not exist.");
      } else {
        ex.getResponseHeaders().set("x-ms-blob-type", "BlockBlob");
        ex.getResponseHeaders().set("x-ms-creation-time", rfc1123(f.lastModified()));
        if (ex.getRequestMethod().equals("HEAD")) {
          ex.getResponseHeaders().set("Last-Modified", rfc1123(f.lastModified()));
          ex.getResponseHeaders().set("Content-Length", String.valueOf(f.length()));
          ex.sendResponseHeaders(200, -1);
        } else {
          sendFile(ex, f);
        }
      }
    }
  }

  private void list(HttpExchange ex, String container, File dir, Map<String, String> q) throws Exception {
    String prefix = q.getOrDefault("prefix", "");
    String delimiter = q.getOrDefault("delimiter", "");
    List<String> all = keys(dir, prefix, delimiter);
    int start = q.containsKey("marker") && q.get("marker").length() > 0 ? Integer.parseInt(q.get("marker").substring(5)) : 0;
    int end = Math.min(all.size(), start + Math.min(pageSize, Integer.parseInt(q.getOrDefault("maxresults", "5000"))));
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><EnumerationResults ServiceEndpoint=\"https://"
        + account + ".blob.core.windows.net/\" ContainerName=\"" + xml(container) + "\"><Prefix>" + xml(prefix)
        + "</Prefix><Delimiter>" + xml(delimiter) + "</Delimiter><Blobs>");
    for (String e : all.subList(start, end)) {
      if (delimiter.length() > 0 && e.endsWith(delimiter)) {
        xml.append("<BlobPrefix><Name>").append(xml(e)).append("</Name></BlobPrefix>");
      } else {
        File f = file(container + "/" + e);
        xml.append("<Blob><Name>").append(xml(e)).append("</Name><Properties><Creation-Time>").append(rfc1123(f.lastModified()))
            .append("</Creation-Time><Last-Modified>").append(rfc1123(f.lastModified())).append("</Last-Modified><Content-Length>")
            .append(f.length()).append("</Content-Length><BlobType>BlockBlob</BlobType></Properties><Metadata /></Blob>");
      }
    }
    xml.append("</Blobs><NextMarker>").append(end < all.size() ? "page-" + end : "").append("</NextMarker></EnumerationResults>");
    send(ex, 200, "application/xml", xml.toString());
  }

  private static void error(HttpExchange ex, int status, String code, String message) throws Exception {
    ex.getResponseHeaders().set("x-ms-error-code", code);
    send(ex, status, "application/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>" + code + "</Code><Message>"
        + message + "\nRequestId:5a0b8c1e-0001-0000-0000-000000000000</Message></Error>");
  }

  /** Whether the call carries the shared access signature, or a Shared Key signature made with the account key. */
  private boolean authorized(HttpExchange ex) throws Exception {
    Map<String, String> q = query(ex);
    if (q.containsKey("sig")) {
      return q.get("sig").equals(sasSignature);
    }
    String auth = header(ex, "Authorization");
    if (!auth.startsWith("SharedKey " + account + ":")) {
      return false;
    }
    StringBuilder toSign = new StringBuilder(ex.getRequestMethod()).append('\n');
    for (String h : new String[] { "Content-Encoding", "Content-Language", "Content-Length", "Content-MD5", "Content-Type", "Date",
        "If-Modified-Since", "If-Match", "If-None-Match", "If-Unmodified-Since", "Range" }) {
      String v = header(ex, h);
      toSign.append(h.equals("Content-Length") && v.equals("0") ? "" : v).append('\n');
    }
    TreeMap<String, String> ms = new TreeMap<String, String>();
    for (String h : ex.getRequestHeaders().keySet()) {
      if (h.toLowerCase().startsWith("x-ms-")) {
        ms.put(h.toLowerCase(), header(ex, h).trim());
      }
    }
    for (Map.Entry<String, String> h : ms.entrySet()) {
      toSign.append(h.getKey()).append(':').append(h.getValue()).append('\n');
    }
    toSign.append('/').append(account).append(ex.getRequestURI().getRawPath());
    List<String> names = new ArrayList<String>(q.keySet());
    names.sort(null);
    for (String n : names) {
      toSign.append('\n').append(n.toLowerCase()).append(':').append(q.get(n));
    }
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(Base64.getDecoder().decode(accountKey), "HmacSHA256"));
    String signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
    return auth.equals("SharedKey " + account + ":" + signature);
  }
}
