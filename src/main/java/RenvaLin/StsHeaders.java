package RenvaLin;

/** The header of the requests to AWS STS (as a "header:Name" attribute): the user agent of the driver. */
public class StsHeaders {
  public static final String KEY = "header:User-Agent";
  public static final String VALUE = "Sample Connector Engine - www.connector.example";
}
