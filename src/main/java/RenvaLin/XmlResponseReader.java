package RenvaLin;

import java.util.Hashtable;

/**
 * Reads an XML response into records pushed through a context: each element at the selected path
 * becomes a record of the text of the elements inside it (ResponseParser3 reads them), with the
 * given header values added, and flush() pushes the records through the context.
 */
public class XmlResponseReader extends ResponseParser3 {
  private final Connection2 context;
  private boolean buildTree = true;
  private boolean validate = true;
  private boolean push = true;
  private final StringBuilder text = new StringBuilder();

  public XmlResponseReader(Connection2 context) {
    super(context);
    this.context = context;
  }

  /** Whether the records stay readable (getRecords) after flush; otherwise they are let go once pushed. */
  public void setBuildTree(boolean buildTree) {
    this.buildTree = buildTree;
  }

  /** Whether a document cut off before its end fails in flush (otherwise the records read so far are pushed). */
  public void setValidate(boolean validate) {
    this.validate = validate;
  }

  /** Makes a record of each element at the path, with the header values added; push makes flush push them. */
  public void selectRows(Hashtable headers, String xpath, boolean push) {
    setHeaders(headers);
    java.util.ArrayList<String> paths = new java.util.ArrayList<String>();
    paths.add(xpath);
    setXPaths(paths);
    this.push = push;
  }

  /** Reads a piece of the XML text. */
  public void write(String xml) throws ProviderException {
    if (xml == null) {
      return;
    }
    text.append(xml);
    try {
      characters(xml.toCharArray(), 0, xml.length());
    } catch (ProviderException e) {
      throw e;
    } catch (Exception e) {
      throw new ProviderException("XmlParse", StringUtil.getMessage(e), e);
    }
  }

  /** Ends the document and pushes the records read (when selectRows asked for it) through the context. */
  public void flush() throws ProviderException {
    String all = text.toString().trim();
    if (validate && all.length() > 0 && !isDocumentEnded()) {
      throw new ProviderException("XmlParse", "The XML response ends before its document does.");
    }
    if (push) {
      for (AttributeReader record : getRecords()) {
        for (String name : record.keys()) {
          for (int i = 0; i < record.count(name); i++) {
            context.setValue(name, record.get(name, i), i);
          }
        }
        context.flush();
      }
    }
    if (!buildTree) {
      getRecords().clear();
    }
  }
}
