/*
 * Task that sets the request properties to GET, XML content and repeated elements at
 * /ListBucketResult/Contents, then runs the connection with a PaginationHandler; its name is null.
 */
package RenvaLin;

public class ListBucketConfig implements LicenseTask {
   @Override
   public String getName() {
      return null;
   }

   @Override
   public void execute(Connection2 connection) throws ProviderException {
      AttributeReader attributes = connection.getProperties();
      StringUtil.copyAttributes(connection.getProperties(), attributes, false);
      attributes.set("repeatelementxpath", "/ListBucketResult/Contents");
      attributes.set("requesttype", "get");
      attributes.set("defaultcontenttype", "xml");
      connection.execute(new PaginationHandler());
   }
}
