/*
 * Event adapter that ignores every event except errors, which go to a delegate when one is set; it
 * also offers a static encoder that post-processes UrlBuilder's output.
 */
package RenvaLin;

public class UrlEncoder extends ConnectionEventsAdapter implements ConnectionEvents {
  private EventDelegate delegate;
  
  // Encodes the text, then writes '*' as %2a, turns %20 back into a space and escapes a trailing '.'.
  public static String encodeUrl(String url) throws DecodeException {
    UrlBuilder builder = new UrlBuilder(null, new Object());
    builder.setValue(StringUtil2.toBytes(url));
    builder.setMode(3);
    builder.setSpacing(2);
    
    String encURL = StringUtil2.toText(builder.getResult());
    StringBuffer buf = new StringBuffer();
    
    for (int i = 0; i < encURL.length(); i++) {
      char c = encURL.charAt(i);
      
      // Every '*' becomes "%2a", in lower case, unlike the "%2E" below.
      if (c == '*') {
        buf.append("%2a");
      } else if (i < encURL.length() - 3 && c == '%' && encURL.charAt(i + 1) == '2' && 
        encURL.charAt(i + 2) == '0') {
        buf.append(' ');
        // Skips the "20" of the escape just consumed.
        i += 2;
      } else if (i == encURL.length() - 1 && c == '.') {
        buf.append("%2E");
      } else {
        buf.append(c);
      }
    }
    
    return buf.toString();
  }
  
  @Override
  public void onBegin(String channel) {}
  @Override
  public void onEndElement(String name) {}
  @Override
  public void onAttribute(String name, String format, String value, boolean opt) {}
  @Override
  public void onText(String text) {}
  
  @Override
  public void onError(int errorCode, String message) {
    if (delegate != null) {
      delegate.onError(errorCode, message);
    }    
  }
  
  @Override
  public void onRows(String columns, String[] values) {}
  @Override
  public void onCharacters(String value) {}
  @Override
  public void onComment(String comment) {}
  @Override
  public void onProcessing(String type) {}
  @Override
  public void onPair(String px, String nsUri) {}
  @Override
  public void onTriple(String name, String desc, String columnName, boolean opt) {}
  @Override
  public void onEntry(String name, String location) {}
}
