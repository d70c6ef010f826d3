package RenvaLin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** Where an exporter writes content as it gets it: a file (appended to or replaced), in UTF-8. */
public class ExportStream {
  private final String path;
  private final Writer writer;
  private long size;

  public ExportStream(String path, boolean append) throws ProviderException {
    this.path = path;
    try {
      OutputStream out = new FileOutputStream(path, append);
      this.writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new ProviderException("export:file", "Unable to open " + path + ": " + ExceptionUtils.describe(e), e);
    }
  }

  public String getPath() {
    return path;
  }

  /** The number of characters written. */
  public long getSize() {
    return size;
  }

  public void write(String text) throws ProviderException {
    write(text.toCharArray(), 0, text.length());
  }

  public void write(char[] chars, int offset, int length) throws ProviderException {
    try {
      writer.write(chars, offset, length);
      size += length;
    } catch (IOException e) {
      throw new ProviderException("export:file", "Unable to write " + path + ": " + ExceptionUtils.describe(e), e);
    }
  }

  public void close() throws ProviderException {
    try {
      writer.close();
    } catch (IOException e) {
      throw new ProviderException("export:file", "Unable to write " + path + ": " + ExceptionUtils.describe(e), e);
    }
  }
}
