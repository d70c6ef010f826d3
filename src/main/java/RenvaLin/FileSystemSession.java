package RenvaLin;

/**
 * A session on one storage (local files, a web server, a cloud store...), made by
 * StorageProviderFactory for a StorageRequest. list() gives the entries of a folder,
 * download() writes a file to the request's output stream.
 */
public interface FileSystemSession {

  /** The files and folders in the given folder, filtered by the request's IncludeFiles/ExcludeFiles. */
  FileList list(FileEntry2 dir) throws ProviderException;

  /** Writes the content of the file to the output stream of the request. */
  void download(FileEntry2 file) throws ProviderException;

  /** Writes the content of the request's input to the given target. */
  default void upload(FileEntry2 target) throws ProviderException {
    throw new ProviderException("500", "Uploading files is not supported by this storage.");
  }

  /** Stops a transfer in progress. */
  default void cancel() {
  }

  /** Forgets the state of earlier transfers (resume offsets, cached sizes). */
  default void reset() {
  }

  /** Releases the connections of the session. */
  default void close() {
  }
}
