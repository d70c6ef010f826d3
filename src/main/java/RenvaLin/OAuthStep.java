package RenvaLin;

/** A step of the OneDrive sign-in (AuthURL, AuthToken) with Microsoft Entra ID, for the Microsoft Graph service. */
public class OAuthStep extends AzureAuthHelper {
  private final String step;

  public OAuthStep(String step) {
    this.step = step;
  }

  public String getStep() {
    return step;
  }

  @Override
  public String getAuthEndpoint() {
    return "https://graph.microsoft.com/";
  }
}
