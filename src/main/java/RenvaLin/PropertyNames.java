package RenvaLin;

/** Names of connection properties read in several places. */
public class PropertyNames {
  public static final String AZURE_TENANT = "AzureTenant";
  public static final String REQUEST_HEADERS = "RequestHeaders";
}
