package RenvaLin;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes an item as Atom XML: an entry (or, for the feed's own item, the feed's elements without a
 * wrapper). The rss: attributes become the Atom elements (rss:title title, rss:description
 * summary, rss:link link, rss:guid id, rss:pubdate updated, rss:author author, rss:category
 * category, rss:generator generator); the others are elements of their prefix when it is declared
 * in the prefixes, else of the anonymous prefix x (the feed's own item gives only its prefixed
 * attributes: the others are the request's inputs). An entry always has an id, a title and updated.
 */
public class ElementWriter2 {
  private final Hashtable prefixes;
  private final boolean feed;
  private final EntityContext item;
  /** Whether attribute names keep their prefixes (else the local names are written). */
  public boolean namespaceAware;
  /** Whether attributes without a value are written as empty elements (else left out). */
  public boolean emptyElement = true;

  public ElementWriter2(Hashtable prefixes, boolean feed, EntityContext item) {
    this.prefixes = prefixes;
    this.feed = feed;
    this.item = item;
  }

  public String render() {
    StringBuilder sb = new StringBuilder();
    if (!feed) {
      sb.append("<entry>");
    }
    Vector names = item == null ? new Vector() : item.getNames(null, false);
    boolean hasId = false;
    boolean hasTitle = false;
    boolean hasUpdated = false;
    for (int i = 0; i < names.size(); i++) {
      String name = (String) names.get(i);
      if (name.startsWith("_") || feed && name.indexOf(':') < 0) {
        continue;
      }
      Vector values = item.getValues(name, false);
      for (int v = 0; v < values.size(); v++) {
        String value = values.get(v) == null ? "" : (String) values.get(v);
        if (value.length() == 0 && !emptyElement) {
          continue;
        }
        String lower = name.toLowerCase();
        if (lower.startsWith("rss:")) {
          String local = lower.substring(4);
          if (local.equals("title")) {
            hasTitle = true;
            element(sb, "title", value);
          } else if (local.equals("description")) {
            element(sb, feed ? "subtitle" : "summary", value);
          } else if (local.equals("link")) {
            sb.append("<link href=\"").append(StringUtil.escapeXml(value)).append("\"/>");
          } else if (local.equals("guid")) {
            hasId = true;
            element(sb, "id", value);
          } else if (local.equals("pubdate")) {
            hasUpdated = true;
            element(sb, "updated", value);
          } else if (local.equals("author")) {
            sb.append("<author><name>").append(StringUtil.escapeXml(value)).append("</name></author>");
          } else if (local.equals("category")) {
            sb.append("<category term=\"").append(StringUtil.escapeXml(value)).append("\"/>");
          } else if (local.equals("generator")) {
            element(sb, "generator", value);
          } else {
            element(sb, "x:" + NameMapper.mapName(name.substring(4)), value);
          }
          continue;
        }
        int colon = name.indexOf(':');
        String tag;
        if (colon > 0 && namespaceAware && prefixes.get(name.substring(0, colon)) != null) {
          tag = name.substring(0, colon) + ":" + NameMapper.mapName(name.substring(colon + 1));
        } else {
          tag = "x:" + NameMapper.mapName(colon > 0 ? name.substring(colon + 1) : name);
        }
        element(sb, tag, value);
      }
    }
    if (!feed) {
      if (!hasId) {
        String rowId = item == null ? null : item.getValue("RowId");
        element(sb, "id", "urn:rsb:entry:" + (rowId != null ? rowId : Integer.toHexString(System.identityHashCode(item))));
      }
      if (!hasTitle) {
        element(sb, "title", "");
      }
      if (!hasUpdated) {
        element(sb, "updated", CalendarDate.now().format("yyyy-MM-dd'T'HH:mm:ss'Z'"));
      }
      sb.append("</entry>");
    }
    return sb.toString();
  }

  private static void element(StringBuilder sb, String tag, String value) {
    sb.append('<').append(tag).append('>').append(StringUtil.escapeXml(value)).append("</").append(tag).append('>');
  }
}
