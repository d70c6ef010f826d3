package RenvaLin;

/**
 * Writes the content to a file as it comes (FILEWRITER): the request's filepath, appended to when
 * append is set (the default). At the end it pushes one record: the file path and the number of
 * characters written.
 */
public class FileWriterExporter extends AbstractExporter {
  private String filePath;

  public FileWriterExporter(Connection2 connection, String filePath, boolean append) throws ProviderException {
    super(connection, false);
    if (StringUtil.isEmpty(filePath)) {
      throw new ProviderException("export:file", "The file path of the FILEWRITER export is missing.");
    }
    this.filePath = filePath;
    this.writer = new ExportStream(filePath, append);
    start();
  }

  @Override
  public void initialize(Connection2 connection) throws ProviderException {
  }

  @Override
  public void start() throws ProviderException {
  }

  @Override
  public void writeObject(Object o) {
  }

  @Override
  public void writeText(String text) {
    writeChars(text.toCharArray(), 0, text.length());
  }

  @Override
  public void writeChars(char[] chars, int offset, int length) {
    try {
      writer.write(chars, offset, length);
    } catch (ProviderException e) {
      throw new CompressionException(e, 305, e.getMessage());
    }
  }

  @Override
  public void finish() throws ProviderException {
    writer.close();
    options.beginScope();
    options.setValue("filepath", filePath);
    options.setValue("size", String.valueOf(writer.getSize()));
    options.flush();
  }
}
