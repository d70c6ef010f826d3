package RenvaLin;

public class ConnectionSetup {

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

	public static void applyS3Settings(AttributeReader props, ConnectionBase config) throws ProviderException {
	    if (StringUtil.isEmpty(props.get("AmazonS3Region")) && !StringUtil.isEmpty(config.get("AmazonS3Region"))) {
	        props.set("Region", config.get("AmazonS3Region"));
	    }
	    RegionResolver.resolve(props, (PropertySource) config);
	    if (!StringUtil.isEmpty(props.get("AWSResolvedRegion"))) {
	        props.set("Region", props.get("AWSResolvedRegion"));
	    } else if (!StringUtil.isEmpty(props.get("Region"))) {
	        props.set("Region", RegionNames.normalize(props.get("Region")));
	    }
	}

	public static void applyRegionSettings(Connection2 connection, AttributeReader props, ConnectionBase config, StorageType storageType) throws ProviderException {
	    RegionResolver.resolve(props, (PropertySource) config);
	    String config2 = null;
	    if (storageType == StorageType.ORACLE_CLOUD_STORAGE) {
	        config2 = "us-ashburn-1";
	        if (StringUtil.isEmpty(props.get("OracleNamespace")) && !StringUtil.isEmpty(config.get("OracleNamespace"))) {
	            props.set("OracleNamespace", config.get("OracleNamespace"));
	        }
	    } else if (storageType == StorageType.WASABI) {
	        config2 = "us-east-1";
	    }
	    if (config2 != null) {
	        props.set("Region", StringUtil.defaultIfEmpty(config.get("Region"), config2));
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

	public static void executeCommonConnectorOp(Connection2 connection, AttributeReader props) throws ProviderException {
	    connection.runStep(new CommonConnector(), props);
	}

	public static void executeOAuthAuthorizerOp(Connection2 connection, AttributeReader props) throws ProviderException {
	    connection.execute(new OAuthAuthorizer(), props);
	}

	public static void executeCommonRefresherOp(Connection2 connection, AttributeReader props) throws ProviderException {
	    connection.runStep(new CommonRefresher(), props);
	}

	public static void applyRequestOptions(AttributeReader props, ConnectionBase config) throws ProviderException {
	    RequestOptions.populateOptions(config, props);
	}

	public static void executeRequestOptionsOp(Connection2 connection, AttributeReader props) throws ProviderException {
	    RequestOptions.populateFromConnection(connection, props);
	}

	public static void executeOptionsAuthPromptOp(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.runHandler(new OptionsAuthPrompt(), props, handler);
	}

	public static void executeOptionsTokenHandlerOp(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.runHandler(new OptionsTokenHandler(), props, handler);
	}

	public static void applyTeamSettings(AttributeReader props, ConnectionBase config) throws ProviderException {
	    new DropboxSettings().apply(null, config, props);
	    props.set("IncludeTeamResources", StringUtil.defaultIfEmpty(config.get("IncludeDropboxTeamResources"), "false"));
	}

	public static void executeTeamOp(Connection2 connection, AttributeReader props) throws ProviderException {
	    new DropboxSettings().apply(connection, (ConnectionBase)connection.getAttribute("connection"), props);
	}

	public static void executeDropboxAuthPromptOp(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.runHandler(new DropboxAuthPrompt(), props, handler);
	}

	public static void executeDropboxTokenHandlerOp(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.runHandler(new DropboxTokenHandler(), props, handler);
	}

	public static void executeDropboxRefreshHandlerOp(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.runHandler(new DropboxRefreshHandler(), props, handler);
	}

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

	public static void applyAzureStorageSource(Connection2 connection, AttributeReader props) throws ProviderException {
	    props.set("StorageSourceMode", "true");
	    ConnectionSetup.applyAzureAccount(props, (ConnectionBase)connection.getAttribute("connection"));
	    new AzureOAuthSettings().apply(null, (ConnectionBase)connection.getAttribute("connection"), props);
	    props.set("OAuthVersion", "2.0");
	    props.set("GrantType", StringUtil.defaultIfEmpty(props.get("grant_type"), props.get("oauthgranttype")));
	}

	public static void executeAzureAuthPromptOp(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.runHandler(new AzureAuthPrompt(), props, handler);
	}

	public static void executeAzureTokenHandlerOp(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.runHandler(new AzureTokenHandler(), props, handler);
	}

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

	public static void applyGrantFromSession(AttributeReader props, Connection2 connection) throws ProviderException {
	    AttributeReader base = new AzureAuthHelper().buildParams(connection);
	    base.set("oauthversion", "2.0");
	    base.set("granttype", base.get("grant_type"));
	    StringUtil.copyProperties(base, props, false);
	}

	public static void executeSharePointAuthorizerOp(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.runStep(new SharePointProvider(null, null).new Authorizer(), props);
	}

	public static void executeSharePointConnectorOp(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.runStep(new SharePointProvider(null, null).new Connector(), props);
	}

	public static void applyOAuthFromSession(Connection2 connection, AttributeReader props) throws ProviderException {
	    AttributeReader base = new AzureAuthHelper().buildParams(connection);
	    base.set("oauthversion", "2.0");
	    base.set("granttype", base.get("grant_type"));
	    StringUtil.copyProperties(base, props, false);
	}

	public static void executeAuthUrlPromptOp(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.execute(new AuthUrlPrompt(), props, handler);
	}

	public static void executeAuthTokenHandlerOp(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.runHandler(new AuthTokenHandler(), props, handler);
	}

	public static void executeOAuthSettingsOp(Connection2 connection, AttributeReader props) throws ProviderException {
	    OAuthSettings.applyOAuthProperties(connection, props);
	}

	public static void executeOAuth2HandlerOp(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    props.set("OAuthVersion", "2.0");
	    connection.runHandler(new OAuth2Handler(), props, handler);
	}

	public static void executeOAuth2GrantHandlerOp(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    props.set("OAuthVersion", "2.0");
	    props.set("GrantType", StringUtil.defaultIfEmpty(props.get("GrantType"), props.get("grant_type")));
	    connection.runHandler(new OAuth2GrantHandler(true), props, handler);
	}

	public static void applyOAuthGrant(AttributeReader props, ConnectionBase config) throws ProviderException {
	    ConnectionSetup.applyAzureAccount(props, config);
	    props.set("OAuthVersion", "2.0");
	    props.set("GrantType", StringUtil.defaultIfEmpty(props.get("grant_type"), props.get("oauthgranttype")));
	}

	public static void executeGrantAuthPromptOp(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.runHandler(new GrantAuthPrompt(), props, handler);
	}

	public static void executeGrantTokenHandlerOp(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.runHandler(new GrantTokenHandler(), props, handler);
	}

	public static void applyServiceSettings(Connection2 connection, AttributeReader props, ConnectionBase config) throws ProviderException {
	    new ServiceSettings().apply(connection, config, props);
	}

	public static void executeServiceHandlerOp(Connection2 connection, AttributeReader props, RequestHandler handler) throws ProviderException {
	    connection.runHandler(new ServiceHandler(), props, handler);
	}
}
