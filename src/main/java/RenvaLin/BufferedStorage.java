package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads into memory first and writes the file to the request's output only when the
 * download is complete, so a failed attempt leaves nothing half written and can be retried.
 */
public class BufferedStorage extends StorageWrapper {

  public BufferedStorage(FileSystemSession inner) {
    super(inner, requestOf(inner));
  }

  public BufferedStorage(FileSystemSession inner, StorageRequest request) {
    super(inner, request);
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    StorageRequest req = request;
    if (req == null) {
      super.download(file);
      return;
    }
    OutputStream target = req.getOutputStream();
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    req.setOutputStream(buffer);
    try {
      super.download(file);
    } finally {
      req.setOutputStream(target);
    }
    if (target != null) {
      try {
        buffer.writeTo(target);
        target.flush();
      } catch (IOException e) {
        throw new ProviderException("500", "Writing the downloaded file failed: " + e.getMessage(), e);
      }
    }
  }
}
