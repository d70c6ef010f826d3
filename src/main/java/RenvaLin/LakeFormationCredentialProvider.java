package RenvaLin;

public class LakeFormationCredentialProvider implements ItemProcessor {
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
        RestRequest request = new RestRequest(requestOptions, props.getSettings());
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setHeaders(headers);

        JsonBuilder json = new JsonBuilder();
        json.setJsonMode(true);
        json.put("/json/RoleArn", role, ValueKind.STRING);
        json.put("/json/PrincipalArn", principal, ValueKind.STRING);
        json.put("/json/SAMLAssertion", assertion, ValueKind.STRING);

        RestCall provider = new RestCall(request);

        try {
            provider.setBody(json.toString());
            request.addHeader("x-amz-date", CalendarDate.now().format("yyyyMMdd'T'HHmmssZ"));
            String region = requestOptions.get("Region");
            if (StringUtil.isEmpty(AwsRegions.find(region))) {
                region = AwsRegions.defaultRegion(region);
            }

            request.setUrl("https://lakeformation." + AwsRegions.hostFor(region) + "/AssumeDecoratedRoleWithSAML");


            RestClient client = new RestClient();
            String response = client.send(provider, "POST");
            JsonReader result = new JsonReader();
            result.setJsonMode(true);
            result.load(response);
            result.parse();
            accessKeyId = getJsonValue(result, "/json/AccessKeyId", "Unable to retrieve the AccessKeyID from AWS Lake Formation.");
            secretAccessKey = getJsonValue(result, "/json/SecretAccessKey", "Unable to retrieve the SecretAccessKey from AWS Lake Formation.");
            sessionToken = getJsonValue(result, "/json/SessionToken", "Unable to retrieve the SessionToken from AWS Lake Formation.");
            double expirationUnixTime = Double.parseDouble(getJsonValue(result, "/json/Expiration", "Unable to retrieve the Expiration time from AWS Lake Formation."));
            expiration = CalendarDate.fromEpoch((long) expirationUnixTime, true).toString();
        } finally {
            provider.close();
        }
    }

    private String getJsonValue(JsonReader response, String location, String errorMsg) throws ProviderException {
        if (response.has(location)) {
            response.select(location);
            return StringUtil.unescape(response.getText(), true);
        } else {
            throw new ProviderException("500", errorMsg);
        }
    }

    @Override
    public String getKind() {
        return this.accessKeyId;
    }

    @Override
    public String getVersion() {
        return this.secretAccessKey;
    }

    @Override
    public String getDescription() {
        return this.sessionToken;
    }

    @Override
    public String getSource() {
        return this.expiration;
    }
}
