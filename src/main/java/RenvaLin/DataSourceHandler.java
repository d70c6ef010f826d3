/*
 * Works out which cloud storage service a connection targets and runs its OAuth step. execute
 * takes the source from DataSource, then from URI in the stored connection settings, then from the
 * connection's URI property. It takes the type from ConnectionType and detects it from the source
 * when the type is still unknown. dispatch then makes two passes over one attribute set: the first
 * applies per-service settings, and the second uses the operation property to choose between an
 * authorization-URL request and a token request. This instance is passed along as the
 * RequestHandler, and its onRecord needs the connection stored by execute.
 */
package RenvaLin;

public class DataSourceHandler implements RequestHandler, LicenseTask {
    private Connection2 context = null;


    /**
     * Renames the token fields in the record and flushes the connection; context stays null until
     * execute has run.
     */
    @Override
    public void onRecord(AttributeReader attributes) throws ProviderException {
        OptionsSigner.renameTokenFields(attributes);
        context.flush();
    }

    @Override
    public String getName() {
        return "CLOUDOAUTH";
    }

    /**
     * ConnectionType on the connection takes precedence over the one in the stored settings, and
     * checkUri runs on the type as given, before any detection.
     */
    @Override
    public void execute(Connection2 connection) throws ProviderException {
        this.context = connection;
        ConnectionBase configProps = (ConnectionBase) this.context.getAttribute("connection");
        String source = StringUtil.defaultIfEmpty(configProps.get("DataSource"), StringUtil.defaultIfEmpty(configProps.get("URI"), connection.getProperty("URI")));
        StorageType storageType = UriSchemes.getType(StringUtil.defaultIfEmpty(connection.getProperty("ConnectionType"), configProps.get("ConnectionType")));
        UriSchemes.checkUri(storageType, source);
        // Only an unknown type is inferred from the source and settings; an explicit type is kept.
        if (storageType == StorageType.UNKNOWN) {
            storageType = UriSchemes.detectType(source, configProps);
        }
        dispatch(storageType, configProps, connection, this);
    }

    /**
     * The first chain changes attributes per service and the second reads operation, so each
     * service's settings are already in place before its URL or token request.
     */
    private static void dispatch(StorageType storageType, ConnectionBase configProps, Connection2 connection, RequestHandler handler) throws ProviderException {
        AttributeReader attributes = connection.getProperties();
        ConfigValidator.applyConfig(attributes, configProps);
        StringUtil.copyAttributes(connection.getProperties(), attributes, false);
        if (storageType == StorageType.BOX) {
            ConnectionSetup.executeCommonOp(connection, attributes);
        } else if (storageType == StorageType.GOOGLE_DRIVE) {
            ConnectionSetup.applyGoogleDriveSettings(connection, attributes);
        } else if (storageType == StorageType.GOOGLE_CLOUD_STORAGE) {
            ConnectionSetup.applyGoogleCloudStorageSettings(connection, attributes);
        } else if (storageType == StorageType.DROPBOX) {
            ConnectionSetup.executeTeamOp(connection, attributes);
        } else if (storageType == StorageType.SHARE_POINT_REST) {
            ConnectionSetup.applyGrantFromSession(attributes, connection);
        } else if (storageType == StorageType.ONE_DRIVE) {
            ConnectionSetup.applyOAuthFromSession(connection, attributes);
        } else if (storageType == StorageType.ADL) {
            ConnectionSetup.applyAzureStorageSource(connection, attributes);
        } else if (storageType == StorageType.ABFSS || storageType == StorageType.ABFS) {
            ConnectionSetup.applyDataLakeSettings(attributes, configProps);
        } else if (storageType == StorageType.AZURE_BLOB) {
            ConnectionSetup.applyOAuthGrant(attributes, configProps);
        } else if (storageType == StorageType.IBM_OBJECT_STORAGE) {
            ConnectionSetup.applyIbmObjectStorageSettings(connection, attributes, configProps);
        } else if (!StringUtil.isEmpty(configProps.get("SSOProperties"))) {

            // Reached only by types without a branch above, such as AMAZON_S3 or UNKNOWN, and only
            // when SSOProperties is non-empty.
            SsoHelper.applySsoProperties(configProps, attributes);
            IdentityProvider identityProvider = SsoHelper.getIdentityProvider(configProps);

            // S3 with SSO through any identity provider other than AZURE_AD becomes UNKNOWN. It
            // then takes the generic ScopedUrlAction or OAuthAuthenticator path below instead of
            // the Amazon S3 calls.
            if (storageType == StorageType.AMAZON_S3 && identityProvider != IdentityProvider.AZURE_AD) {
                storageType = StorageType.UNKNOWN;
            }
        }

        String operation = connection.getProperty("operation");
        // The operation name is compared ignoring case; a missing or other operation counts as a
        // token request in most branches.
        boolean authUrlRequest = StringUtil.equalsIgnoreCase(operation, "GetOAuthAuthorizationURL");
        if (storageType == StorageType.BOX) {
            if (authUrlRequest) {
                ConnectionSetup.getBoxAuthorizationUrl(connection, attributes);
            } else if (StringUtil.isEmpty(attributes.get("grant_type")) || !attributes.get("grant_type").equals("REFRESH")) {
                ConnectionSetup.getBoxAccessToken(connection, attributes);
            } else {
                attributes.set("refresh_token", attributes.get("oauthrefreshtoken"));
                ConnectionSetup.refreshBoxAccessToken(connection, attributes);
            }
        } else if (storageType != StorageType.GOOGLE_CLOUD_STORAGE && storageType != StorageType.GOOGLE_DRIVE) {
            if (storageType == StorageType.DROPBOX) {
                if (authUrlRequest) {
                    ConnectionSetup.getDropboxAuthorizationUrl(connection, attributes, handler);
                } else if (StringUtil.equalsIgnoreCase(operation, "RefreshOAuthAccessToken")) {
                    ConnectionSetup.refreshDropboxAccessToken(connection, attributes, handler);
                } else {
                    ConnectionSetup.getDropboxAccessToken(connection, attributes, handler);
                }
            } else if (storageType == StorageType.SHARE_POINT_REST) {
                if (authUrlRequest) {
                    ConnectionSetup.getSharePointAuthorizationUrl(connection, attributes, handler);
                } else {
                    ConnectionSetup.getSharePointAccessToken(connection, attributes, handler);
                }
            } else if (storageType == StorageType.ONE_DRIVE) {
                if (authUrlRequest) {
                    ConnectionSetup.getOneDriveAuthorizationUrl(connection, attributes, handler);
                } else {
                    ConnectionSetup.getOneDriveAccessToken(connection, attributes, handler);
                }
            } else if (storageType != StorageType.ADL && storageType != StorageType.ABFSS && storageType != StorageType.ABFS) {
                if (storageType == StorageType.AMAZON_S3) {
                    if (authUrlRequest) {
                        ConnectionSetup.getAmazonS3AuthorizationUrl(connection, attributes, handler);
                    } else {
                        ConnectionSetup.getAmazonS3AccessToken(connection, attributes, handler);
                    }
                } else if (storageType == StorageType.AZURE_BLOB) {
                    if (authUrlRequest) {
                        ConnectionSetup.getAzureBlobAuthorizationUrl(connection, attributes, handler);
                    } else {
                        ConnectionSetup.getAzureBlobAccessToken(connection, attributes, handler);
                    }
                } else if (storageType == StorageType.IBM_OBJECT_STORAGE) {
                    // Any other operation leaves IBM Object Storage without a request here.
                    if (StringUtil.equalsIgnoreCase(operation, "GetOAuthAccessToken")) {
                        ConnectionSetup.getIbmAccessToken(connection, attributes, handler);
                    }
                } else if (authUrlRequest) {
                    connection.execute(new ScopedUrlAction(), attributes, handler);
                } else {
                    // Maps a grant_type of exactly REFRESH onto the GrantType attribute before the
                    // generic authenticator runs; any other value leaves GrantType unchanged.
                    if (!StringUtil.isEmpty(attributes.get("grant_type")) && attributes.get("grant_type").equals("REFRESH")) {
                        attributes.set("GrantType", "REFRESH");
                    }

                    connection.execute(new OAuthAuthenticator(), attributes, handler);
                }
            } else if (authUrlRequest) {
                ConnectionSetup.getAzureDataLakeAuthorizationUrl(connection, attributes, handler);
            } else {
                ConnectionSetup.getAzureDataLakeAccessToken(connection, attributes, handler);
            }
        } else {
            // Signing preparation runs before the defaults are filled in, and the defaults never
            // replace values that are already present.
            prepareRequest(attributes);
            applyDefaults(attributes);
            if (authUrlRequest) {
                ConnectionSetup.getGoogleAuthorizationUrl(connection, attributes, handler);
            } else {
                ConnectionSetup.getGoogleAccessToken(connection, attributes, handler);
            }
        }

    }

    /**
     * Sets authmode to WEB, scope to a default scope list and access_type to OFFLINE, each only
     * when that attribute is empty.
     */
    private static void applyDefaults(AttributeReader attributes) throws ProviderException {
        if (StringUtil.isEmpty(attributes.get("authmode"))) {
            attributes.set("authmode", "WEB");
        }

        if (StringUtil.isEmpty(attributes.get("scope"))) {
            attributes.set("scope", "https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/devstorage.full_control");
        }

        if (StringUtil.isEmpty(attributes.get("access_type"))) {
            attributes.set("access_type", "OFFLINE");
        }

    }

    private static void prepareRequest(AttributeReader attributes) throws ProviderException {
        OptionsSigner.prepare(attributes);
    }
}
