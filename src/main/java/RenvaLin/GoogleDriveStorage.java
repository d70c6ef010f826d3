package RenvaLin;

import java.util.List;
import java.util.Map;

/**
 * Google Drive (gdrive://folder/book.xlsx) through the Drive v3 API with an OAuth access
 * token: paths are followed folder by folder from My Drive, and Google Sheets documents are
 * exported as xlsx. SupportsAllDrives includes shared drives.
 */
public class GoogleDriveStorage implements FileSystemSession {
  static final String FOLDER = "application/vnd.google-apps.folder";
  static final String SHEET = "application/vnd.google-apps.spreadsheet";
  private final StorageRequest request;
  private final StorageContext context;
  private HttpTransfer transfer;

  public GoogleDriveStorage(StorageRequest request, StorageContext context) {
    this.request = request;
    this.context = context;
  }

  public static StorageType[] supportedTypes() {
    return new StorageType[] { StorageType.GOOGLE_DRIVE };
  }

  private String api() throws ProviderException {
    String base = StringUtil.defaultIfEmpty(request.getConnectionProperty("StorageBaseURL"), "https://www.googleapis.com");
    return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + "/drive/v3/files";
  }

  private String allDrives() throws ProviderException {
    boolean all = StringUtil.toBoolean(request.getProperty("SupportsAllDrives"), false);
    return all ? "&supportsAllDrives=true&includeItemsFromAllDrives=true" : "";
  }

  private List<?> children(String parentId, String name) throws ProviderException {
    String q = "'" + parentId + "' in parents and trashed=false" + (name == null ? "" : " and name='" + name.replace("'", "\\'") + "'");
    java.util.ArrayList<Object> all = new java.util.ArrayList<Object>();
    String pageToken = null;
    do {
      String url = api() + "?q=" + StringUtil.urlEncode(q, true)
          + "&fields=" + StringUtil.urlEncode("nextPageToken,files(id,name,mimeType,modifiedTime,createdTime,size)", true)
          + "&pageSize=1000" + allDrives() + (pageToken == null ? "" : "&pageToken=" + StringUtil.urlEncode(pageToken, true));
      Object page = HttpCaller.getJson(request, url, "Google Drive");
      Object files = PagedResponseReader.select(page, "/json/files");
      if (files instanceof List) {
        all.addAll((List<?>) files);
      }
      pageToken = PagedResponseReader.selectText(page, "/json/nextPageToken");
    } while (!StringUtil.isEmpty(pageToken));
    return all;
  }

  /** The Drive item at a path, or null. */
  private Map<?, ?> find(String path) throws ProviderException {
    String id = "root";
    Map<?, ?> item = null;
    for (String part : StringUtil.split(PathStorage.cleanPath(path), true, "/")) {
      List<?> found = children(id, part);
      if (found.isEmpty()) {
        return null;
      }
      item = (Map<?, ?>) found.get(0);
      id = String.valueOf(item.get("id"));
    }
    return item;
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    FileList result = ConnectionStrings.createFileFilter(request);
    String path = PathStorage.cleanPath(dir.getPath());
    String id = "root";
    if (StringUtil.split(path, true, "/").length > 0) {
      Map<?, ?> folder = find(path);
      if (folder == null) {
        throw new ValidationException("The Google Drive folder '" + path + "' was not found.");
      }
      id = String.valueOf(folder.get("id"));
    }
    String prefix = path.length() == 0 || path.endsWith("/") ? path : path + "/";
    for (Object o : children(id, null)) {
      Map<?, ?> item = (Map<?, ?>) o;
      boolean isFolder = FOLDER.equals(item.get("mimeType"));
      String name = String.valueOf(item.get("name"));
      FileEntry2 e = new FileEntry2(StorageType.GOOGLE_DRIVE, prefix + name + (isFolder ? "/" : ""), name, !isFolder,
          GoogleCloudStorage.millis(item.get("modifiedTime")), GoogleCloudStorage.millis(item.get("createdTime")));
      e.putExtraInfo("ResourceId", String.valueOf(item.get("id")));
      e.putExtraInfo("MimeType", String.valueOf(item.get("mimeType")));
      result.add(e);
    }
    return result;
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    String id = file.getExtraInfo("ResourceId");
    String mime = file.getExtraInfo("MimeType");
    if (StringUtil.isEmpty(id)) {
      Map<?, ?> item = find(file.getPath());
      if (item == null) {
        throw new ValidationException("The Google Drive file '" + file.getPath() + "' was not found.");
      }
      id = String.valueOf(item.get("id"));
      mime = String.valueOf(item.get("mimeType"));
    }
    String url = SHEET.equals(mime)
        ? api() + "/" + id + "/export?mimeType=" + StringUtil.urlEncode("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", true)
        : api() + "/" + id + "?alt=media" + allDrives();
    transfer = new HttpTransfer(HttpCaller.bearerRequest(request, url, "Google Drive"));
    transfer.setCallback(context);
    HttpCaller.call(request, transfer, "GET");
  }

  @Override
  public void cancel() {
    if (transfer != null) {
      transfer.cancel();
    }
  }
}
