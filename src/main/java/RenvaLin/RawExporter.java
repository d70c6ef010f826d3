package RenvaLin;

/** Keeps the content as it is (RAW): one record whose content column holds the whole text. */
public class RawExporter extends AbstractExporter {
  private StringBuilder content;

  public RawExporter(Connection2 connection) throws ProviderException {
    super(connection);
  }

  @Override
  public void initialize(Connection2 connection) throws ProviderException {
    content = new StringBuilder();
  }

  @Override
  public void start() throws ProviderException {
  }

  @Override
  public void writeObject(Object o) {
  }

  @Override
  public void writeText(String text) {
    content.append(text);
  }

  @Override
  public void writeChars(char[] chars, int offset, int length) {
    content.append(chars, offset, length);
  }

  @Override
  public void finish() throws ProviderException {
    options.beginScope();
    options.setValue("content", content.toString());
    options.flush();
    content.setLength(0);
  }
}
