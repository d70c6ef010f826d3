package RenvaLin;

/** Azure Blob Storage sign-in with Microsoft Entra ID: the access token. */
public class GrantTokenHandler extends AzureAuthPrompt {
  public GrantTokenHandler() {
    super(true, STORAGE);
  }
}
