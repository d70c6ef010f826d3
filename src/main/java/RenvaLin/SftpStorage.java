package RenvaLin;

/**
 * SFTP servers (sftp://host:port/path). SFTP runs over SSH, and the SSH transport of the
 * project is not part of this build, so the session reports that instead of connecting.
 */
public class SftpStorage implements FileSystemSession {
  private final StorageRequest request;

  public SftpStorage(StorageRequest request, StorageContext context) {
    this.request = request;
  }

  public static StorageType[] supportedTypes() {
    return new StorageType[] { StorageType.SFTP };
  }

  private ProviderException unavailable() {
    return new ProviderException("500", "Cannot reach the SFTP server " + StringUtil.defaultIfEmpty(request.getParameter("host"), "")
        + ": SFTP needs an SSH transport, which this build of the driver does not include.");
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    throw unavailable();
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    throw unavailable();
  }
}
