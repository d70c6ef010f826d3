package RenvaLin;

import java.util.List;
import java.util.Map;

/**
 * Google Cloud Storage (gs://bucket/path) through its JSON API with an OAuth access token:
 * object listings by prefix and media downloads. StorageBaseURL replaces the service address.
 */
public class GoogleCloudStorage implements FileSystemSession {
  private final StorageRequest request;
  private final StorageContext context;
  private HttpTransfer transfer;

  public GoogleCloudStorage(StorageRequest request, StorageContext context) {
    this.request = request;
    this.context = context;
  }

  public static StorageType[] supportedTypes() {
    return new StorageType[] { StorageType.GOOGLE_CLOUD_STORAGE };
  }

  private String baseUrl() throws ProviderException {
    String bucket = request.getParameter("BucketName");
    if (StringUtil.isEmpty(bucket)) {
      throw new ValidationException("The bucket name is required for connecting to storage.");
    }
    String base = StringUtil.defaultIfEmpty(request.getConnectionProperty("StorageBaseURL"), "https://storage.googleapis.com");
    base = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    return base + "/storage/v1/b/" + StringUtil.urlEncode(bucket, true) + "/o";
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    FileList result = ConnectionStrings.createFileFilter(request);
    String prefix = AmazonS3Storage.key(dir.getPath());
    if (prefix.length() > 0 && !prefix.endsWith("/")) {
      prefix += "/";
    }
    String pageToken = null;
    do {
      String url = baseUrl() + "?delimiter=%2F&prefix=" + StringUtil.urlEncode(prefix, true)
          + (pageToken == null ? "" : "&pageToken=" + StringUtil.urlEncode(pageToken, true));
      Object page = HttpCaller.getJson(request, url, "Google Cloud Storage");
      Object items = PagedResponseReader.select(page, "/json/items");
      if (items instanceof List) {
        for (Object o : (List<?>) items) {
          Map<?, ?> item = (Map<?, ?>) o;
          String name = String.valueOf(item.get("name"));
          if (name.equals(prefix)) {
            continue;
          }
          FileEntry2 e = new FileEntry2(StorageType.GOOGLE_CLOUD_STORAGE, name, null, true, millis(item.get("updated")), millis(item.get("timeCreated")));
          e.setSize(StringUtil.parseLong(String.valueOf(item.get("size")), -1L));
          result.add(e);
        }
      }
      Object prefixes = PagedResponseReader.select(page, "/json/prefixes");
      if (prefixes instanceof List) {
        for (Object p : (List<?>) prefixes) {
          result.add(new FileEntry2(StorageType.GOOGLE_CLOUD_STORAGE, String.valueOf(p), null, false, -1L));
        }
      }
      pageToken = PagedResponseReader.selectText(page, "/json/nextPageToken");
    } while (!StringUtil.isEmpty(pageToken));
    return result;
  }

  static long millis(Object date) {
    return date == null ? -1L : CalendarDate.parse(date.toString()).toMillis();
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    String url = baseUrl() + "/" + StringUtil.urlEncode(AmazonS3Storage.key(file.getPath()), true) + "?alt=media";
    transfer = new HttpTransfer(HttpCaller.bearerRequest(request, url, "Google Cloud Storage"));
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
