/*
 * Static helpers that fill a per-request attribute set (props) for cloud storage and OAuth
 * providers from a connection's configuration, then run token and authorization handlers. The
 * apply methods mostly copy a config value into props only when props lacks it, so values already
 * in props win, and they fall back to fixed defaults; a few overwrite unconditionally. The get and
 * refresh methods pass props to Connection2.execute with a handler object, and those taking a
 * RequestHandler let the results reach it. Several methods read the config from the Connection2
 * attribute "connection", so that attribute must be set before they run.
 */
package RenvaLin;

public class ConnectionSetup {

	/**
	 * Fills OAuth keys in props from config. An OAuthVersion in props always becomes version;
	 * otherwise the config's OAuthVersion is used only when version is empty or "disabled" (any
	 * case) and the config's value is not itself disabled. Example: props version "Disabled" with
	 * config OAuthVersion "1.0" gives version "1.0". The token, secret, client and browser keys
	 * below keep any value already in props.
	 */
	public static void applyOAuthSettings(AttributeReader props, ConnectionBase config) throws ProviderException {
	    if (!StringUtil.isEmpty(props.get("OAuthVersion"))) {
	        props.set("version", props.get("OAuthVersion"));
	    } else if ((StringUtil.isEmpty(props.get("version")) || props.get("version").toLowerCase().equals("disabled")) && !StringUtil.isEmpty(config.get("OAuthVersion")) && !config.get("OAuthVersion").toLowerCase().equals("disabled")) {
	        props.set("version", config.get("OAuthVersion"));
	    }
	    if (StringUtil.isEmpty(props.get("token")) && !StringUtil.isEmpty(config.get("OAuthAccessToken"))) {
	        props.set("token", config.get("OAuthAccessToken"));
	    }
	    if (StringUtil.isEmpty(props.get("token_secret")) && !StringUtil.isEmpty(config.get("OAuthAccessTokenSecret"))) {
	        props.set("token_secret", config.get("OAuthAccessTokenSecret"));
	    }
	    if (StringUtil.isEmpty(props.get("client_id")) && !StringUtil.isEmpty(config.get("OAuthClientId"))) {
	        props.set("client_id", config.get("OAuthClientId"));
	    }
	    if (StringUtil.isEmpty(props.get("client_secret")) && !StringUtil.isEmpty(config.get("OAuthClientSecret"))) {
	        props.set("client_secret", config.get("OAuthClientSecret"));
	    }
	    if (StringUtil.isEmpty(props.get("launch_browser_cmd")) && !StringUtil.isEmpty(config.get("OAuthLaunchBrowserCmd"))) {
	        props.set("launch_browser_cmd", config.get("OAuthLaunchBrowserCmd"));
	    }
	}

	/**
	 * Sets up the S3 Region, then assumes a role if configured. The config's AmazonS3Region goes
	 * into Region only when props has no AmazonS3Region. After RegionResolver runs, a non-empty
	 * AWSResolvedRegion overrides Region; otherwise an existing Region is passed through
	 * RegionNames.normalize.
	 */
	public static void applyS3Settings(AttributeReader props, ConnectionBase config) throws ProviderException {
	    if (StringUtil.isEmpty(props.get("AmazonS3Region")) && !StringUtil.isEmpty(config.get("AmazonS3Region"))) {
	        props.set("Region", config.get("AmazonS3Region"));
	    }
	    RegionResolver.resolve(props, config);
	    if (!StringUtil.isEmpty(props.get("AWSResolvedRegion"))) {
	        props.set("Region", props.get("AWSResolvedRegion"));
	    } else if (!StringUtil.isEmpty(props.get("Region"))) {
	        props.set("Region", RegionNames.normalize(props.get("Region")));
	    }
	    // Runs last so the role is assumed in the final Region; applyAssumedRole falls back to
	    // us-east-1 only when Region is still empty.
	    applyAssumedRole(props, config);
	}

	/**
	 * AuthScheme AwsIAMRoles (or an AWSRoleARN with the account's keys): the role is assumed with AWS
	 * STS (AssumeRoleAuth, signed with AccessKey/SecretKey) and the temporary credentials it gives
	 * sign the storage's requests: AccessKey, SecretKey and SessionToken of the request.
	 */
	public static void applyAssumedRole(AttributeReader props, ConnectionBase config) throws ProviderException {
	    String roleArn = StringUtil.defaultIfEmpty(props.get("AWSRoleARN"), config.get("AWSRoleARN"));
	    String scheme = StringUtil.defaultIfEmpty(props.get("AuthScheme"), config.get("AuthScheme"));
	    // Skips when there is no role ARN, when AuthScheme names anything other than AwsIAMRoles
	    // (compared ignoring case, with empty counting as a match), or when props already holds a
	    // SessionToken, so a second call after success does not assume the role again.
	    if (StringUtil.isEmpty(roleArn) || !(StringUtil.isEmpty(scheme) || StringUtil.equalsIgnoreCase(scheme, "AwsIAMRoles"))
	            || !StringUtil.isEmpty(props.get("SessionToken"))) {
	        return;
	    }
	    AttributeReader input = new AttributeReader();
	    // The STS request starts from a copy of every attribute in props, then the role and
	    // signing settings below override it.
	    StringUtil.copyAttributes(props, input, true);
	    input.set("RoleArn", roleArn);
	    // Key precedence: props AccessKey, then config AWSAccessKey, then config AccessKey;
	    // SecretKey follows the same order.
	    input.set("AccessKey", StringUtil.defaultIfEmpty(props.get("AccessKey"), StringUtil.defaultIfEmpty(config.get("AWSAccessKey"), config.get("AccessKey"))));
	    input.set("SecretKey", StringUtil.defaultIfEmpty(props.get("SecretKey"), StringUtil.defaultIfEmpty(config.get("AWSSecretKey"), config.get("SecretKey"))));
	    input.set("Region", StringUtil.defaultIfEmpty(props.get("Region"), "us-east-1"));
	    input.set("AwsExternalId", config.get("AWSExternalId"));
	    input.set("Duration", config.get("TemporaryTokenDuration"));
	    input.set("MfaSerial", config.get("MFASerialNumber"));
	    input.set("MfaToken", config.get("MFAToken"));
	    input.set("UserAgent", config.get("UserAgent"));
	    // The config is attached under "connection", the same attribute the other methods of this
	    // class read the config from.
	    Connection2 context = new Connection2(input);
	    context.setAttribute("connection", config);
	    // A one-element array lets the lambda store a result, since a lambda can only capture
	    // effectively final locals; each record the callback receives replaces the previous one.
	    final AttributeReader[] credentials = new AttributeReader[1];
	    context.execute(new AssumeRoleAuth(), input, record -> credentials[0] = new AttributeReader(record, false));
	    // No record, or an empty AccessKeyId, fails the call with the role ARN in the message and
	    // leaves props unchanged.
	    if (credentials[0] == null || StringUtil.isEmpty(credentials[0].get("AccessKeyId"))) {
	        throw new ProviderException("AssumeRole", "AWS STS gave no credentials for the role " + roleArn + ".");
	    }
	    // The temporary credentials replace the account's keys in props; a non-empty SessionToken
	    // written here is what makes the guard above return on later calls.
	    props.set("AccessKey", credentials[0].get("AccessKeyId"));
	    props.set("SecretKey", credentials[0].get("SecretAccessKey"));
	    props.set("SessionToken", credentials[0].get("SessionToken"));
	}

	/**
	 * Resolves the region, then sets Region by storage type. For Oracle Cloud Storage and Wasabi,
	 * Region is always overwritten with the config's Region or a fixed default (us-ashburn-1,
	 * us-east-1), and Oracle also takes OracleNamespace from config when props lacks it. For other
	 * types, the config's Region overwrites props only when it is non-empty. UseVirtualHosting
	 * defaults to the config value or "true" when props has none.
	 */
	public static void applyRegionSettings(Connection2 connection, AttributeReader props, ConnectionBase config, StorageType storageType) throws ProviderException {
	    RegionResolver.resolve(props, config);
	    String defaultRegion = null;
	    if (storageType == StorageType.ORACLE_CLOUD_STORAGE) {
	        defaultRegion = "us-ashburn-1";
	        if (StringUtil.isEmpty(props.get("OracleNamespace")) && !StringUtil.isEmpty(config.get("OracleNamespace"))) {
	            props.set("OracleNamespace", config.get("OracleNamespace"));
	        }
	    } else if (storageType == StorageType.WASABI) {
	        defaultRegion = "us-east-1";
	    }
	    if (defaultRegion != null) {
	        props.set("Region", StringUtil.defaultIfEmpty(config.get("Region"), defaultRegion));
	    } else if (!StringUtil.isEmpty(config.get("Region"))) {
	        props.set("Region", config.get("Region"));
	    }
	    if (StringUtil.isEmpty(props.get("UseVirtualHosting"))) {
	        props.set("UseVirtualHosting", StringUtil.defaultIfEmpty(config.get("UseVirtualHosting"), "true"));
	    }
	}

	public static void applyCommonSettings(AttributeReader props, ConnectionBase config) throws ProviderException {
	    CommonSettings.applyConfig(config, props);
	}

	public static void executeCommonOp(Connection2 connection, AttributeReader props) throws ProviderException {
	    CommonSettings.applyConnection(connection, props);
	}

	public static void getBoxAuthorizationUrl(Connection2 connection, AttributeReader props) throws ProviderException {
	    connection.execute(new CommonConnector());
	}

	public static void getBoxAccessToken(Connection2 connection, AttributeReader props) throws ProviderException {
	    connection.execute(new OAuthAuthorizer());
	}

	public static void refreshBoxAccessToken(Connection2 connection, AttributeReader props) throws ProviderException {
	    connection.execute(new CommonRefresher());
	}

	public static void applyGoogleDriveSettings(AttributeReader props, ConnectionBase config) throws ProviderException {
	    RequestOptions.populateOptions(config, props);
	}

	public static void applyGoogleDriveSettings(Connection2 connection, AttributeReader props) throws ProviderException {
	    RequestOptions.populateFromConnection(connection, props);
	}

	/**
	 * Fills Google authorization defaults before the URL handler runs. access_type and prompt are
	 * copied to the param:-prefixed keys, lowercased, defaulting to online and select_account; for
	 * example, access_type "OFFLINE" gives param:access_type "offline".
	 */
	public static void getGoogleAuthorizationUrl(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    props.set("OAuthAuthorizationURL", StringUtil.defaultIfEmpty(props.get("OAuthAuthorizationURL"), "https://accounts.google.com/o/oauth2/auth"));
	    props.set("param:access_type", StringUtil.defaultIfEmpty(props.get("access_type"), "online").toLowerCase());
	    props.set("param:prompt", StringUtil.defaultIfEmpty(props.get("prompt"), "select_account").toLowerCase());
	    connection.execute(new OAuthAuthorizationUrl(), props, handler);
	}

	/** Google's token: the code, refresh token or service-account JWT of the input (GoogleOAuthTokenProcedure), pushed to the handler. */
	public static void getGoogleAccessToken(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    // The config comes from the connection's "connection" attribute; a value that is not a
	    // ConnectionBase fails the cast.
	    CommonSettings.applyConfig((ConnectionBase) connection.getAttribute("connection"), props);
	    if (StringUtil.isEmpty(props.get("redirect_uri"))) {
	        props.set("redirect_uri", props.get("callback_url"));
	    }
	    // A scope is begun before the JSON key step, and its output is read afterwards and sent to
	    // the handler as one record.
	    connection.beginScope();
	    try {
	        GoogleJwtSettings.applyGoogleJsonKey(connection, new GoogleOAuthTokenProcedure());
	    } catch (ProviderException e) {
	        throw e;
	    } catch (ConfigException e) {
	        throw new ProviderException(e.getName(), e.getMessage(), e);
	    }
	    handler.onRecord(connection.getOutput());
	}

	/**
	 * DropboxSettings runs without a connection here, fed only by config; IncludeTeamResources
	 * takes the config's IncludeDropboxTeamResources or "false".
	 */
	public static void applyTeamSettings(AttributeReader props, ConnectionBase config) throws ProviderException {
	    new DropboxSettings().apply(null, config, props);
	    props.set("IncludeTeamResources", StringUtil.defaultIfEmpty(config.get("IncludeDropboxTeamResources"), "false"));
	}

	/**
	 * Same settings step as applyTeamSettings, but with the live connection and the config taken
	 * from its "connection" attribute.
	 */
	public static void executeTeamOp(Connection2 connection, AttributeReader props) throws ProviderException {
	    new DropboxSettings().apply(connection, (ConnectionBase)connection.getAttribute("connection"), props);
	}

	public static void getDropboxAuthorizationUrl(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.execute(new DropboxAuthPrompt(), props, handler);
	}

	public static void getDropboxAccessToken(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.execute(new DropboxTokenHandler(), props, handler);
	}

	public static void refreshDropboxAccessToken(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.execute(new DropboxRefreshHandler(), props, handler);
	}

	/**
	 * Fills Azure credentials. account keeps its props value, else takes the first non-empty of
	 * config AzureStorageAccount, AzureAccount and Account. accesskey and
	 * AzureSharedAccessSignature are copied only when props lacks them, trying the Azure-prefixed
	 * config key first. AzureEnvironment is always overwritten, with "GLOBAL" as the default.
	 */
	private static void applyAzureAccount(AttributeReader props, ConnectionBase config) throws ProviderException {
	    props.set("account", StringUtil.defaultIfEmpty(props.get("account"), StringUtil.defaultIfEmpty(config.get("AzureStorageAccount"), StringUtil.defaultIfEmpty(config.get("AzureAccount"), config.get("Account")))));
	    if (StringUtil.isEmpty(props.get("accesskey"))) {
	        if (!StringUtil.isEmpty(config.get("AzureAccessKey"))) {
	            props.set("accesskey", config.get("AzureAccessKey"));
	        } else if (!StringUtil.isEmpty(config.get("accesskey"))) {
	            props.set("accesskey", config.get("accesskey"));
	        }
	    }
	    if (StringUtil.isEmpty(props.get("AzureSharedAccessSignature"))) {
	        if (!StringUtil.isEmpty(config.get("AzureSharedAccessSignature"))) {
	            props.set("AzureSharedAccessSignature", config.get("AzureSharedAccessSignature"));
	        } else if (!StringUtil.isEmpty(config.get("SharedAccessSignature"))) {
	            props.set("AzureSharedAccessSignature", config.get("SharedAccessSignature"));
	        }
	    }
	    props.set("AzureEnvironment", StringUtil.defaultIfEmpty(config.get("AzureEnvironment"), "GLOBAL"));
	}

	/**
	 * Marks the request as a storage source, fills account and Azure OAuth settings from the
	 * connection's config, then forces OAuth 2.0. GrantType is read only after AzureOAuthSettings
	 * has run, so it sees whatever grant_type props holds at that point, else oauthgranttype.
	 */
	public static void applyAzureStorageSource(Connection2 connection, AttributeReader props) throws ProviderException {
	    props.set("StorageSourceMode", "true");
	    ConnectionSetup.applyAzureAccount(props, (ConnectionBase)connection.getAttribute("connection"));
	    new AzureOAuthSettings().apply(null, (ConnectionBase)connection.getAttribute("connection"), props);
	    props.set("OAuthVersion", "2.0");
	    props.set("GrantType", StringUtil.defaultIfEmpty(props.get("grant_type"), props.get("oauthgranttype")));
	}

	public static void getAzureDataLakeAuthorizationUrl(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.execute(new AzureAuthPrompt(), props, handler);
	}

	public static void getAzureDataLakeAccessToken(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.execute(new AzureTokenHandler(), props, handler);
	}

	/**
	 * Adds DataLake generation and filesystem to the account settings, each copied only when props
	 * lacks it, trying the AzureDataLakeStoreGeneration and AzureFileSystem config keys before the
	 * plain ones.
	 */
	public static void applyDataLakeSettings(AttributeReader props, ConnectionBase config) throws ProviderException {
	    ConnectionSetup.applyAzureAccount(props, config);
	    if (StringUtil.isEmpty(props.get("generation"))) {
	        if (!StringUtil.isEmpty(config.get("AzureDataLakeStoreGeneration"))) {
	            props.set("generation", config.get("AzureDataLakeStoreGeneration"));
	        } else if (!StringUtil.isEmpty(config.get("generation"))) {
	            props.set("generation", config.get("generation"));
	        }
	    }
	    if (StringUtil.isEmpty(props.get("filesystem"))) {
	        if (!StringUtil.isEmpty(config.get("AzureFileSystem"))) {
	            props.set("filesystem", config.get("AzureFileSystem"));
	        } else if (!StringUtil.isEmpty(config.get("filesystem"))) {
	            props.set("filesystem", config.get("filesystem"));
	        }
	    }
	    props.set("OAuthVersion", "2.0");
	    props.set("GrantType", StringUtil.defaultIfEmpty(props.get("grant_type"), props.get("oauthgranttype")));
	}

	/**
	 * Builds OAuth parameters from the connection, sets oauthversion and sets granttype from its
	 * grant_type, then copies them into props; applyOAuthFromSession below takes the same steps.
	 */
	public static void applyGrantFromSession(AttributeReader props, Connection2 connection) throws ProviderException {
	    AttributeReader base = new AzureAuthHelper().buildParams(connection);
	    base.set("oauthversion", "2.0");
	    base.set("granttype", base.get("grant_type"));
	    StringUtil.copyAttributes(base, props, false);
	}

	public static void getSharePointAuthorizationUrl(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    // Each call builds a SharePointProvider with null arguments only to create its inner
	    // handler.
	    connection.execute(new SharePointProvider(null, null).new LoginHandler(), props, handler);
	}

	public static void getSharePointAccessToken(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.execute(new SharePointProvider(null, null).new TokenHandler(), props, handler);
	}

	public static void applyOAuthFromSession(Connection2 connection, AttributeReader props) throws ProviderException {
	    AttributeReader base = new AzureAuthHelper().buildParams(connection);
	    base.set("oauthversion", "2.0");
	    base.set("granttype", base.get("grant_type"));
	    StringUtil.copyAttributes(base, props, false);
	}

	public static void getOneDriveAuthorizationUrl(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.execute(new AuthUrlPrompt(), props, handler);
	}

	public static void getOneDriveAccessToken(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.execute(new AuthTokenHandler(), props, handler);
	}

	public static void applyGoogleCloudStorageSettings(Connection2 connection, AttributeReader props) throws ProviderException {
	    OAuthSettings.applyOAuthProperties(connection, props);
	}

	public static void getAmazonS3AuthorizationUrl(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    props.set("OAuthVersion", "2.0");
	    connection.execute(new OAuth2Handler(), props, handler);
	}

	public static void getAmazonS3AccessToken(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    props.set("OAuthVersion", "2.0");
	    // Unlike the Azure methods, an existing GrantType in props wins over grant_type here.
	    props.set("GrantType", StringUtil.defaultIfEmpty(props.get("GrantType"), props.get("grant_type")));
	    connection.execute(new OAuth2GrantHandler(true), props, handler);
	}

	/**
	 * Account settings plus OAuth 2.0, as in applyDataLakeSettings but without generation or
	 * filesystem.
	 */
	public static void applyOAuthGrant(AttributeReader props, ConnectionBase config) throws ProviderException {
	    ConnectionSetup.applyAzureAccount(props, config);
	    props.set("OAuthVersion", "2.0");
	    props.set("GrantType", StringUtil.defaultIfEmpty(props.get("grant_type"), props.get("oauthgranttype")));
	}

	public static void getAzureBlobAuthorizationUrl(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.execute(new GrantAuthPrompt(), props, handler);
	}

	public static void getAzureBlobAccessToken(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.execute(new GrantTokenHandler(), props, handler);
	}

	public static void applyIbmObjectStorageSettings(Connection2 connection, AttributeReader props, ConnectionBase config) throws ProviderException {
	    new ServiceSettings().apply(connection, config, props);
	}

	public static void getIbmAccessToken(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.execute(new ServiceHandler(), props, handler);
	}
}
