package RenvaLin;

/**
 * This class is responsible for building the AttributeReader to be sent in the
 * body of a request to Azure AD with all the authentication parameters. When
 * the property 'authscheme' is set to 'AzurePassword', then the attributes
 * returned by this class are supplemented with data from the ADFS MEX
 * response.
 * <p>
 * This class also contains methods for returning useful query parameters and
 * values for http calls to Azure AD.
 *
 */
public class AzureAuthHelper {
    /**
     * Error text and error codes are read from these paths in the token response; they are
     * registered with the params in addAuthParams.
     */
    private static final String[] errorMessagePaths = {
        "/json/error_description"
    };

    private static final String[] errorCodePaths = {
        "/json/error_codes"
    };

    /**
     * Constructs the AttributeReader of this class every time a new token is
     * requested.
     * <p>
     * If 'authscheme' is set to 'AzurePassword' then the parameters are
     * supplemented with the result of the ADFS MEX request.
     *
     * @param conn The connection context to retrieve the settings
     * @throws ProviderException if unable to obtain the authentication
     * parameters
     * @return A map of url query parameters to use with a request
     */
    public AttributeReader buildParams(Connection2 conn)
        throws ProviderException {
      AttributeReader params = new AttributeReader();
      // Properties from the connection context go in first, then settings from the "connection"
      // attribute are layered on with a different flag.
      StringUtil.copyAttributes(conn.getProperties(), params, true);
      // The "connection" attribute must hold a ConnectionBase, or this cast throws
      // ClassCastException.
      ConnectionBase props = (ConnectionBase) conn.getAttribute("connection");

      StringUtil.copyProperties(props, params, false);

      return this.addAuthParams(conn, params);
    }

   /**
    * This method builds the AttributeReader object used to call the token
    * endpoints.
    *
    * @param conn the connection context
    * @param params the object to which the params are added
    * @return the params
    * @throws ProviderException if an error occurs
    */
   public AttributeReader addAuthParams(Connection2 conn, AttributeReader params)
    throws ProviderException {
      ConnectionBase props = (ConnectionBase) conn.getAttribute("connection");
      // An unset or empty AzureEnvironment becomes "GLOBAL".
      params.set("AzureEnvironment",StringUtil.defaultIfEmpty(props.get("AzureEnvironment"),"GLOBAL"));
      Oauth2Helper.transferEndpointAttributes(params,props);


      StringUtil.setErrorPaths(params, errorMessagePaths, errorCodePaths);

      // ADFS runs before OpenID. addAdOpenIdParams reads authscheme from params first, so values
      // already copied into params take precedence over props.
      this.addAdfsParams(conn, params);
      this.addAdOpenIdParams(props, params);

      return params;
   }

  /**
   * Called to get the authentication endpoint.
   *
   * @return The Service Endpoint to use with FederatedClient
   */
  public String getAuthEndpoint() {
    // Always null in this class.
    return null;
  }

  /**
   * Called to get the user for the authentication request.
   *
   * @return The user to use with FederatedClient
   */
  public String getAuthUser() {
    return null;
  }

  /**
   * Called to allow the secret to be altered before attempting to get a
   * SAML1.0 assertion token.
   *
   * @return The Service specific secret required to get the token from
   *         FederatedClient
   */
  public String getAuthSecret() {
    return null;
  }

  /**
   * Default getAuthScope method. Subclasses may override it to return a
   * different scope.
   * @return AuthScope in format https://Uri
   */
  public String getAuthScope() {
    return null;
  }

  /**
   * Adds necessary parameters to the "params" AttributeReader when we are connecting over ADFS
   *
   * @param conn the connection context
   * @param params the object to which the params are added
   * @throws ProviderException if the ADFS request fails
   */
  public void addAdfsParams(Connection2 conn, AttributeReader params)
      throws ProviderException {
    ConnectionBase props = (ConnectionBase) conn.getAttribute("connection");
    // Only the AzurePassword scheme triggers the MEX lookup. Every other scheme leaves GrantType
    // as it was.
    if (StringUtil.equalsIgnoreCase(props.get("authscheme"), "AzurePassword")) {
      AttributeReader paramsFromResponse = new AttributeReader();
      AttributeReader clientAdfsMexParams = new AttributeReader();
      /*
       * Set props in the request for the ADFS MEX endpoint
       */
      Oauth2Helper.transferEndpointAttributes(clientAdfsMexParams,props);
      clientAdfsMexParams.set("user", props.get("user"));

      // When an assertion is obtained, the grant becomes saml_1 and the response attributes are
      // merged in. Otherwise the request falls back to the password grant.
      if(UserRealmLookup.fetchAssertion(clientAdfsMexParams, paramsFromResponse, props)) {
        params.set("GrantType", "saml_1");

        // Copy the response attributes into params to send in token request
        StringUtil.copyAttributes(paramsFromResponse, params, false);
      } else{
        params.set("GrantType", "password");
      }
    }
  }


  /**
   * Adds the OpenID parameters when the AzureADOpenID auth scheme is used:
   * "openid" is added to the scope parameter, and the oauthendpointversion
   * parameter is set to 2.0.
   *
   * @param props the Connection properties
   * @param params the object to which the params are added
   * @throws ProviderException if the AzureTenant is not set
   */
  public void addAdOpenIdParams(ConnectionBase props, AttributeReader params)
      throws ProviderException {
    // An authscheme already present in params wins. The connection settings are only the fallback.
    String authscheme = StringUtil.defaultIfEmpty(params.get("authscheme"), props.get("authscheme"));
    if (StringUtil.equalsIgnoreCase(authscheme, "AzureADOpenID")) {
      // A missing tenant fails with code "300" before any scope is set.
      if (StringUtil.isEmpty(props.get(PropertyNames.AZURE_TENANT))) {
        throw new ProviderException("300",
            "When connecting using the AzureADOpenID Authentication, the "
            + "AzureTenant must be specified!");
      }
      // If there is a user supplied scope, then we use that
      String scope = StringUtil.defaultIfEmpty(props.get("scope"), "openid offline_access");

      params.set("scope", scope);
      params.set("oauthendpointversion", "2.0");
    }
  }

  /**
   * Constructs a assertion JWT to pass to the Azure OAuth2 endpoint with a certificate grant.
   *
   * @param props the Connection properties
   * @return a string for "assertion" paramter
   *
   * @throws ProviderException if the cert property is empty
   */
  public static String buildJwtAssertion(ConnectionBase props
      ) throws ProviderException {
    // The certificate type is read from OAuthJWTCertType as an integer.
    int type = StringUtil.toInt(props.get("OAuthJWTCertType"));

    String oauthjwtcert = props.get("oauthjwtcert");
    String certpwd = props.get("OAuthJWTCertPassword");
    // An empty subject becomes "*".
    String subject = StringUtil.defaultIfEmpty(props.get("OAuthJWTSubject"), "*");

    // With no certificate, this always throws; only the message depends on whether the scheme is
    // AzureServicePrincipalCert.
    if (StringUtil.isEmpty(oauthjwtcert)) {
      if(StringUtil.equalsIgnoreCase(props.get("authscheme"),"AzureServicePrincipalCert")){
        throw new ProviderException("300",
            "The OAuthJWTCert connection property is required to connect with the AzureServicePrincipalCert auth scheme.");
      } else {
        throw new ProviderException("300",
            "To connect with Azure AD Certificate Authentication, JWT connection properties are required.");
      }
    }

    String str = null;
    JwtBuilder jku = new JwtBuilder();
    jku.setMode(2);
    // With a password, it is passed through. Without one, an empty password is used together with
    // the "UseInternalSecurityAPI=true" option.
    if (!StringUtil.isEmpty(certpwd))
        jku.setCertificate(type, oauthjwtcert, certpwd, subject);
    else {
        jku.setCertificate(type, oauthjwtcert, "", subject, "UseInternalSecurityAPI=true");
    }

    // The built token passes through bytes, encoding and decoding before it is returned as the
    // assertion string.
    return StringUtil.decode(StringUtil.encodeBytes(StringUtil.toBytes(jku.build())));
  }
}
