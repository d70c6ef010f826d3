package RenvaLin;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The id-based calls of a Google Drive (API v3) store, for the path cache of PathStore: a folder's
 * entries a page at a time (getEntries, getPageToken), an entry's metadata, and the changes
 * (delete, trash, rename, create, copy, shortcut). The id "d:0" is the root folder. Each entry
 * listed is told to the ListingListener given, if any. A failed call throws CompressionException
 * with the HTTP status as code; getLastResponse() gives the last status line.
 */
abstract class PathStoreBase {
  static final String ROOT = "d:0";
  private static final String FOLDER = "application/vnd.google-apps.folder";
  private static final String FIELDS = "id,name,mimeType,size,modifiedTime";

  private final StorageConnection storage;
  private final ListingListener listener;
  private final Vector<FileEntry> entries = new Vector<FileEntry>();
  private String lastResponse = "";
  private String pageToken = "";
  private String listedId = "";
  private String rootId;

  /** parent: the StorageConnection whose settings (OAuthAccessToken, proxy) the calls use; ref: a ListingListener told of listed entries, or null. */
  protected PathStoreBase(Object parent, Object ref) {
    this.storage = (StorageConnection) parent;
    this.listener = ref instanceof ListingListener ? (ListingListener) ref : null;
  }

  protected Vector<FileEntry> getEntries() {
    return entries;
  }

  /** The status line of the last response ("200 OK"), "" before any. */
  protected String getLastResponse() {
    return lastResponse;
  }

  /** The token of the next page of the folder being listed, "" after its last page. */
  protected String getPageToken() {
    return pageToken;
  }

  /** Whether the request this store works for was cancelled. */
  public boolean isCancelled() {
    return storage.getCancellation() != null && storage.getCancellation().isCancelled();
  }

  protected static int lengthOf(String s) {
    return s == null ? 0 : s.length();
  }

  protected static int compareStrings(String a, String b) {
    return BufferList.compareExact(a, b);
  }

  /** The status code of a status line. */
  protected static String statusOf(String response) {
    int sp = response.indexOf(' ');
    return sp < 0 ? response : response.substring(0, sp);
  }

  /** Lists the next page of a folder's entries into getEntries() (the first page when the folder changes). */
  protected void listDirectory(String id) {
    if (!id.equals(listedId)) {
      pageToken = "";
      listedId = id;
    }
    String q = "'" + driveId(id).replace("'", "\\'") + "' in parents and trashed=false";
    String path = "/files?fields=nextPageToken,files(" + FIELDS + ")&q=" + StringUtil.urlEncode(q, true)
        + (pageToken.length() > 0 ? "&pageToken=" + StringUtil.urlEncode(pageToken, true) : "");
    Map page = (Map) call("GET", path, null);
    entries.clear();
    pageToken = page.get("nextPageToken") == null ? "" : page.get("nextPageToken").toString();
    List files = page.get("files") instanceof List ? (List) page.get("files") : new Vector();
    for (Object f : files) {
      FileEntry fe = new FileEntry();
      read((Map) f, fe);
      entries.add(fe);
      if (listener != null) {
        listener.onRecord(fe.getId(), fe.getName(), fe.getName(), fe.isFolder() ? 1 : 0, "", "", fe.getSize(), fe.getModified(),
            "", "", false, "");
      }
    }
  }

  /** Loads the metadata of an entry. */
  protected void loadEntry(String id, FileEntry fe) {
    read((Map) call("GET", "/files/" + driveId(id) + "?fields=" + FIELDS, null), fe);
  }

  /** Deletes an entry for good (a folder with its contents). */
  protected void deleteById(String id) {
    call("DELETE", "/files/" + driveId(id), null);
  }

  /** Moves an entry to the trash. */
  protected void removeById(String id) {
    call("PATCH", "/files/" + driveId(id), "{\"trashed\":true}");
  }

  /** Writes the name of the first entry of getEntries() to the entry with the id. */
  protected void updateEntry(String id) {
    call("PATCH", "/files/" + driveId(id), "{\"name\":\"" + JsonUtil.escape(entries.get(0).getName()) + "\"}");
  }

  /** Creates an empty file in a folder and returns its id. */
  protected String createFile(String name, String parentId) {
    return idOf(call("POST", "/files?fields=id", "{\"name\":\"" + JsonUtil.escape(name) + "\",\"parents\":[\"" + driveId(parentId) + "\"]}"));
  }

  /** Copies an entry under a new name and returns the copy's id. */
  protected String copyEntry(String name, String id) {
    return idOf(call("POST", "/files/" + driveId(id) + "/copy?fields=id", "{\"name\":\"" + JsonUtil.escape(name) + "\"}"));
  }

  /** Creates a shortcut to an entry in a folder. */
  protected void createLink(String targetId, String parentId, String name) {
    call("POST", "/files?fields=id", "{\"name\":\"" + JsonUtil.escape(name) + "\",\"mimeType\":\"application/vnd.google-apps.shortcut\","
        + "\"shortcutDetails\":{\"targetId\":\"" + driveId(targetId) + "\"},\"parents\":[\"" + driveId(parentId) + "\"]}");
  }

  private String driveId(String id) {
    if (!ROOT.equals(id)) {
      return id;
    }
    if (rootId == null) {
      rootId = idOf(call("GET", "/files/root?fields=id", null));
    }
    return rootId;
  }

  private static String idOf(Object item) {
    return item instanceof Map && ((Map) item).get("id") != null ? ((Map) item).get("id").toString() : "";
  }

  private static void read(Map item, FileEntry fe) {
    fe.setId(idOf(item));
    fe.setName((String) item.get("name"));
    fe.setFolder(FOLDER.equals(item.get("mimeType")));
    fe.setSize(item.get("size") == null ? 0 : Long.parseLong(item.get("size").toString()));
    fe.setModified((String) item.get("modifiedTime"));
  }

  /** Sends a call to the Drive API and returns its parsed JSON (null without a body); PATCH goes as POST with X-HTTP-Method-Override, which Google's APIs take. */
  private Object call(String method, String path, String body) {
    HttpTransfer t = null;
    try {
      HttpRequestConfig config = HttpCaller.bearerRequest(storage, "https://www.googleapis.com/drive/v3" + path, "Google Drive");
      if (body != null) {
        config.setContentType("application/json");
        config.setBody(body);
      }
      if (method.equals("PATCH")) {
        config.setHeader("X-HTTP-Method-Override", "PATCH");
      }
      t = new HttpTransfer(config);
      String text = HttpCaller.call(storage, t, method.equals("PATCH") ? "POST" : method);
      lastResponse = t.getStatus() + " " + t.getReason();
      return StringUtil.isEmpty(text) ? null : PagedResponseReader.parseJson(text);
    } catch (ProviderException e) {
      lastResponse = t == null || t.getStatus() == 0 ? "" : t.getStatus() + " " + t.getReason();
      throw new CompressionException(e, t == null || t.getStatus() == 0 ? 600 : t.getStatus(), e.getMessage());
    }
  }
}
