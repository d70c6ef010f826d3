package RenvaLin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Files on this machine (paths, file:// URIs), and workbooks given as a stream object
 * (ConnectionType CUSTOM_STREAM).
 */
public class LocalFileStorage implements FileSystemSession {
  private final StorageRequest request;
  private final StorageContext context;

  public LocalFileStorage(StorageRequest request, StorageContext context) {
    this.request = request;
    this.context = context;
  }

  public static StorageType[] supportedTypes() {
    return new StorageType[] { StorageType.LOCAL_FILE, StorageType.CUSTOM_STREAM };
  }

  static String localPath(String path) {
    String p = path == null ? "" : path;
    if (StringUtil.startsWith(p, "file://", true)) {
      p = StringUtil.urlDecode(p.substring(7));
    }
    return ConnectionStrings.toPlatformPath(p);
  }

  private File fileOf(FileEntry2 entry) {
    String path = entry == null || StringUtil.isEmpty(entry.getPath()) ? request.getPath() : entry.getPath();
    return new File(localPath(path));
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    FileList result = ConnectionStrings.createFileFilter(request);
    if (request.getStorageType() == StorageType.CUSTOM_STREAM) {
      return result;
    }
    File folder = fileOf(dir);
    if (folder.isFile()) {
      result.add(entryOf(folder));
      return result;
    }
    File[] children = folder.listFiles();
    if (children == null) {
      throw new ValidationException("The folder '" + folder.getPath() + "' does not exist or cannot be read.");
    }
    java.util.Arrays.sort(children);
    for (File child : children) {
      result.add(entryOf(child));
    }
    return result;
  }

  private static FileEntry2 entryOf(File f) {
    long created = -1L;
    try {
      created = Files.readAttributes(f.toPath(), BasicFileAttributes.class).creationTime().toMillis();
    } catch (IOException ignored) {
    }
    String path = f.isDirectory() ? f.getPath() + File.separator : f.getPath();
    FileEntry2 e = new FileEntry2(StorageType.LOCAL_FILE, path, f.getName(), f.isFile(), f.lastModified(), created);
    if (f.isFile()) {
      e.setSize(f.length());
    }
    return e;
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    InputStream in = null;
    try {
      if (request.getStorageType() == StorageType.CUSTOM_STREAM) {
        RemoteFile stream = request.getCustomStream();
        if (stream == null) {
          throw new ValidationException("No stream object was given in the connection properties.");
        }
        in = stream.getInputStream();
      } else {
        File f = fileOf(file);
        if (!f.isFile()) {
          throw new ValidationException("The file '" + f.getPath() + "' does not exist.");
        }
        in = new FileInputStream(f);
      }
      context.beginTransfer();
      context.copy(in);
      context.complete();
    } catch (IOException e) {
      throw new ProviderException("500", "Reading '" + (file == null ? "" : file.getPath()) + "' failed: " + e.getMessage(), e);
    } finally {
      if (in != null && request.getStorageType() != StorageType.CUSTOM_STREAM) {
        try {
          in.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  @Override
  public void upload(FileEntry2 target) throws ProviderException {
    InputStream in = context.getInput();
    if (in == null) {
      throw new ValidationException("Nothing to upload: no input stream was given.");
    }
    File f = fileOf(target);
    try (OutputStream out = new FileOutputStream(f)) {
      byte[] buf = new byte[65536];
      int n;
      while ((n = in.read(buf)) > 0) {
        out.write(buf, 0, n);
      }
    } catch (IOException e) {
      throw new ProviderException("500", "Writing '" + f.getPath() + "' failed: " + e.getMessage(), e);
    }
  }

  @Override
  public void cancel() {
    context.cancel();
  }
}
