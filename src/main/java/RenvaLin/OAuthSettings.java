/*
 * Fills an attribute set with the OAuth properties a connection needs, taking the values from the
 * ConnectionBase stored under the connection attribute. Validation and the OptionsSigner step run
 * first. When neither a client id nor a client secret is set, the fixed callback service is used
 * and the local callback travels as state. ProjectId and optional settings are then copied, and a
 * missing ProjectId raises an error.
 */
package RenvaLin;

public class OAuthSettings {
	public static void applyOAuthProperties(Connection2 conn, AttributeReader props) throws ProviderException {
		ConnectionBase context = (ConnectionBase)conn.getAttribute("connection");

		ConfigValidator.validate(props, context);

		OptionsSigner.sign(context, props, "efmrNTpODRCyUwgzPPagNoe5CqUlLvnReEYl3303LCQ8kXQ1nteZCs6/dh+z3TE0SuWj0WWQoOVpQehPVL0MQfm1UVvxvA/R52GdNySE4u4=", "Kc7+YliAmcg3rrox4/UqfTJR0rgUdqAa6WlwAl7VVNM=", null);

		String clientId = context.get("oauthclientid");
		String clientSecret = context.get("oauthclientsecret");

		// Without own client credentials the shared redirect service is used
		if (StringUtil.isEmpty(clientId) && StringUtil.isEmpty(clientSecret)) {
			String reqUrl = props.get("CallbackUrl");

			// A CallbackUrl in props takes precedence over the connection's own.
			if (StringUtil.isEmpty(reqUrl)) {
				reqUrl = context.get("CallbackUrl");
			}

			// An empty callback, or the bare default one without a port, is replaced by the
			// default with port 33332.
			if (StringUtil.isEmpty(reqUrl) || StringUtil.equalsIgnoreCase("http://127.0.0.1/", reqUrl)) {
				reqUrl = "http://127.0.0.1:33332";
			}

			props.set("callback_url", "https://oauth.provider.example/oauth/");
			props.set("state", reqUrl);
		}

		// ProjectId is required; the access token and upload limit are copied only when they are
		// set.
		if (!StringUtil.isEmpty(context.get("ProjectId"))) {
			props.set("ProjectId", context.get("ProjectId"));

			if (!StringUtil.isEmpty(context.get("oauthaccesstoken"))) {
				props.set("oauthaccesstoken", context.get("oauthaccesstoken"));
			}

			if (!StringUtil.isEmpty(context.get("SimpleUploadLimit"))) {
				props.set("SimpleUploadLimit", context.get("SimpleUploadLimit"));
			}
		} else {
			throw ErrorMessages.error("OAuthException", "Connection property {0} is required", "ProjectId");
		}
	}

}
