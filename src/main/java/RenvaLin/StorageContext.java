package RenvaLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The state of the transfers of one storage session: the stream a download is written to
 * (the request's output), the bytes written so far, and whether the transfer was cancelled.
 * The storages write through it, and RetryingInvoker reads the progress to decide on retries.
 */
public class StorageContext {
  private final StorageRequest request;
  private FileSystemSession storage;
  private InputStream input;
  /** Set when the transfer was cancelled; a cancelled transfer is not retried. */
  public volatile boolean cancelled;
  private long position;
  private long transferred;

  public StorageContext(StorageRequest request) {
    this.request = request;
  }

  public StorageRequest getRequest() {
    return request;
  }

  public void setStorage(FileSystemSession storage) {
    this.storage = storage;
  }

  public FileSystemSession getStorage() {
    return storage;
  }

  /** The stream downloads are written to, or null. */
  public OutputStream getStream() {
    return request == null ? null : request.getOutputStream();
  }

  /** The data an upload sends. */
  public InputStream getInput() {
    return input;
  }

  public void setInput(InputStream input) {
    this.input = input;
  }

  /** All bytes written to the output of the session. */
  public long getPosition() {
    return position;
  }

  /** The bytes written since the current transfer began. */
  public long getTransferredBytes() {
    return transferred;
  }

  /** Starts counting the bytes of a new transfer. */
  public void beginTransfer() {
    transferred = 0L;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  public void cancel() {
    cancelled = true;
  }

  /** Ends a transfer: flushes the output and starts a new count. */
  public void complete() {
    OutputStream out = getStream();
    if (out != null) {
      try {
        out.flush();
      } catch (IOException ignored) {
      }
    }
    transferred = 0L;
  }

  /** Closes the upload input. */
  public void close() {
    if (input != null) {
      try {
        input.close();
      } catch (IOException ignored) {
      }
      input = null;
    }
  }

  /** Writes downloaded bytes to the output, counting them. */
  public void write(byte[] data, int offset, int length) throws IOException {
    if (cancelled) {
      throw new AbortException("The transfer was cancelled.");
    }
    OutputStream out = getStream();
    if (out == null) {
      throw new IOException("No output stream is set for the download.");
    }
    out.write(data, offset, length);
    position += length;
    transferred += length;
  }

  /** Writes the whole stream to the output; returns the number of bytes. */
  public long copy(InputStream in) throws IOException {
    byte[] buffer = new byte[65536];
    long total = 0L;
    int n;
    while ((n = in.read(buffer)) > 0) {
      write(buffer, 0, n);
      total += n;
    }
    return total;
  }
}
