package RenvaLin;

/** A workbook on a web server over TLS (https://); see HttpStorage. */
public class HttpsStorage extends HttpStorage {

  public HttpsStorage(StorageRequest request, StorageContext context) {
    super(request, context);
  }

  public static StorageType[] supportedTypes() {
    return new StorageType[] { StorageType.HTTPS };
  }
}
