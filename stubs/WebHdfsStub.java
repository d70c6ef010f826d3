package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import java.io.File;
import java.util.Map;

/**
 * Stands in for a Hadoop WebHDFS name node and data node (http://host:port/webhdfs/v1), and for
 * Azure Data Lake Storage Gen1, which serves the same API: op=LISTSTATUS (FileStatuses),
 * op=GETFILESTATUS, op=OPEN answered by a 307 redirect to the data node path, and RemoteException
 * errors (FileNotFoundException). With a token set, calls must carry it as bearer (ADLS);
 * otherwise the user.name parameter is taken as it is (Hadoop's simple authentication).
 */
public class WebHdfsStub extends StubServer {
  /** The bearer token calls must carry, or null. */
  public String token;

  public WebHdfsStub(File root) {
    super(root);
  }

  @Override
  protected void serve(HttpExchange ex) throws Exception {
    if (token != null && !header(ex, "Authorization").equals("Bearer " + token)) {
      remoteError(ex, 401, "SecurityException", "Authentication failed.");
      return;
    }
    String path = decode(ex.getRequestURI().getRawPath());
    boolean dataNode = path.startsWith("/datanode");
    path = dataNode ? path.substring(9) : path;
    if (!path.startsWith("/webhdfs/v1")) {
      remoteError(ex, 404, "IllegalArgumentException", "Invalid path: " + path);
      return;
    }
    String hdfsPath = path.substring(11).length() == 0 ? "/" : path.substring(11);
    File f = file(hdfsPath);
    Map<String, String> q = query(ex);
    String op = q.getOrDefault("op", "").toUpperCase();
    if (f == null || !f.exists()) {
      remoteError(ex, 404, "FileNotFoundException", "File does not exist: " + hdfsPath);
    } else if (op.equals("LISTSTATUS")) {
      StringBuilder sb = new StringBuilder("{\"FileStatuses\":{\"FileStatus\":[");
      if (f.isFile()) {
        sb.append(status(f, ""));
      } else {
        int i = 0;
        for (File c : children(f)) {
          sb.append(i++ > 0 ? "," : "").append(status(c, c.getName()));
        }
      }
      send(ex, 200, "application/json", sb.append("]}}").toString());
    } else if (op.equals("GETFILESTATUS")) {
      send(ex, 200, "application/json", "{\"FileStatus\":" + status(f, "") + "}");
    } else if (op.equals("OPEN") && f.isFile() && !dataNode) {
      ex.getResponseHeaders().set("Location", (ex instanceof HttpsExchange ? "https://" : "http://") + header(ex, "Host") + "/datanode" + ex.getRequestURI().getRawPath() + "?op=OPEN&offset=0");
      send(ex, 307, null, new byte[0]);
    } else if (op.equals("OPEN") && f.isFile()) {
      sendFile(ex, f);
    } else {
      remoteError(ex, 400, "IllegalArgumentException", "Invalid value for webhdfs parameter \"op\": " + op);
    }
  }

  private static String status(File f, String suffix) {
    return "{\"accessTime\":" + f.lastModified() + ",\"blockSize\":134217728,\"group\":\"supergroup\",\"length\":"
        + (f.isFile() ? f.length() : 0) + ",\"modificationTime\":" + f.lastModified() + ",\"owner\":\"hdfs\",\"pathSuffix\":"
        + json(suffix) + ",\"permission\":\"644\",\"replication\":" + (f.isFile() ? 3 : 0) + ",\"type\":\""
        + (f.isFile() ? "FILE" : "DIRECTORY") + "\"}";
  }

  private static void remoteError(HttpExchange ex, int status, String exception, String message) throws Exception {
    send(ex, status, "application/json", "{\"RemoteException\":{\"exception\":" + json(exception) + ",\"javaClassName\":"
        + json("java.io." + exception) + ",\"message\":" + json(message) + "}}");
  }
}
