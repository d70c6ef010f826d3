package RenvaLin;

public class AssumeRoleProvider implements CredentialsProvider {
    @Override
    public void process(ConnectionBase config, AttributeReader props) throws ProviderException {
        String samlAssertion = props.get("SamlAssertion");
        String roleArn = props.get("RoleARN");
        String principalArn = props.get("PrincipalARN");
        String duration = (StringUtil.isEmpty(props.get("Duration")) ? "3600" : props.get("Duration"));

        AttributeReader headers = ConfigCopier.create();
        StringUtil.setAttribute(headers, StsHeaders.KEY, StsHeaders.VALUE);

        HttpRequest request = new HttpRequest(props, config.getConnectionSettings());
        request.setAccept("application/xml");
        request.setContentType("application/x-www-form-urlencoded; charset=utf-8");
        request.setHeaders(headers);

        FormParameters formParams = new FormParameters(request);
        try {
            formParams.add("Action", "AssumeRoleWithSAML");
            formParams.add("DurationSeconds", duration);
            formParams.add("Version", "2011-06-15");
            formParams.add("RoleArn", roleArn);
            formParams.add("PrincipalArn", principalArn);
            formParams.add("SAMLAssertion", samlAssertion);

            String policy = config.get("Policy");
            if (!StringUtil.isEmpty(policy))
                formParams.add("Policy", policy);

            request.addHeader("x-amz-date", CalendarDate.now().format("yyyyMMdd'T'HHmmssZ"));

            String region = props.get("Region");
            region = StringUtil.isEmpty(AwsRegions.lookup(region)) ? AwsRegions.resolve(region) : region;
            request.setUrl("https://sts" + "." + AwsRegions.getDomain(region) + "/");

            String response = new RestClient().execute(formParams, "POST");

            XmlReader xml = new XmlReader();
            xml.setLenient(true);
            xml.load(response);

            xml.select("/AssumeRoleWithSAMLResponse/AssumeRoleWithSAMLResult/Credentials/AccessKeyId");
            this.accessKeyId = StringUtil.unescape(xml.getText(), true);

            xml.select("/AssumeRoleWithSAMLResponse/AssumeRoleWithSAMLResult/Credentials/SecretAccessKey");
            this.secretAccessKey = StringUtil.unescape(xml.getText(), true);

            xml.select("/AssumeRoleWithSAMLResponse/AssumeRoleWithSAMLResult/Credentials/SessionToken");
            this.sessionToken = StringUtil.unescape(xml.getText(), true);

            xml.select("/AssumeRoleWithSAMLResponse/AssumeRoleWithSAMLResult/Credentials/Expiration");
            this.expiration = StringUtil.unescape(xml.getText(), true);
        }
        finally {
            formParams.release();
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

    private String accessKeyId = null;
    private String secretAccessKey = null;
    private String sessionToken = null;
    private String expiration = null;
}
