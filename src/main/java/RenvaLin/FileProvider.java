package RenvaLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file service of the script engine's host ("file.service" of a RenderContext): files by the
 * paths scripts give (FileService serves local files). Modes of openOutputStream: '+' appends,
 * 'f' makes the missing parent folders. File types are "file", "dir" or "all".
 */
public interface FileProvider {
  String getFileName(String resolvedPath);

  long getLastModified(String resolvedPath) throws ProviderException;

  InputStream openInputStream(String path, String encoding, boolean gzipped) throws IOException, ProviderException;

  OutputStream openOutputStream(String path, String encoding, boolean gzipped) throws IOException, ProviderException;

  FileInfo2[] listFiles(String pathName, String filter, String fileType) throws IOException, ProviderException;

  boolean exists(String pathName, String fileType) throws IOException, ProviderException;

  String getType(String pathName, String fileType) throws IOException, ProviderException;

  String getParentPath(String pathName) throws IOException, ProviderException;
}
