/*
 * Runs the inherited OAuth login handling for a connection with settings built from "AuthURL".
 */
package RenvaLin;

public class AuthUrlPrompt extends OAuthLoginHandler implements LicenseTask {
   @Override
   public void execute(Connection2 connection) throws ProviderException {
      this.handleLogin(connection, new MicrosoftGraphSettings("AuthURL"));
   }
}
