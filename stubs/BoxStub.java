package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the Box API 2.0 (https://api.box.com/2.0) on an account whose root folder (id 0)
 * is its root folder: folders/{id}/items with offset and limit paging (total_count), files/{id}/content
 * answered by a redirect to the download host (dl.boxcloud.com, route it here too), and the
 * service's JSON errors (not_found, 401 without a body). Calls must carry its bearer token.
 */
public class BoxStub extends StubServer {
  private final String token;

  public BoxStub(File root, String token) {
    super(root);
    this.token = token;
  }

  @Override
  protected void serve(HttpExchange ex) throws Exception {
    String path = ex.getRequestURI().getPath();
    if (path.startsWith("/d/")) {
      sendFile(ex, file(pathOf(path.substring(3))));
      return;
    }
    if (!header(ex, "Authorization").equals("Bearer " + token)) {
      ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"Service\", error=\"invalid_token\"");
      send(ex, 401, null, new byte[0]);
      return;
    }
    Matcher items = Pattern.compile("^/2\\.0/folders/([^/]+)/items$").matcher(path);
    Matcher content = Pattern.compile("^/2\\.0/files/([^/]+)/content$").matcher(path);
    if (items.matches()) {
      File dir = items.group(1).equals("0") ? root : pathOf(items.group(1)) == null ? null : file(pathOf(items.group(1)));
      if (dir == null || !dir.isDirectory()) {
        error(ex, "Not Found");
        return;
      }
      Map<String, String> q = query(ex);
      List<File> all = children(dir);
      int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
      int end = Math.min(all.size(), offset + Math.min(pageSize, Integer.parseInt(q.getOrDefault("limit", "100"))));
      StringBuilder sb = new StringBuilder("{\"total_count\":").append(all.size()).append(",\"entries\":[");
      for (int i = offset; i < end; i++) {
        File f = all.get(i);
        sb.append(i > offset ? "," : "").append("{\"type\":").append(json(f.isDirectory() ? "folder" : "file")).append(",\"id\":")
            .append(json(idOf(relative(root, f)))).append(",\"name\":").append(json(f.getName())).append(",\"created_at\":")
            .append(json(iso(f.lastModified()))).append(",\"modified_at\":").append(json(iso(f.lastModified()))).append(",\"size\":")
            .append(f.length()).append('}');
      }
      send(ex, 200, "application/json", sb.append("],\"offset\":").append(offset).append(",\"limit\":").append(end - offset)
          .append('}').toString());
    } else if (content.matches() && pathOf(content.group(1)) != null && file(pathOf(content.group(1))).isFile()) {
      ex.getResponseHeaders().set("Location", "https://dl.boxcloud.com/d/" + content.group(1));
      send(ex, 302, null, new byte[0]);
    } else {
      error(ex, "Not Found");
    }
  }

  private static void error(HttpExchange ex, String message) throws Exception {
    send(ex, 404, "application/json", "{\"type\":\"error\",\"status\":404,\"code\":\"not_found\",\"message\":" + json(message)
        + ",\"request_id\":\"abcdef123456\"}");
  }
}
