/*
 * Configures an S3 client entirely in the constructor from a StorageConnection. The endpoint is
 * chosen by storage type, then fixed HTTP options, forwarded connection parameters, credentials,
 * bucket and optional properties are applied. Last, StorageHelper wires logging, proxy,
 * certificates and firewall, with this object as each target. At run time the client calls back
 * into log, which goes to a listener when one is set and otherwise to StorageHelper.writeLog with
 * the shared log lines, and into handleCertificate, which hands the decision to
 * CertificateHandler.
 */
package RenvaLin;

import java.util.ArrayList;

public class S3ConnectionBuilder extends S3Client implements StorageHelper.LogTarget, StorageHelper.CertificateTarget, StorageHelper.ProxyTarget, StorageHelper.FirewallTarget
{
	private final ArrayList<String> logLines;
	private final StorageConnection settings;
	private final LogWriter authStore;
	private final CertificateHandler formatter;
	private StorageHelper.LogTarget listener = null;

	public S3ConnectionBuilder(StorageConnection settings) throws ProviderException {
		this.settings = settings;
		this.authStore = settings.getLogger();
		this.formatter = new CertificateHandler(this, settings);
		this.logLines = StorageHelper.getLogLines(settings);

		// The endpoint is set before the generic options, and "URL" is excluded from forwarding,
		// so connection parameters cannot overwrite it.
		configureEndpoint(settings);

		// True only for the text "S3-Managed Keys" in any letter case; an absent property defaults
		// to "" and gives false.
		boolean managedKeys = StringUtil.equalsIgnoreCase(settings.getPropertyOrDefault("ServerSideEncryption", ""), "S3-Managed Keys");
		super.config("UserAgent=Sample Connector Engine - www.connector.example - Accepts: gzip");
		super.config("FollowRedirects=1");
		super.config("KeepAlive=" + StringUtil.formatBoolean(StringUtil.toBoolean(settings.getConnectionProperty("UseHTTPKeepAlive"), true)));
		super.config("SimpleUploadLimit=-1");
		super.config("UseServerSideEncryption=" + StringUtil.formatBoolean(managedKeys));
		// Every parameter that isForwardedOption does not exclude is passed through verbatim as
		// "name=value" config.
		for (String key : settings.getParameterNames()) {
			if (isForwardedOption(key)) {
				super.config(key + "=" + settings.getParameterOrDefault(key, ""));
			}
		}

		// 60 is used when Timeout is not set.
		super.setTimeout(settings.getIntPropertyOrDefault("Timeout", 60));
		super.setAccessKey(settings.getProperty("AccessKey"));
		super.setSecretKey(settings.getProperty("SecretKey"));

		super.setBucket(settings.getParameter("BucketName"));

		copyOption("Region", "Region");
		// The SecurityToken property is passed under the client's SessionToken name; copyOption
		// skips empty values.
		copyOption("SecurityToken", "SessionToken");
		copyOption("UseVirtualHosting", "UseVirtualHosting");

		if (StringUtil.hasGlobalSettings()) {
			StringUtil.applyGlobalSettings(settings.getContext(), (String[])null);
			super.config("UsePlatformHTTPClient=true");
		}

		if (!StringUtil.isEmpty(settings.getProperty("EncryptionPassword"))) {
			super.setEncryptionPassword(settings.getProperty("EncryptionPassword"));
		}

		ComponentSetup.apply(settings.getContext(), this);
		// These run last, after ComponentSetup, and pass this instance as target, so the client's
		// callbacks reach log and handleCertificate below.
		StorageHelper.setupLogging((StorageHelper.LogTarget)this, settings);
		StorageHelper.setupProxy((StorageHelper.ProxyTarget)this, settings);
		StorageHelper.setupCertificates((StorageHelper.CertificateTarget)this, settings);
		StorageHelper.setupFirewall((StorageHelper.FirewallTarget)this, settings);
	}

	@Override
	public void log(int level, String message, String detail)  {
		if (listener != null) {
			listener.log(level, message, detail);
		} else {
			StorageHelper.writeLog(settings, logLines, authStore, level, message, detail);
		}
	}

	@Override
	public void handleCertificate(byte[] cert, String subjectName, String issuerName, String status, boolean[] biDecision) {
		formatter.verify(cert, subjectName, issuerName, status, biDecision);
	}

	private void configureEndpoint(StorageConnection settings) throws ProviderException {
		// StorageBaseURL wins, and CustomURL is used only when it is empty.
		String baseUrl = StringUtil.defaultIfEmpty(settings.getProperty("StorageBaseURL"), settings.getProperty("CustomURL"));

		// Storage types not listed in this chain get no provider or URL set here.
		if (settings.getStorageType() == StorageType.AMAZON_S3) {
			super.setServiceProvider(0);
			if (!StringUtil.isEmpty(baseUrl)) {
				super.config("URL="+baseUrl);
			}
		}
		else if (settings.getStorageType() == StorageType.CUSTOM_S3_SERVICE) {
			super.setServiceProvider(255);
			super.config("URL="+baseUrl);
			super.setUseSSL(baseUrl.startsWith("https://"));
			// The signing region is auto-detected only when no "region" connection property is
			// given.
			super.config("AutoDetectSigningRegion="+StringUtil.isEmpty(settings.getConnectionProperty("region")));
		}
		else if (settings.getStorageType() == StorageType.WASABI) {
			super.setServiceProvider(3);
		}
		else if (settings.getStorageType() == StorageType.ORACLE_CLOUD_STORAGE) {
			super.setServiceProvider(8);
			super.config("OracleNamespace="+settings.getProperty("OracleNamespace"));
		}
		else if (settings.getStorageType() == StorageType.IBM_OBJECT_STORAGE) {
			super.setServiceProvider(7);
		}
	}

	private void copyOption(String source, String target) throws ProviderException {
		String value = settings.getProperty(source);
		if (!StringUtil.isEmpty(value)) {
			super.config(target+"="+value);
		}
	}

	private boolean isForwardedOption(String key) {
		// Credentials, URL and bucket are set through setters or configureEndpoint, so they and
		// the listed path and login keys are kept out of raw config.
		return !StringUtil.contains(new String[]{
			"AccessKey", "SecretKey", "RemotePath", "User", "Password", "URL", "BucketName", "StorageBaseURL", "RemoteFile"},
			key, true
		);
	}
}
