package RenvaLin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A client of Amazon S3 and the S3-compatible stores: the buckets, and the objects of the bucket set
 * with setBucket (listing by prefix, delimiter and marker; HEAD, GET, PUT, copy and DELETE), signed
 * with AWS Signature Version 4. ServiceProvider: 0 Amazon S3, 3 Wasabi, 7 IBM Cloud Object Storage,
 * 8 Oracle Cloud (OracleNamespace), 255 the service at the URL option. Other settings are options,
 * config("Name=value"): URL, Region, SessionToken, UseVirtualHosting, UserAgent, FollowRedirects,
 * UseServerSideEncryption, LogLevel, ProxyServer/ProxyPort/ProxyUser/ProxyPassword,
 * FirewallType/FirewallServer/FirewallPort, SSLServerCert. Errors are CompressionExceptions with the
 * HTTP status as code and the service's message.
 */
public class S3Client {
	private final Hashtable<String, String> options = new Hashtable<String, String>();
	private final Object listener;
	private final String owner;
	private String accessKey = "";
	private String secretKey = "";
	private String bucket = "";
	private int serviceProvider = 0;
	private boolean useSSL = true;
	private int timeout = 60;
	private String encryptionPassword = "";
	private String prefix = "";
	private String delimiter = "";
	private String marker = "";
	private boolean usePrefix = false;
	private String nextMarker = "";
	private byte[] objectData;
	private final Vector<FileEntry> objects = new Vector<FileEntry>();
	private Map<String, List<String>> responseHeaders;

	public S3Client() {
		this(null, null);
	}

	/**
	 * listener: receives the log lines and certificate decisions when it is a StorageHelper.LogTarget or
	 * CertificateTarget; owner: names the client in its errors (a String, or the class of the object).
	 */
	public S3Client(Object listener, Object owner) {
		this.listener = listener;
		this.owner = owner == null ? "S3" : owner instanceof String ? (String) owner : owner.getClass().getSimpleName();
	}

	/** Sets an option ("Name=value") and returns ""; with a name alone returns the option's value ("" when unset). */
	public String config(String setting) {
		int eq = setting.indexOf('=');
		if (eq < 0) {
			String v = options.get(setting.trim().toLowerCase());
			return v == null ? "" : v;
		}
		options.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1).trim());
		return "";
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey == null ? "" : accessKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey == null ? "" : secretKey;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket == null ? "" : bucket;
	}

	public void setServiceProvider(int serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	public void setUseSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}

	/** Objects are encrypted with the password (AES, key derived by PBKDF2) before upload and decrypted after download. */
	public void setEncryptionPassword(String password) {
		this.encryptionPassword = password == null ? "" : password;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix == null ? "" : prefix;
	}

	/** Whether listObjects lists only the keys that start with the prefix. */
	public void setUsePrefix(boolean usePrefix) {
		this.usePrefix = usePrefix;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter == null ? "" : delimiter;
	}

	/** The key after which listObjects starts. */
	public void setMarker(String marker) {
		this.marker = marker == null ? "" : marker;
	}

	/** The marker of the next page of the last listing, "" when it was the last page. */
	public String getNextMarker() {
		return nextMarker;
	}

	/** The objects of the last listing. */
	public Vector<FileEntry> getObjects() {
		return objects;
	}

	/** The data that the next createObject uploads (none: an empty object). */
	public void setObjectData(byte[] data) {
		this.objectData = data;
	}

	/** A log line of the client; detail is its module (HTTP, SSL). */
	public void log(int level, String message, String detail) {
		if (listener instanceof StorageHelper.LogTarget)
			((StorageHelper.LogTarget) listener).log(level, message, detail);
	}

	/** Asked for each TLS server certificate; accept[0] holds the verdict of the system's trust store and decides. */
	public void handleCertificate(byte[] cert, String subjectName, String issuerName, String status, boolean[] accept) {
		if (listener instanceof StorageHelper.CertificateTarget)
			((StorageHelper.CertificateTarget) listener).handleCertificate(cert, subjectName, issuerName, status, accept);
	}

	// ---- buckets and objects

	/** Lists a page of the objects of the bucket (with prefix, delimiter and marker). */
	public void listObjects() {
		TreeMap<String, String> query = new TreeMap<String, String>();
		if (usePrefix && prefix.length() > 0)
			query.put("prefix", prefix);
		if (delimiter.length() > 0)
			query.put("delimiter", delimiter);
		if (marker.length() > 0)
			query.put("marker", marker);
		Document doc = xml(send("GET", bucket, "", query, null, null));
		objects.clear();
		NodeList contents = doc.getElementsByTagName("Contents");
		String last = "";
		for (int i = 0; i < contents.getLength(); i++) {
			Element c = (Element) contents.item(i);
			last = AmazonS3Storage.text(c, "Key");
			objects.add(new FileEntry(last, StringUtil.parseLong(AmazonS3Storage.text(c, "Size"), 0L), AmazonS3Storage.text(c, "LastModified")));
		}
		NodeList prefixes = doc.getElementsByTagName("CommonPrefixes");
		if (prefixes.getLength() > 0) {
			String p = AmazonS3Storage.text((Element) prefixes.item(prefixes.getLength() - 1), "Prefix");
			last = p != null && p.compareTo(last) > 0 ? p : last;
		}
		boolean truncated = "true".equalsIgnoreCase(AmazonS3Storage.text(doc.getDocumentElement(), "IsTruncated"));
		String next = AmazonS3Storage.text(doc.getDocumentElement(), "NextMarker");
		nextMarker = !truncated ? "" : StringUtil.isEmpty(next) ? last : next;
	}

	/** Deletes the objects of the last listing and sets the marker of the next; returns how many it deleted. */
	public int deleteListedObjects(String marker) {
		int count = objects.size();
		for (FileEntry e : new Vector<FileEntry>(objects))
			deleteObject(e.getName());
		objects.clear();
		setMarker(marker);
		return count;
	}

	/** The size and time of an object; a missing object is an error (404). */
	public FileEntry getObjectInfo(String name) {
		send("HEAD", bucket, name, null, null, null);
		return new FileEntry(name, StringUtil.parseLong(header("Content-Length"), 0L), header("Last-Modified"));
	}

	/** The data of an object. */
	public byte[] getObject(String name) {
		return crypt(send("GET", bucket, name, null, null, null), false);
	}

	/** Uploads an object with the data set by setObjectData (a name ending in '/' makes a folder). */
	public void createObject(String name) {
		byte[] data = crypt(objectData == null ? new byte[0] : objectData, true);
		objectData = null;
		TreeMap<String, String> headers = new TreeMap<String, String>();
		if (StringUtil.toBoolean(config("UseServerSideEncryption"), false))
			headers.put("x-amz-server-side-encryption", "AES256");
		send("PUT", bucket, name, null, data, headers);
	}

	public void deleteObject(String name) {
		send("DELETE", bucket, name, null, null, null);
	}

	/** Deletes a folder: every object whose key starts with it, and its own object. */
	public void deleteFolder(String name) {
		String folder = name.endsWith("/") ? name : name + "/";
		for (String key : keys(folder))
			deleteObject(key);
		deleteObject(folder);
	}

	/** Copies an object to a key of a bucket (of this service) and deletes the original. */
	public void moveObject(String name, String toBucket, String toName) {
		TreeMap<String, String> headers = new TreeMap<String, String>();
		headers.put("x-amz-copy-source", "/" + StringUtil.urlEncode(bucket, true) + AmazonS3Storage.encodePath("/" + name));
		send("PUT", toBucket, toName, null, null, headers);
		deleteObject(name);
	}

	public void createBucket() {
		String location = serviceProvider == 0 && !region().equals("us-east-1") ? "<CreateBucketConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><LocationConstraint>"
				+ region() + "</LocationConstraint></CreateBucketConfiguration>" : null;
		send("PUT", bucket, "", null, location == null ? null : StringUtil.getBytes(location, "UTF-8"), null);
	}

	public void deleteBucket() {
		send("DELETE", bucket, "", null, null, null);
	}

	/** Deletes every bucket of the account with all its objects. */
	public void removeAll() {
		String saved = bucket;
		try {
			NodeList names = xml(send("GET", "", "", null, null, null)).getElementsByTagName("Name");
			for (int i = 0; i < names.getLength(); i++) {
				bucket = names.item(i).getTextContent();
				for (String key : keys(""))
					deleteObject(key);
				deleteBucket();
			}
		} finally {
			bucket = saved;
		}
	}

	/** Every key of the bucket under the prefix, over all pages, without touching the listing state. */
	private Vector<String> keys(String under) {
		Vector<String> keys = new Vector<String>();
		String after = "";
		boolean truncated;
		do {
			TreeMap<String, String> query = new TreeMap<String, String>();
			if (under.length() > 0)
				query.put("prefix", under);
			if (after.length() > 0)
				query.put("marker", after);
			Document doc = xml(send("GET", bucket, "", query, null, null));
			NodeList found = doc.getElementsByTagName("Key");
			for (int i = 0; i < found.getLength(); i++)
				keys.add(after = found.item(i).getTextContent());
			truncated = "true".equalsIgnoreCase(AmazonS3Storage.text(doc.getDocumentElement(), "IsTruncated")) && found.getLength() > 0;
		} while (truncated);
		return keys;
	}

	// ---- requests

	private String region() {
		return StringUtil.defaultIfEmpty(config("Region"), "us-east-1");
	}

	/** The URL of an object (key "" for the bucket, bucket "" for the service). */
	String url(String bucketName, String key) {
		String scheme = useSSL ? "https://" : "http://";
		String path = bucketName.length() == 0 ? "/" : "/" + StringUtil.urlEncode(bucketName, true) + (key.length() == 0 ? "" : AmazonS3Storage.encodePath("/" + key));
		String base = config("URL");
		if (!StringUtil.isEmpty(base)) {
			base = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
			return (base.contains("://") ? base : scheme + base) + path;
		}
		if (serviceProvider == 255)
			throw new CompressionException(604, "The URL of the S3 service must be specified.");
		String host = serviceProvider == 3 ? "s3." + region() + ".wasabisys.com"
				: serviceProvider == 7 ? "s3." + region() + ".cloud-object-storage.appdomain.cloud"
				: serviceProvider == 8 ? config("OracleNamespace") + ".compat.objectstorage." + region() + ".oraclecloud.com"
				: "s3." + region() + ".amazonaws.com";
		if (serviceProvider == 0 && bucketName.length() > 0 && StringUtil.toBoolean(config("UseVirtualHosting"), true))
			return scheme + bucketName + "." + host + (key.length() == 0 ? "/" : AmazonS3Storage.encodePath("/" + key));
		return scheme + host + path;
	}

	private String header(String name) {
		if (responseHeaders != null) {
			for (Map.Entry<String, List<String>> h : responseHeaders.entrySet()) {
				if (name.equalsIgnoreCase(h.getKey()) && !h.getValue().isEmpty())
					return h.getValue().get(0);
			}
		}
		return null;
	}

	/** Sends a signed request and returns the body of the response. */
	private byte[] send(String method, String bucketName, String key, TreeMap<String, String> query, byte[] body, TreeMap<String, String> extra) {
		if (accessKey.length() == 0 || secretKey.length() == 0)
			throw new CompressionException(604, "AccessKey and SecretKey must be specified.");
		StringBuilder q = new StringBuilder();
		if (query != null) {
			for (String k : query.keySet())
				q.append(q.length() > 0 ? "&" : "").append(StringUtil.urlEncode(k, true)).append('=').append(StringUtil.urlEncode(query.get(k), true));
		}
		String url = url(bucketName, key) + (q.length() > 0 ? "?" + q : "");
		HttpURLConnection c = null;
		try {
			URL u = new URL(url);
			Proxy proxy = proxy();
			c = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
			if (c instanceof HttpsURLConnection)
				secure((HttpsURLConnection) c);
			c.setRequestMethod(method);
			c.setConnectTimeout((int) Math.min(Integer.MAX_VALUE, timeout * 1000L));
			c.setReadTimeout((int) Math.min(Integer.MAX_VALUE, timeout * 1000L));
			c.setInstanceFollowRedirects(StringUtil.toBoolean(config("FollowRedirects"), true));
			if (!StringUtil.isEmpty(config("UserAgent")))
				c.setRequestProperty("User-Agent", config("UserAgent"));
			if (!StringUtil.isEmpty(config("ProxyUser")))
				c.setRequestProperty("Proxy-Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(
						StringUtil.getBytes(config("ProxyUser") + ":" + config("ProxyPassword"), "UTF-8")));
			TreeMap<String, String> headers = extra == null ? new TreeMap<String, String>() : new TreeMap<String, String>(extra);
			AwsUtil.signS3(headers, "s3", accessKey, secretKey, config("SessionToken"), region(), method, url, body);
			for (Map.Entry<String, String> h : headers.entrySet())
				c.setRequestProperty(h.getKey(), h.getValue());
			if (body != null || method.equals("PUT")) {
				c.setDoOutput(true);
				c.setFixedLengthStreamingMode(body == null ? 0 : body.length);
				c.getOutputStream().write(body == null ? new byte[0] : body);
			}
			int status = c.getResponseCode();
			responseHeaders = c.getHeaderFields();
			String reason = StringUtil.defaultIfEmpty(c.getResponseMessage(), "");
			if (status >= 400) {
				InputStream err = c.getErrorStream();
				ErrorParser parser = new ErrorParser(owner, new ErrorRules());
				parser.parse(err == null ? null : err.readAllBytes());
				if (StringUtil.toInt(config("LogLevel"), 1) >= 1)
					log(1, method + " " + url + " -> " + status + " " + reason, "HTTP");
				throw new CompressionException(status, "HTTP protocol error. " + status + " " + reason
						+ (StringUtil.isEmpty(parser.getMessage()) ? "" : " " + parser.getMessage()));
			}
			byte[] data = method.equals("HEAD") ? new byte[0] : c.getInputStream().readAllBytes();
			if (StringUtil.toInt(config("LogLevel"), 1) >= 2)
				log(2, method + " " + url + " -> " + status + " " + reason, "HTTP");
			return data;
		} catch (CompressionException e) {
			throw e;
		} catch (Exception e) {
			throw new CompressionException(e, 500, StringUtil.getMessage(e));
		} finally {
			if (c != null)
				c.disconnect();
		}
	}

	/** The firewall (SOCKS4, SOCKS5 or TUNNEL) or else the HTTP proxy of the options, or null. */
	private Proxy proxy() {
		String type = config("FirewallType").toUpperCase();
		if (type.startsWith("SOCKS") && !StringUtil.isEmpty(config("FirewallServer")))
			return new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved(config("FirewallServer"), StringUtil.toInt(config("FirewallPort"), 1080)));
		if (type.equals("TUNNEL") && !StringUtil.isEmpty(config("FirewallServer")))
			return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(config("FirewallServer"), StringUtil.toInt(config("FirewallPort"), 80)));
		if (!StringUtil.isEmpty(config("ProxyServer")))
			return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(config("ProxyServer"), StringUtil.toInt(config("ProxyPort"), 80)));
		return null;
	}

	/** Each server certificate goes to handleCertificate with the verdict of the pinned one (SSLServerCert), else of the trust store; the pinned one is accepted for any host name. */
	private void secure(HttpsURLConnection c) throws Exception {
		HttpTransfer.decideTrust(c, (cert, problem) -> {
			String status = problem == null ? "OK" : problem;
			boolean[] accept = { ProviderBase.checkPinnedCertificate(null, config("SSLServerCert"), cert.getEncoded(), problem == null) };
			handleCertificate(cert.getEncoded(), cert.getSubjectX500Principal().getName(), cert.getIssuerX500Principal().getName(), status, accept);
			return accept[0] ? null : "The server certificate was not accepted: " + status;
		}, !StringUtil.isEmpty(config("SSLServerCert")));
	}

	private static Document xml(byte[] body) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		} catch (Exception e) {
			throw new CompressionException(e, 500, "The response could not be read: " + StringUtil.getMessage(e));
		}
	}

	/** Encrypts (salt, IV, AES-CBC data) or decrypts object data with the EncryptionPassword; without one the data stands. */
	private byte[] crypt(byte[] data, boolean encrypt) {
		if (encryptionPassword.length() == 0)
			return data;
		try {
			byte[] salt = new byte[16];
			byte[] iv = new byte[16];
			if (encrypt) {
				SecureRandom random = new SecureRandom();
				random.nextBytes(salt);
				random.nextBytes(iv);
			} else {
				if (data.length < 32)
					throw new CompressionException(500, "The object is not encrypted with the EncryptionPassword.");
				System.arraycopy(data, 0, salt, 0, 16);
				System.arraycopy(data, 16, iv, 0, 16);
			}
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(encryptionPassword.toCharArray(), salt, 10000, 256)).getEncoded();
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			if (!encrypt)
				return cipher.doFinal(data, 32, data.length - 32);
			byte[] sealed = cipher.doFinal(data);
			byte[] out = new byte[32 + sealed.length];
			System.arraycopy(salt, 0, out, 0, 16);
			System.arraycopy(iv, 0, out, 16, 16);
			System.arraycopy(sealed, 0, out, 32, sealed.length);
			return out;
		} catch (CompressionException e) {
			throw e;
		} catch (Exception e) {
			throw new CompressionException(e, 500, "The object data could not be " + (encrypt ? "encrypted" : "decrypted") + ": " + StringUtil.getMessage(e));
		}
	}
}
