package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Microsoft Graph (https://graph.microsoft.com/v1.0) as OneDrive and SharePoint use
 * it: a drive whose root is its root folder, addressed as me/drive, drive, drives/{id},
 * sites/{site}/drive or sites/{site}/drives/{id}; items by path (root:/a/b:) or id (items/{id});
 * children pages of pageSize items with @odata.nextLink; content by a redirect to a download link;
 * the site lookup (sites/{host}:/{path}) and the site's drives; an empty sharedWithMe; and the
 * service's JSON errors (itemNotFound, InvalidAuthenticationToken). Calls must carry its bearer token.
 */
public class GraphStub extends StubServer {
  private static final String DRIVE = "b!stub-drive";
  private static final Pattern ITEM = Pattern.compile(
      "^/v1\\.0/(?:me/drive|drive|drives/[^/]+|sites/[^/]+/drive|sites/[^/]+/drives/[^/]+)/(root|items/[^/:]+|root:(/.*?):?)(/children|/content)?/?$");
  private final String token;

  public GraphStub(File root, String token) {
    super(root);
    this.token = token;
  }

  @Override
  protected void serve(HttpExchange ex) throws Exception {
    String path = decode(ex.getRequestURI().getRawPath());
    if (path.startsWith("/download/")) {
      File f = file(pathOf(path.substring(10)));
      sendFile(ex, f);
      return;
    }
    if (!header(ex, "Authorization").equals("Bearer " + token)) {
      error(ex, 401, "InvalidAuthenticationToken", "Access token validation failure. Invalid audience.");
      return;
    }
    Matcher site = Pattern.compile("^/v1\\.0/sites/([^/:]+):(/.*)$").matcher(path);
    Matcher item = ITEM.matcher(path);
    if (path.equals("/v1.0/me/drive/sharedWithMe")) {
      send(ex, 200, "application/json", "{\"value\":[]}");
    } else if (site.matches()) {
      send(ex, 200, "application/json", "{\"id\":" + json(site.group(1) + ",site-1,web-1") + ",\"name\":"
          + json(site.group(2).substring(site.group(2).lastIndexOf('/') + 1)) + ",\"webUrl\":" + json("https://" + site.group(1) + site.group(2)) + "}");
    } else if (path.matches("^/v1\\.0/sites/[^/]+/drives/?$")) {
      send(ex, 200, "application/json", "{\"value\":[{\"id\":" + json(DRIVE) + ",\"name\":\"Documents\",\"driveType\":\"documentLibrary\"}]}");
    } else if (item.matches()) {
      String rel = item.group(1).equals("root") ? "" : item.group(2) != null ? item.group(2) : pathOf(item.group(1).substring(6));
      File f = rel == null ? null : find(rel);
      if (f == null) {
        error(ex, 404, "itemNotFound", "The resource could not be found.");
      } else if ("/children".equals(item.group(3))) {
        children(ex, f);
      } else if ("/content".equals(item.group(3))) {
        ex.getResponseHeaders().set("Location", base(ex) + "/download/" + idOf(relative(root, f)));
        send(ex, 302, null, new byte[0]);
      } else {
        send(ex, 200, "application/json", item(f));
      }
    } else {
      error(ex, 400, "invalidRequest", "Invalid request");
    }
  }

  private void children(HttpExchange ex, File dir) throws Exception {
    List<File> all = children(dir);
    Map<String, String> q = query(ex);
    int start = Integer.parseInt(q.getOrDefault("$skiptoken", "0"));
    int end = Math.min(all.size(), start + pageSize);
    StringBuilder sb = new StringBuilder("{\"value\":[");
    for (int i = start; i < end; i++) {
      sb.append(i > start ? "," : "").append(item(all.get(i)));
    }
    sb.append(']');
    if (end < all.size()) {
      sb.append(",\"@odata.nextLink\":").append(json(base(ex) + ex.getRequestURI().getRawPath() + "?$skiptoken=" + end));
    }
    send(ex, 200, "application/json", sb.append('}').toString());
  }

  private String item(File f) {
    String rel = relative(root, f);
    String parent = rel.contains("/") ? rel.substring(0, rel.lastIndexOf('/')) : "";
    StringBuilder sb = new StringBuilder("{\"id\":").append(json(idOf(rel))).append(",\"name\":").append(json(f.getName()))
        .append(",\"createdDateTime\":").append(json(iso(f.lastModified()))).append(",\"lastModifiedDateTime\":")
        .append(json(iso(f.lastModified()))).append(",\"size\":").append(f.length()).append(",\"parentReference\":{\"driveId\":")
        .append(json(DRIVE)).append(",\"path\":").append(json("/drive/root:" + (parent.length() > 0 ? "/" + parent : ""))).append('}');
    if (f.isDirectory()) {
      sb.append(",\"folder\":{\"childCount\":").append(children(f).size()).append('}');
    } else {
      sb.append(",\"file\":{\"mimeType\":\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet\"}");
    }
    return sb.append('}').toString();
  }

  private static String base(HttpExchange ex) {
    return (ex instanceof HttpsExchange ? "https://" : "http://") + header(ex, "Host");
  }

  private static void error(HttpExchange ex, int status, String code, String message) throws Exception {
    send(ex, status, "application/json", "{\"error\":{\"code\":" + json(code) + ",\"message\":" + json(message)
        + ",\"innerError\":{\"request-id\":\"0f1b2c3d-0000-0000-0000-000000000000\"}}}");
  }
}
