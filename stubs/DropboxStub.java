package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stands in for the Dropbox API v2 (https://api.dropboxapi.com/2 and
 * https://content.dropboxapi.com/2) on an account whose root is its root folder:
 * files/list_folder (path, recursive) and files/list_folder/continue (cursor) in pages of
 * pageSize entries with has_more, files/download with its Dropbox-API-Arg header, and the
 * service's errors (409 with error_summary such as path/not_found/.., 401 invalid_access_token,
 * 400 for an RPC call without a JSON Content-Type). Calls must carry its bearer token.
 */
public class DropboxStub extends StubServer {
  private final String token;

  public DropboxStub(File root, String token) {
    super(root);
    this.token = token;
  }

  @Override
  protected void serve(HttpExchange ex) throws Exception {
    if (!header(ex, "Authorization").equals("Bearer " + token)) {
      send(ex, 401, "application/json", "{\"error_summary\": \"invalid_access_token/..\", \"error\": {\".tag\": \"invalid_access_token\"}}");
      return;
    }
    String call = ex.getRequestURI().getPath();
    if (call.equals("/2/files/download")) {
      String path = jsonMember(header(ex, "Dropbox-API-Arg"), "path");
      File f = path == null ? null : find(path);
      if (f == null || !f.isFile()) {
        pathError(ex, f == null ? "not_found" : "not_file");
      } else {
        ex.getResponseHeaders().set("Dropbox-API-Result", entry(f));
        sendFile(ex, f);
      }
      return;
    }
    if (!header(ex, "Content-Type").startsWith("application/json")) {
      send(ex, 400, "text/plain", "Error in call to API function \"" + call.substring(3) + "\": Bad HTTP \"Content-Type\" header. "
          + "Expecting one of \"application/json\", \"application/json; charset=utf-8\", \"text/plain; charset=dropbox-cors-hack\".");
      return;
    }
    String body = body(ex);
    String path;
    boolean recursive;
    int start = 0;
    if (call.equals("/2/files/list_folder")) {
      path = jsonMember(body, "path");
      recursive = "true".equals(jsonMember(body, "recursive"));
    } else if (call.equals("/2/files/list_folder/continue")) {
      String[] cursor = new String(Base64.getDecoder().decode(jsonMember(body, "cursor")), "UTF-8").split("\n", 3);
      start = Integer.parseInt(cursor[0]);
      recursive = Boolean.parseBoolean(cursor[1]);
      path = cursor[2];
    } else {
      send(ex, 404, "text/plain", "Unknown API function: \"" + call.substring(3) + "\"");
      return;
    }
    File dir = path == null ? null : find(path);
    if (dir == null || !dir.isDirectory()) {
      pathError(ex, dir == null ? "not_found" : "not_folder");
      return;
    }
    List<File> all = new ArrayList<File>();
    List<File> pending = new ArrayList<File>(children(dir));
    while (!pending.isEmpty()) {
      File f = pending.remove(0);
      all.add(f);
      if (recursive && f.isDirectory()) {
        pending.addAll(children(f));
      }
    }
    int end = Math.min(all.size(), start + pageSize);
    StringBuilder sb = new StringBuilder("{\"entries\": [");
    for (int i = start; i < end; i++) {
      sb.append(i > start ? ", " : "").append(entry(all.get(i)));
    }
    String cursor = Base64.getEncoder().encodeToString((end + "\n" + recursive + "\n" + path).getBytes("UTF-8"));
    send(ex, 200, "application/json", sb.append("], \"cursor\": ").append(json(cursor)).append(", \"has_more\": ")
        .append(end < all.size()).append('}').toString());
  }

  private String entry(File f) {
    String display = "/" + relative(root, f);
    StringBuilder sb = new StringBuilder("{\".tag\": ").append(json(f.isDirectory() ? "folder" : "file")).append(", \"name\": ")
        .append(json(f.getName())).append(", \"path_lower\": ").append(json(display.toLowerCase())).append(", \"path_display\": ")
        .append(json(display)).append(", \"id\": ").append(json("id:" + idOf(display)));
    if (f.isFile()) {
      sb.append(", \"client_modified\": ").append(json(iso(f.lastModified()).replaceAll("\\.\\d+Z", "Z"))).append(", \"server_modified\": ")
          .append(json(iso(f.lastModified()).replaceAll("\\.\\d+Z", "Z"))).append(", \"size\": ").append(f.length());
    }
    return sb.append('}').toString();
  }

  private static void pathError(HttpExchange ex, String tag) throws Exception {
    send(ex, 409, "application/json", "{\"error_summary\": \"path/" + tag + "/..\", \"error\": {\".tag\": \"path\", \"path\": {\".tag\": \""
        + tag + "\"}}}");
  }
}
