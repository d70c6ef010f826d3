package RenvaLin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A session that runs each call of the FileSystemSession interface through invoke(), so that
 * a subclass can wrap every call the same way (RetryingInvoker retries them).
 */
public class DelegatingInvoker implements FileSystemSession {
  protected final FileSystemSession client;

  public DelegatingInvoker(FileSystemSession client) {
    this.client = client;
  }

  /** Runs one call on the client; target is the Method of FileSystemSession that was called. */
  public Object invoke(Object target, Object[] args) throws Throwable {
    try {
      return ((Method) target).invoke(client, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  private Object call(String name, FileEntry2 entry) throws ProviderException {
    try {
      return invoke(FileSystemSession.class.getMethod(name, FileEntry2.class), new Object[] { entry });
    } catch (ProviderException e) {
      throw e;
    } catch (Throwable t) {
      throw ErrorMapper.toApiException(t);
    }
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    return (FileList) call("list", dir);
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    call("download", file);
  }

  @Override
  public void upload(FileEntry2 target) throws ProviderException {
    call("upload", target);
  }

  @Override
  public void cancel() {
    client.cancel();
  }

  @Override
  public void reset() {
    client.reset();
  }

  @Override
  public void close() {
    client.close();
  }
}
