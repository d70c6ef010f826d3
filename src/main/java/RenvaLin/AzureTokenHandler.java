package RenvaLin;

/** Azure Data Lake sign-in with Microsoft Entra ID: the access token. */
public class AzureTokenHandler extends AzureAuthPrompt {
  public AzureTokenHandler() {
    super(true, DATA_LAKE);
  }
}
