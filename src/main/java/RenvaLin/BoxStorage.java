package RenvaLin;

import java.util.List;
import java.util.Map;

/**
 * Box (box://folder/book.xlsx) through the Box API 2.0 with an OAuth access token: paths are
 * followed folder by folder from the root folder (id 0).
 */
public class BoxStorage implements FileSystemSession {
  private final StorageRequest request;
  private final StorageContext context;
  private HttpTransfer transfer;

  public BoxStorage(StorageRequest request, StorageContext context) {
    this.request = request;
    this.context = context;
  }

  public static StorageType[] supportedTypes() {
    return new StorageType[] { StorageType.BOX };
  }

  private String api() throws ProviderException {
    String base = StringUtil.defaultIfEmpty(request.getConnectionProperty("StorageBaseURL"), "https://api.box.com");
    return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + "/2.0";
  }

  private java.util.ArrayList<Map<?, ?>> items(String folderId) throws ProviderException {
    java.util.ArrayList<Map<?, ?>> all = new java.util.ArrayList<Map<?, ?>>();
    int offset = 0;
    int total;
    do {
      Object page = HttpCaller.getJson(request, api() + "/folders/" + folderId
          + "/items?fields=id,type,name,modified_at,created_at,size&limit=1000&offset=" + offset, "Box");
      Object entries = PagedResponseReader.select(page, "/json/entries");
      int count = 0;
      if (entries instanceof List) {
        for (Object o : (List<?>) entries) {
          all.add((Map<?, ?>) o);
          count++;
        }
      }
      total = StringUtil.toInt(PagedResponseReader.selectText(page, "/json/total_count"), 0);
      offset += count;
      if (count == 0) {
        break;
      }
    } while (offset < total);
    return all;
  }

  private Map<?, ?> find(String path) throws ProviderException {
    String id = "0";
    Map<?, ?> found = null;
    for (String part : StringUtil.split(PathStorage.cleanPath(path), true, "/")) {
      found = null;
      for (Map<?, ?> item : items(id)) {
        if (part.equalsIgnoreCase(String.valueOf(item.get("name")))) {
          found = item;
          break;
        }
      }
      if (found == null) {
        return null;
      }
      id = String.valueOf(found.get("id"));
    }
    return found;
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    FileList result = ConnectionStrings.createFileFilter(request);
    String path = PathStorage.cleanPath(dir.getPath());
    String id = "0";
    if (StringUtil.split(path, true, "/").length > 0) {
      Map<?, ?> folder = find(path);
      if (folder == null || !"folder".equals(folder.get("type"))) {
        throw new ValidationException("The Box folder '" + path + "' was not found.");
      }
      id = String.valueOf(folder.get("id"));
    }
    String prefix = path.length() == 0 || path.endsWith("/") ? path : path + "/";
    for (Map<?, ?> item : items(id)) {
      boolean isFolder = "folder".equals(item.get("type"));
      String name = String.valueOf(item.get("name"));
      FileEntry2 e = new FileEntry2(StorageType.BOX, prefix + name + (isFolder ? "/" : ""), name, !isFolder,
          GoogleCloudStorage.millis(item.get("modified_at")), GoogleCloudStorage.millis(item.get("created_at")));
      e.putExtraInfo("ResourceId", String.valueOf(item.get("id")));
      result.add(e);
    }
    return result;
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    String id = file.getExtraInfo("ResourceId");
    if (StringUtil.isEmpty(id)) {
      Map<?, ?> item = find(file.getPath());
      if (item == null || !"file".equals(item.get("type"))) {
        throw new ValidationException("The Box file '" + file.getPath() + "' was not found.");
      }
      id = String.valueOf(item.get("id"));
    }
    transfer = new HttpTransfer(HttpCaller.bearerRequest(request, api() + "/files/" + id + "/content", "Box"));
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
