package RenvaLin;

import java.io.ByteArrayInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Operation that GETs one page of an S3-style bucket listing (the input url) and pushes a
 * record for each object: key, lastmodified, size, and rows@next, the continuation token of
 * the next page. With AccessKey, SecretKey and Region in the input the request is HMAC
 * signed, else the input token is sent as bearer.
 */
public class ListingParser implements LicenseTask {

  @Override
  public String getName() {
    return "LISTOBJECTS";
  }

  @Override
  public void execute(Connection2 context) throws ProviderException {
    AttributeReader input = context.getProperties();
    String url = input.get("url");
    if (StringUtil.isEmpty(url)) {
      throw new ValidationException("The url of the listing is required.");
    }
    HttpRequestConfig config = new HttpRequestConfig(input, null);
    config.setProviderName("Object Storage");
    if (!StringUtil.isEmpty(input.get("AccessKey"))) {
      CosRequests.sign(config, url, input.get("AccessKey"), input.get("SecretKey"), input.get("Region"));
    } else {
      config.setUrl(url);
      config.setAuthorization("Bearer " + input.get("token"));
    }
    HttpTransfer t = new HttpTransfer(config);
    new HttpCaller().execute(t, "GET");
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(t.getBody()));
      boolean truncated = "true".equalsIgnoreCase(AmazonS3Storage.text(doc.getDocumentElement(), "IsTruncated"));
      String next = truncated ? AmazonS3Storage.text(doc.getDocumentElement(), "NextContinuationToken") : null;
      NodeList contents = doc.getElementsByTagName("Contents");
      for (int i = 0; i < contents.getLength(); i++) {
        Element c = (Element) contents.item(i);
        context.setValue("key", AmazonS3Storage.text(c, "Key"));
        context.setValue("lastmodified", AmazonS3Storage.text(c, "LastModified"));
        context.setValue("size", AmazonS3Storage.text(c, "Size"));
        context.setValue("rows@next", next);
        context.flush();
      }
    } catch (ProviderException e) {
      throw e;
    } catch (Exception e) {
      throw new ProviderException("500", "The bucket listing could not be read: " + e.getMessage(), e);
    }
  }
}
