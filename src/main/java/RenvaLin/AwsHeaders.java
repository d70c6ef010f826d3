package RenvaLin;

/** The properties of an AWS request that go out as headers, and the header ("header:Name" attributes) each becomes. */
public class AwsHeaders {
  public static final String[] PROPERTY_NAMES = { "UserAgent" };
  public static final String[] HEADER_NAMES = { "header:User-Agent" };
}
