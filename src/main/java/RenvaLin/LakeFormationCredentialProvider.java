/*
 * Gets temporary AWS credentials from Lake Formation. It posts a JSON body holding the role ARN,
 * principal ARN and SAML assertion from the request options to the AssumeDecoratedRoleWithSAML
 * action for the configured region. process stores the access key, secret key, session token and
 * expiration from the reply. The getters return those fields, which stay null until process has
 * assigned them.
 */
package RenvaLin;

public class LakeFormationCredentialProvider implements AwsCredentialProvider {
    private String accessKeyId = null;
    private String secretAccessKey = null;
    private String sessionToken = null;
    private String expiration = null;

    @Override
    public void process(ConnectionBase props, AttributeReader requestOptions) throws ProviderException {
        String assertion = requestOptions.get("SamlAssertion");
        String role = requestOptions.get("RoleARN");
        String principal = requestOptions.get("PrincipalARN");
        AttributeReader headers = ConfigCopier.create();

        StringUtil.addDefaults(headers, PropertyNames.REQUEST_HEADERS, new String[0]);
        HttpRequestConfig request = new HttpRequestConfig(requestOptions, props.getLogWriter());
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setHeaders(headers);

        JsonBuilder json = new JsonBuilder();
        json.setJsonMode(true);
        json.put("/json/RoleArn", role, FieldType.STRING);
        json.put("/json/PrincipalArn", principal, FieldType.STRING);
        json.put("/json/SAMLAssertion", assertion, FieldType.STRING);

        HttpTransfer provider = new HttpTransfer(request);

        try {
            provider.setBody(json.toString());
            request.setHeader("x-amz-date", CalendarDate.now().format("yyyyMMdd'T'HHmmssZ"));
            String region = requestOptions.get("Region");
            // A region name that find does not recognize is normalized before its domain is looked
            // up.
            if (StringUtil.isEmpty(RegionNames.find(region))) {
                region = RegionNames.normalize(region);
            }

            request.setUrl("https://lakeformation." + RegionNames.getDomain(region) + "/AssumeDecoratedRoleWithSAML");


            HttpCaller client = new HttpCaller();
            String response = client.execute(provider, "POST");
            JsonReader result = new JsonReader();
            result.setJsonMode(true);
            result.setInput(response);
            result.parse();
            // Fields are assigned one by one, so a missing later field leaves the earlier ones set
            // from this call.
            accessKeyId = getJsonValue(result, "/json/AccessKeyId", "Unable to retrieve the AccessKeyID from AWS Lake Formation.");
            secretAccessKey = getJsonValue(result, "/json/SecretAccessKey", "Unable to retrieve the SecretAccessKey from AWS Lake Formation.");
            sessionToken = getJsonValue(result, "/json/SessionToken", "Unable to retrieve the SessionToken from AWS Lake Formation.");
            // Expiration is parsed as a number and truncated toward zero before fromEpoch converts
            // it; e.g. 1000.9 becomes 1000.
            double expirationUnixTime = Double.parseDouble(getJsonValue(result, "/json/Expiration", "Unable to retrieve the Expiration time from AWS Lake Formation."));
            expiration = CalendarDate.fromEpoch((long) expirationUnixTime, true).toString();
        } finally {
            provider.close();
        }
    }

    /**
     * Selects the path in the parsed reply and returns its unescaped text. A missing path throws
     * ProviderException with code 500 and the given message.
     */
    private String getJsonValue(JsonReader response, String location, String errorMsg) throws ProviderException {
        if (response.has(location)) {
            response.select(location);
            return StringUtil.unescape(response.getText(), true);
        } else {
            throw new ProviderException("500", errorMsg);
        }
    }

    @Override
    public String getAccessKeyId() {
        return this.accessKeyId;
    }

    @Override
    public String getSecretAccessKey() {
        return this.secretAccessKey;
    }

    @Override
    public String getSessionToken() {
        return this.sessionToken;
    }

    @Override
    public String getExpiration() {
        return this.expiration;
    }
}
