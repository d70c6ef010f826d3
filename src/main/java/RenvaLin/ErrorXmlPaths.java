/*
 * Holds where error codes and messages sit in XML and JSON responses, plus the same namespace
 * declared with and without a prefix.
 */
package RenvaLin;

public class ErrorXmlPaths {
	public static final String[] errorCodePaths = { "/ErrorResponse/Error/Code" };
	public static final String[] errorMessagePaths = { "/ErrorResponse/Error/Message" };
	public static final String[] jsonMessagePaths = { "/json/Message" };
	public static String namespacePrefixed = "<ns prefix='amz' name='http://www.vendor.example/ns?AmazonOps/v1/'/>";
	public static String namespace = "<ns name='http://www.vendor.example/ns?AmazonOps/v1/'/>";
}
