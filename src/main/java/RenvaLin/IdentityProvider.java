package RenvaLin;

/** The single sign-on service that signs a user in (the AuthScheme of an SSO connection). */
public enum IdentityProvider {
  NONE, AZURE_AD, ADFS, OKTA, ONELOGIN, PING_FEDERATE
}
