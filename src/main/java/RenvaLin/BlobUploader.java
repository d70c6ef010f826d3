package RenvaLin;

import java.io.IOException;

/**
 * Takes the bytes an Azure Blob download (or another fetcher's) receives and writes them to the
 * transfer state of the session (or, without one, to the output stream of the request).
 */
public class BlobUploader {
  private final Object connection;
  private final StorageConnection settings;
  private StorageContext target;
  private IOException error;

  public BlobUploader(Object connection, StorageConnection settings) {
    this.connection = connection;
    this.settings = settings;
  }

  public void setTarget(StorageContext target) {
    this.target = target;
  }

  /** Writes a chunk; a failure stops the download (see takeError). */
  public void upload(byte[] chunk, String uri, String id, String eventType, boolean[] flags) {
    try {
      if (target != null) {
        target.write(chunk, 0, chunk.length);
      } else if (settings.getOutputStream() != null) {
        settings.getOutputStream().write(chunk);
      } else {
        throw new IOException("No output stream is set for the download.");
      }
    } catch (IOException e) {
      error = e;
      if (connection instanceof AzureBlobConnection) {
        ((AzureBlobConnection) connection).interrupt();
      } else if (connection instanceof FetcherBase) {
        ((FetcherBase) connection).interrupt();
      }
    }
  }

  /** The failure of the last writes, cleared. */
  public IOException takeError() {
    IOException e = error;
    error = null;
    return e;
  }
}
