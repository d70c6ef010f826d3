/*
 * Builds an OAuth authorization URL for a connection. execute validates the connection properties,
 * creates a TokenRequest, and enables PKCE with SHA256 when AuthScheme equals OAuthPKCE, ignoring
 * case. It writes "url" and, for PKCE, "pkceverifier" back to the connection before flushing.
 */
package RenvaLin;

public class OAuthAuthorizationUrl implements LicenseTask {
   @Override
   public String getName() {
      return null;
   }

   @Override
   public void execute(Connection2 connection) throws ProviderException {
      // Validation runs before the request is created, so a missing client_id or scope ends the
      // call with error 300.
      checkRequiredParams(connection.getProperties());
      TokenRequest request = TokenRequest.create(connection);
      boolean usePkce = StringUtil.equalsIgnoreCase(connection.getProperty("AuthScheme"), "OAuthPKCE");
      if (usePkce) {
         request.setUsePkce(true);
         request.setPkceMethod("SHA256");
      }

      connection.setValue("url", request.getAuthorizationUrl());
      if (usePkce) {
         // The verifier is taken from the same request that produced the URL.
         connection.setValue("pkceverifier", request.getPkceVerifier());
      }

      connection.flush();
   }

   /**
    * client_id and scope have no default and are therefore required; the other three may be empty,
    * but a value that is present must be one of its listed choices.
    */
   private static void checkRequiredParams(AttributeReader attributes) throws ProviderException {
      (new ParamCheck("client_id")).validate(attributes);
      (new ParamCheck("scope")).validate(attributes);
      (new ParamCheck("response_type", "code", "CODE,TOKEN")).validate(attributes);
      (new ParamCheck("access_type", "online", "ONLINE,OFFLINE")).validate(attributes);
      (new ParamCheck("prompt", "SELECT_ACCOUNT", "NONE,CONSENT,SELECT_ACCOUNT")).validate(attributes);
   }

   /**
    * Checks a single attribute: a non-empty allowedValue makes an empty value acceptable, and
    * allowedValues is a comma-separated list of accepted values.
    */
   static class ParamCheck {
      private String name;
      private String allowedValue;
      private String allowedValues;

      public ParamCheck(String name) {
         this.name = name;
      }

      public ParamCheck(String name, String allowedValue, String allowedValues) {
         this.name = name;
         this.allowedValue = allowedValue;
         this.allowedValues = allowedValues;
      }

      public void validate(AttributeReader attributes) throws ProviderException {
         String value = attributes.get(this.name);
         if (StringUtil.isEmpty(value)) {
            // only attributes without a default are required
            if (StringUtil.isEmpty(this.allowedValue)) {
               throw new ProviderException("300", StringUtil.format("The attribute {0} is required by GetOAuthAuthorizationURL.", this.name));
            }
         } else if (!StringUtil.isEmpty(this.allowedValues)) {
            boolean matched = false;
            // Matching ignores case, so prompt=consent passes against CONSENT; a value outside the
            // list fails with error 300 and names the eligible values.
            String[] choices = StringUtil.split(this.allowedValues, true, ",");

            for(int i = 0; i < choices.length; ++i) {
               if (StringUtil.equalsIgnoreCase(value, choices[i])) {
                  matched = true;
                  break;
               }
            }

            if (!matched) {
               throw new ProviderException("300", StringUtil.format("The operation GetOAuthAuthorizationURL expects one of the following as a " + "value for the attribute '{0}'. The eligible values are: {1}", new String[]{this.name, this.allowedValues}));
            }
         }

      }
   }
}
