/*
 * Builds a signed AWS STS AssumeRole GET request from connection properties, sends it, and streams
 * the XML reply into an XmlResponseReader that selects the Credentials element as rows. The same
 * HttpRequestConfig backs the HttpTransfer, so its headers, authorization and URL must all be set
 * before HttpCaller runs. Headers are copied first. Then the region is resolved, the query URL is
 * built, and both feed the signature.
 */
package RenvaLin;

import java.util.Hashtable;

/**
 *
 * This class handles AWS STS AssumeRole functionality.
 *
 */
public class AssumeRoleAuth implements LicenseTask {


	@Override
	public String getName() {
		return "";
	}

	@Override
	public void execute(Connection2 connection) throws ProviderException {
		HttpRequestConfig stsRequest = new HttpRequestConfig(ConfigValidator.getHttpOptions(connection),
				connection.getLogger());
		HttpTransfer env = new HttpTransfer(stsRequest);

		AttributeReader requestProps = connection.getProperties();

		// add AWS specific properites from connection to the request header
		StringUtil.copyProperties(requestProps, AwsHeaders.PROPERTY_NAMES,
				AwsHeaders.HEADER_NAMES);
		stsRequest.setHeaders(requestProps);

		String region;
		// When RegionNames.find gives nothing for the Region property, the value goes through
		// RegionNames.normalize; otherwise it is used unchanged.
		if (StringUtil.isEmpty(RegionNames.find(connection.getProperty("Region")))) {
			// convert friendly region names to dns compliant names
			region = RegionNames.normalize(connection.getProperty("Region"));
		} else {
			region = connection.getProperty("Region");
		}
		String accessKeyID = connection.getProperty("AccessKey");
		String secretKey = connection.getProperty("SecretKey");

		String externalID = (connection.getProperty("AwsExternalId"));

		// The _role_session_name property is used as given when set. Otherwise the name is
		// "Session_" plus a generated id, URL-encoded.
		String sessionName = StringUtil.defaultIfEmpty(connection.getProperty("_role_session_name"),
				StringUtil.urlEncode("Session_"+ StringUtil.generateId(), true));

		// Parameters are appended in alphabetical name order, and optional ones appear only when
		// their property is non-empty. With only RoleArn set, the query is Action,
		// DurationSeconds=3600, RoleArn, RoleSessionName and Version.
		String url = "https://sts."+ RegionNames.getDomain(region) + "/?Action=AssumeRole" + "&DurationSeconds="
				+ (!StringUtil.isEmpty(connection.getProperty("Duration")) ? StringUtil
				.normalizeNumber(connection.getProperty("Duration")) : "3600") + // Note: default duration is 1 hour
				(!StringUtil.isEmpty(externalID) ? "&ExternalId="+ StringUtil.urlEncode(externalID, true) : "")
				+ "&RoleArn="+ StringUtil.urlEncode(connection.getProperty("RoleArn"), true) + "&RoleSessionName="
				+ sessionName
				+ (!StringUtil.isEmpty(connection.getProperty("MfaSerial")) ? "&SerialNumber="
						+ StringUtil.urlEncode(connection.getProperty("MfaSerial"), true)
						: "")
				+ (!StringUtil.isEmpty(connection.getProperty("MfaToken")) ? "&TokenCode="
						+ StringUtil.urlEncode(connection.getProperty("MfaToken"), true) : "")
				+ "&Version=2011-06-15";
		// One CalendarDate feeds both the x-amz-date header and the signature; calling now() twice
		// could make them disagree.
		CalendarDate cd2 = CalendarDate.now();
		stsRequest.setHeader("x-amz-date", cd2.format("yyyyMMdd'T'HHmmssZ"));
		// The signature covers an empty body and only the headers present at this point: the
		// copied AWS properties and x-amz-date.
		stsRequest.setAuthorization(AwsUtil.sign("sts", accessKeyID,
				secretKey, cd2, region, "GET", url, "",
				stsRequest.getHeaders()));

		stsRequest.setUrl(url);

		if (!StringUtil.isEmpty(connection.getProperty("SecurityToken")))
			stsRequest.setHeader("x-amz-security-token", connection.getProperty("SecurityToken"));

		String msgStr = new HttpCaller().execute(env, "GET");
		XmlResponseReader scxml = new XmlResponseReader(connection);
		scxml.setBuildTree(false);
		scxml.setValidate(false);
		// Tree building and validation are off, so the reply is streamed. Each Credentials element
		// under AssumeRoleResult becomes a selected row, and flush completes the output.
		scxml.selectRows(new Hashtable(),
				"/AssumeRoleResponse/AssumeRoleResult/Credentials", true);
		scxml.write( msgStr);
		scxml.flush();

	}

}
