package RenvaLin;

import java.util.Vector;

/**
 * Parser for shared strings
 *
 */
final class SharedStringsHandler
  extends BaseXmlHandler
  implements TokenHandler, SharedStrings
{

  private int depth = 0;
  private Vector strings = null;
  private MarkupTokenizer parser;
  private String currentElement = null;
  private StringBuilder currentItem;
  private StringBuilder currentText;

  public SharedStringsHandler(PackageContext ctx,Object config) {
    super(ctx,config);
    partPaths.add("xl/sharedStrings.xml");
    parser = new MarkupTokenizer(this,config);
    parser.setEntityFlags(2);
    strings = new Vector();
    currentItem = new StringBuilder();
    currentText = new StringBuilder();
  }

  @Override
  public void accept(String path) {
    parser.feed(path);
  }

  @Override
  public void appendText(String text) {
    if (currentElement != null && currentElement.equals("t")) {
      currentText.append(text);
    }
  }

  public void setPreserveSpace(boolean flag) {
    parser.setNormalizeNewlines(flag);
  }

  @Override
  public void startElement(String name,boolean empty) {
    currentElement = name;
    if (name.equals("si")) {
      currentItem.setLength(0);
      depth = 0;
    } else if (name.equals("rPh")) {
      depth = 1;
    } else if (name.equals("r")) {
      depth = 2;
    } else if (name.equals("t")) {
      currentText.setLength(0);
    }
    elementStarted = true;
  }

  @Override
  public void finish() {
    super.finish();
    parser.reset();
  }

  @Override
  public void skipText(String text) {}

  @Override
  public void endElement(String name,boolean empty) {
    if (name.equals("si")) {
      strings.add(currentItem.toString());
      depth = 0;
    } else if (name.equals("r") || name.equals("rPh")) {
      depth = 0;
    } else if (name.equals("t") && (depth == 0 || depth == 2)) {
      currentItem.append(StringUtil.unescape(currentText.toString()));
    }
  }

  public String getString(int index) {
    return (String)strings.get(index);
  }

  /** The text of a rich string: its runs joined (the phonetic runs left out). */
  public String getRichString(int index) {
    return getString(index);
  }

  @Override
  public void appendCharacters(String text) {
    if (currentElement != null && currentElement.equals("t")) {
      if (parser.getNormalizeNewlines()) {
        text = StringUtil.replace(text,"\r\n","\n");
      }
      currentText.append(text);
    }
  }

 }
