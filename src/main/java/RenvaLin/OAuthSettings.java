package RenvaLin;

public class OAuthSettings {
	public static void applyOAuthProperties(Connection2 conn, AttributeReader props) throws ProviderException {
		FunctionContext context = (FunctionContext)conn.getFunction("connection");

		ConfigValidator.validate(props, context);

		OptionsSigner.sign(context, props, "efmrNTpODRCyUwgzPPagNoe5CqUlLvnReEYl3303LCQ8kXQ1nteZCs6/dh+z3TE0SuWj0WWQoOVpQehPVL0MQfm1UVvxvA/R52GdNySE4u4=", "Kc7+YliAmcg3rrox4/UqfTJR0rgUdqAa6WlwAl7VVNM=", null);

		String clientId = context.getSetting("oauthclientid");
		String clientSecret = context.getSetting("oauthclientsecret");

		// Without own client credentials the shared redirect service is used
		if (StringUtil.isEmpty(clientId) && StringUtil.isEmpty(clientSecret)) {
			String reqUrl = props.getProperty("CallbackUrl");

			if (StringUtil.isEmpty(reqUrl)) {
				reqUrl = context.getSetting("CallbackUrl");
			}

			if (StringUtil.isEmpty(reqUrl) || StringUtil.equalsIgnoreCase("http://127.0.0.1/", reqUrl)) {
				reqUrl = "http://127.0.0.1:33332";
			}

			props.setProperty("callback_url", "https://oauth.provider.example/oauth/");
			props.setProperty("state", reqUrl);
		}

		if (!StringUtil.isEmpty(context.getSetting("ProjectId"))) {
			props.setProperty("ProjectId", context.getSetting("ProjectId"));

			if (!StringUtil.isEmpty(context.getSetting("oauthaccesstoken"))) {
				props.setProperty("oauthaccesstoken", context.getSetting("oauthaccesstoken"));
			}

			if (!StringUtil.isEmpty(context.getSetting("SimpleUploadLimit"))) {
				props.setProperty("SimpleUploadLimit", context.getSetting("SimpleUploadLimit"));
			}
		} else {
			throw ErrorMessages.error("OAuthException", "Connection property {0} is required", "ProjectId");
		}
	}

}
