package RenvaLin;

/** Makes the namespace declaration of a prefix for an XML start tag: after add("dc", uri), declaration is xmlns:dc="uri". */
public class PrefixBuilder {
  public String declaration = "";

  public void add(String prefix, String namespaceUri) {
    declaration = "xmlns:" + prefix + "=\"" + StringUtil.escapeXml(namespaceUri == null ? "" : namespaceUri) + "\"";
  }
}
