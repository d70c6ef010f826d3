package RenvaLin;

/** Gives a storage client the settings of the request that apply to every component: its UserAgent. */
public class ComponentSetup {

	public static void apply(Connection2 context, S3Client client) {
		String agent = ConfigValidator.getHttpOptions(context).get("UserAgent");
		if (!StringUtil.isEmpty(agent))
			client.config("UserAgent=" + agent);
	}
}
