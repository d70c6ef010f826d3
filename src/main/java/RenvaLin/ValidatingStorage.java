package RenvaLin;

/**
 * Checks the entries given to the session: a download needs a file path (not a folder), and
 * a download needs an output stream to write to.
 */
public class ValidatingStorage extends StorageWrapper {
  private final StorageContext context;

  public ValidatingStorage(FileSystemSession inner, StorageRequest request, StorageContext context) {
    super(inner, request);
    this.context = context;
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    if (dir == null) {
      throw new ValidationException("A folder to list is required.");
    }
    return super.list(dir);
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    if (file == null || StringUtil.isEmpty(file.getPath())) {
      throw new ValidationException("A file to download is required.");
    }
    if (file.isDirectory()) {
      throw new ValidationException("The path '" + file.getPath() + "' is a folder; a file is required.");
    }
    ConnectionStrings.validateFilePath(file.getPath());
    if (context != null && context.getStream() == null) {
      throw new ValidationException("No output stream is set for downloading '" + file.getPath() + "'.");
    }
    super.download(file);
  }

  @Override
  public void upload(FileEntry2 target) throws ProviderException {
    if (target == null || StringUtil.isEmpty(target.getPath())) {
      throw new ValidationException("A target path for the upload is required.");
    }
    super.upload(target);
  }
}
