package RenvaLin;

/** The XML declaration of a document to write: version, encoding and standalone (empty: none is written). */
public class XmlDeclaration {
  private String version = "";
  private String encoding = "";
  private String standalone = "";

  public void clear() {
    version = "";
    encoding = "";
    standalone = "";
  }

  public boolean isEmpty() {
    return version.length() == 0 && encoding.length() == 0 && standalone.length() == 0;
  }

  public String getVersion() {
    return version;
  }

  public String getEncoding() {
    return encoding;
  }

  public String getStandalone() {
    return standalone;
  }

  public void set(String version, String encoding, String standalone) {
    this.version = version == null ? "" : version;
    this.encoding = encoding == null ? "" : encoding;
    this.standalone = standalone == null ? "" : standalone;
  }
}
