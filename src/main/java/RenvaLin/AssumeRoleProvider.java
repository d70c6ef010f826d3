/*
 * Exchanges a SAML assertion for temporary credentials by posting an AssumeRoleWithSAML form to
 * the regional STS endpoint and reading its XML reply. process reads the assertion, role,
 * principal, duration and region from props, and an optional policy from config. It sends the form
 * and stores four credential values in fields. The getters only return those fields, so process
 * has to finish parsing a response before they give anything but null.
 */
package RenvaLin;

public class AssumeRoleProvider implements AwsCredentialProvider {
    @Override
    public void process(ConnectionBase config, AttributeReader props) throws ProviderException {
        String samlAssertion = props.get("SamlAssertion");
        String roleArn = props.get("RoleARN");
        String principalArn = props.get("PrincipalARN");
        // Duration falls back to 3600 seconds when the property is empty; any other value is sent
        // as given.
        String duration = (StringUtil.isEmpty(props.get("Duration")) ? "3600" : props.get("Duration"));

        AttributeReader headers = ConfigCopier.create();
        headers.set(StsHeaders.KEY, StsHeaders.VALUE);

        HttpRequestConfig request = new HttpRequestConfig(props, config.getLogWriter());
        request.setAccept("application/xml");
        request.setContentType("application/x-www-form-urlencoded; charset=utf-8");
        request.setHeaders(headers);

        HttpTransfer formParams = new HttpTransfer(request);
        try {
            formParams.addField("Action", "AssumeRoleWithSAML");
            formParams.addField("DurationSeconds", duration);
            formParams.addField("Version", "2011-06-15");
            formParams.addField("RoleArn", roleArn);
            formParams.addField("PrincipalArn", principalArn);
            formParams.addField("SAMLAssertion", samlAssertion);

            // The policy is read from the connection config rather than from props, and the field
            // is left out of the form entirely when empty.
            String policy = config.get("Policy");
            if (!StringUtil.isEmpty(policy))
                formParams.addField("Policy", policy);

            request.setHeader("x-amz-date", CalendarDate.now().format("yyyyMMdd'T'HHmmssZ"));

            String region = props.get("Region");
            // A region that RegionNames.find does not recognise goes through RegionNames.normalize
            // before its domain is looked up; a recognised one is used as is.
            region = StringUtil.isEmpty(RegionNames.find(region)) ? RegionNames.normalize(region) : region;
            request.setUrl("https://sts" + "." + RegionNames.getDomain(region) + "/");

            String response = new HttpCaller().execute(formParams, "POST");

            XPathReader xml = new XPathReader();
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
            // Runs after success and after any failure, so the transfer is closed even when the
            // call or the XML parsing throws.
            formParams.close();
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

    /**
     * Set only by process, in the order of the four selects above; each stays null until process
     * reaches it.
     */
    private String accessKeyId = null;
    private String secretAccessKey = null;
    private String sessionToken = null;
    private String expiration = null;
}
