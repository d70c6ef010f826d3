package RenvaLin;

import java.io.IOException;
import java.util.Vector;

/**
 * The RSS 2.0 page renderer (output format "rss"): a channel titled by the operation (or the input
 * item's rss:title), and an RssItem per item: rss:title, rss:description and rss:link when the item
 * has them, else the first value as the title and the attributes as the description.
 */
public class RssFeedWriter implements PageRenderer {
  private final StringBuffer buffer = new StringBuffer();

  @Override
  public void beginPage(RenderContext context) throws ConfigException {
    EntityContext info = context.getParameters();
    String title = info.getValue("rss:title", true);
    String description = info.getValue("rss:description", true);
    if (title == null && !context.state.operationStack.isEmpty()) {
      Operation op = ((ScriptTemplate) context.state.operationStack.peek()).getOperation();
      title = op.title;
      description = op.description;
    }
    buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<rss version=\"2.0\"><channel>\r\n");
    buffer.append("<title>").append(StringUtil.escapeXml(title == null ? "" : title)).append("</title>\r\n");
    buffer.append("<link>").append(StringUtil.escapeXml(StringUtil.isEmpty(info.getValue("rss:link", true)) ? ""
        : info.getValue("rss:link", true))).append("</link>\r\n");
    buffer.append("<description>").append(StringUtil.escapeXml(description == null ? "" : description))
        .append("</description>\r\n");
    flush(context);
  }

  @Override
  public void renderItem(RenderContext context, EntityContext item) throws ConfigException {
    Vector names = item.getNames(null, false);
    String title = item.getValue("rss:title");
    String description = item.getValue("rss:description");
    if (title == null && names.size() > 0) {
      title = item.getValue((String) names.get(0));
    }
    if (description == null) {
      StringBuilder d = new StringBuilder();
      for (int i = 0; i < names.size(); i++) {
        String n = (String) names.get(i);
        if (!n.startsWith("rss:") && !n.startsWith("_")) {
          d.append(d.length() > 0 ? "; " : "").append(n).append(": ").append(item.getValue(n));
        }
      }
      description = d.toString();
    }
    String link = item.getValue("rss:link");
    buffer.append(new RssItem(title == null ? "" : title, description, link == null ? "" : link).toText());
    flush(context);
  }

  @Override
  public void onFinish(RenderContext context) throws ConfigException {
    buffer.append("</channel></rss>");
    flush(context);
  }

  private void flush(RenderContext context) throws ProviderException {
    try {
      context.outputStream.write(Encoding.toBytes(buffer.toString()));
      context.outputStream.flush();
      buffer.setLength(0);
    } catch (IOException e) {
      throw new ProviderException("rsb:rss_response", "Unable to write the RSS feed: " + ExceptionUtils.describe(e), e);
    }
  }
}
