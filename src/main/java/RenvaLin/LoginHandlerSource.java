package RenvaLin;

/**
 * <summary>A source of login handlers.</summary>
 */
public interface LoginHandlerSource {
  /**
   * <summary>Returns true if the source supports the connection.</summary>
   **/
  public boolean accepts(ConnectionBase connection);

  /**
   * Handlers for the OAuth and basic login paths.
   */
  public LicenseTask getOAuthHandler();

  public LicenseTask getBasicHandler();
}
