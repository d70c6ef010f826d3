package RenvaLin;

/**
 * Asks again when a listing fails with a passing server error (429, 5xx), waiting
 * RetryWaitTime seconds between MaximumRequestRetries attempts (the request options of
 * Box, Google Drive and Wasabi).
 */
public class RetryStorage extends StorageWrapper {
  private final StorageContext context;

  public RetryStorage(FileSystemSession inner, StorageContext context, StorageRequest request) {
    super(inner, request);
    this.context = context;
  }

  static boolean isPassing(ProviderException e) {
    String code = e.getName();
    return "429".equals(code) || "500".equals(code) && StringUtil.contains(e.getMessage(), "timed out", true)
        || "502".equals(code) || "503".equals(code) || "504".equals(code) || "524".equals(code);
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    int attempts = 5;
    int wait = 2;
    try {
      attempts = Math.max(1, request.getIntPropertyOrDefault("MaximumRequestRetries", 5));
      wait = Math.max(0, request.getIntPropertyOrDefault("RetryWaitTime", 2));
    } catch (ProviderException ignored) {
    }
    for (int i = 1; ; i++) {
      try {
        return super.list(dir);
      } catch (ProviderException e) {
        if (i >= attempts || !isPassing(e) || context != null && context.cancelled) {
          throw e;
        }
        try {
          Thread.sleep(wait * 1000L);
        } catch (InterruptedException ie) {
          Thread.currentThread().interrupt();
          throw e;
        }
      }
    }
  }
}
