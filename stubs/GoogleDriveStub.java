package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the Google Drive API v3 (https://www.googleapis.com/drive/v3) on a My Drive whose
 * root is its root folder: files.get of metadata (fields) and of content (alt=media), files.list
 * with the q clauses trashed=, mimeType= / mimeType!=, 'id' in parents (or-ed in parentheses),
 * sharedWithMe= and name=, in pages of pageSize with nextPageToken; drives.list (no shared drives);
 * and the service's JSON errors (notFound, authError). Calls must carry its bearer token.
 */
public class GoogleDriveStub extends StubServer {
  private static final String FOLDER = "application/vnd.google-apps.folder";
  private static final String ROOT = "0AStubRootFolder";
  private final String token;

  public GoogleDriveStub(File root, String token) {
    super(root);
    this.token = token;
  }

  @Override
  protected void serve(HttpExchange ex) throws Exception {
    if (!header(ex, "Authorization").equals("Bearer " + token)) {
      error(ex, 401, "authError", "Request had invalid authentication credentials.");
      return;
    }
    String path = decode(ex.getRequestURI().getRawPath());
    Map<String, String> q = query(ex);
    Matcher get = Pattern.compile("^/drive/v3/files/([^/]+)$").matcher(path);
    if (path.equals("/drive/v3/drives")) {
      send(ex, 200, "application/json", "{\"drives\":[]}");
    } else if (path.equals("/drive/v3/files")) {
      list(ex, q);
    } else if (get.matches()) {
      File f = get.group(1).equals("root") || get.group(1).equals(ROOT) ? root : pathOf(get.group(1)) == null ? null : file(pathOf(get.group(1)));
      if (f == null || !f.exists()) {
        error(ex, 404, "notFound", "File not found: " + get.group(1) + ".");
      } else if ("media".equals(q.get("alt")) && f.isFile()) {
        sendFile(ex, f);
      } else {
        send(ex, 200, "application/json", item(f));
      }
    } else {
      error(ex, 404, "notFound", "Not Found");
    }
  }

  private void list(HttpExchange ex, Map<String, String> q) throws Exception {
    List<File> all = new ArrayList<File>();
    List<File> pending = new ArrayList<File>(children(root));
    while (!pending.isEmpty()) {
      File f = pending.remove(0);
      if (matches(f, q.getOrDefault("q", ""))) {
        all.add(f);
      }
      if (f.isDirectory()) {
        pending.addAll(children(f));
      }
    }
    int start = q.containsKey("pageToken") ? Integer.parseInt(q.get("pageToken").substring(5)) : 0;
    int end = Math.min(all.size(), start + Math.min(pageSize, Integer.parseInt(q.getOrDefault("pageSize", "100"))));
    StringBuilder sb = new StringBuilder("{\"kind\":\"drive#fileList\",");
    if (end < all.size()) {
      sb.append("\"nextPageToken\":").append(json("page-" + end)).append(',');
    }
    sb.append("\"files\":[");
    for (int i = start; i < end; i++) {
      sb.append(i > start ? "," : "").append(item(all.get(i)));
    }
    send(ex, 200, "application/json", sb.append("]}").toString());
  }

  /** Whether the file meets every clause of the query. */
  private boolean matches(File f, String query) {
    for (String clause : query.split("(?i) and ")) {
      String c = clause.trim();
      boolean ok;
      if (c.startsWith("(") && c.endsWith(")")) {
        ok = false;
        for (String alt : c.substring(1, c.length() - 1).split("(?i) or ")) {
          ok |= matches(f, alt);
        }
      } else if (c.matches("'[^']*' in parents")) {
        ok = c.substring(1, c.indexOf('\'', 1)).equals(parentId(f));
      } else if (c.startsWith("mimeType!=")) {
        ok = !unquote(c.substring(10)).equals(mimeType(f));
      } else if (c.startsWith("mimeType=")) {
        ok = unquote(c.substring(9)).equals(mimeType(f));
      } else if (c.startsWith("name=")) {
        ok = unquote(c.substring(5)).equals(f.getName());
      } else if (c.startsWith("sharedWithMe=")) {
        ok = c.endsWith("false");
      } else {
        ok = c.equals("trashed=false") || c.length() == 0;
      }
      if (!ok) {
        return false;
      }
    }
    return true;
  }

  private static String unquote(String s) {
    s = s.trim();
    return s.startsWith("'") && s.endsWith("'") ? s.substring(1, s.length() - 1).replace("\\'", "'") : s;
  }

  private String parentId(File f) {
    File parent = f.getParentFile();
    return parent.equals(root) ? ROOT : idOf(relative(root, parent));
  }

  private static String mimeType(File f) {
    return f.isDirectory() ? FOLDER : "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
  }

  private String item(File f) {
    if (f.equals(root)) {
      return "{\"id\":" + json(ROOT) + ",\"name\":\"My Drive\",\"mimeType\":\"" + FOLDER + "\",\"ownedByMe\":true}";
    }
    return "{\"kind\":\"drive#file\",\"id\":" + json(idOf(relative(root, f))) + ",\"name\":" + json(f.getName()) + ",\"mimeType\":"
        + json(mimeType(f)) + ",\"parents\":[" + json(parentId(f)) + "],\"shared\":false,\"modifiedTime\":" + json(iso(f.lastModified()))
        + ",\"createdTime\":" + json(iso(f.lastModified())) + (f.isFile() ? ",\"size\":" + json(String.valueOf(f.length())) : "")
        + ",\"ownedByMe\":true}";
  }

  private static void error(HttpExchange ex, int status, String reason, String message) throws Exception {
    send(ex, status, "application/json", "{\"error\":{\"errors\":[{\"domain\":\"global\",\"reason\":" + json(reason) + ",\"message\":"
        + json(message) + "}],\"code\":" + status + ",\"message\":" + json(message) + "}}");
  }
}
