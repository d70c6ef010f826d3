package RenvaLin;

/** Azure Blob Storage sign-in with Microsoft Entra ID: the authorization URL. */
public class GrantAuthPrompt extends AzureAuthPrompt {
  public GrantAuthPrompt() {
    super(false, STORAGE);
  }
}
