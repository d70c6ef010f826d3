package RenvaLin;

import java.util.ArrayList;

/**
 * Sets up the client of a storage (S3Client and the connectors built on it) from the connection:
 * the log level and the log modules, the proxy, the firewall and the pinned server certificate,
 * given to the client as its options (config("Name=value")); and writes the client's log lines.
 */
public class StorageHelper {

	/** A client whose log lines (detail = the log module: HTTP, SSL) go to the connection's log. */
	public interface LogTarget {
		void log(int level, String message, String detail);
		String config(String setting);
	}

	/** A client that is asked whether to accept a server's TLS certificate. */
	public interface CertificateTarget {
		void handleCertificate(byte[] cert, String subjectName, String issuerName, String status, boolean[] accept);
		String config(String setting);
	}

	/** A client that connects through an HTTP proxy (ProxyServer, ProxyPort, ProxyUser, ProxyPassword). */
	public interface ProxyTarget {
		String config(String setting);
	}

	/** A client that connects through a firewall (FirewallType TUNNEL, SOCKS4 or SOCKS5; FirewallServer, FirewallPort). */
	public interface FirewallTarget {
		String config(String setting);
	}

	/** The log modules (LogModules, separated by ';' or ',') whose lines are written; empty for all. */
	public static ArrayList<String> getLogLines(StorageConnection settings) throws ProviderException {
		ArrayList<String> modules = new ArrayList<String>();
		String value = StringUtil.defaultIfEmpty(settings.getProperty("LogModules"), settings.getConnectionProperty("LogModules"));
		if (!StringUtil.isEmpty(value)) {
			for (String m : StringUtil.split(value.replace(',', ';'), true, ";", true))
				modules.add(m);
		}
		return modules;
	}

	/** Writes a log line of a client when its level is enabled and its module is one of the modules. */
	public static void writeLog(StorageConnection settings, ArrayList<String> modules, LogWriter log, int level, String message, String detail) {
		if (log == null || !log.isEnabled(level))
			return;
		if (!modules.isEmpty() && !StringUtil.contains(modules.toArray(new String[0]), detail, true))
			return;
		log.write(level, "[" + StringUtil.defaultIfEmpty(detail, "Storage") + "]", message);
	}

	/** The client fires log lines up to the verbosity of the connection's log (none without a log). */
	public static void setupLogging(LogTarget target, StorageConnection settings) {
		LogWriter log = settings.getLogger();
		target.config("LogLevel=" + (log == null ? 0 : log.getVerbosity()));
	}

	public static void setupProxy(ProxyTarget target, StorageConnection settings) {
		copy(settings, new String[] { "ProxyServer", "ProxyPort", "ProxyUser", "ProxyPassword" }, target::config);
	}

	public static void setupFirewall(FirewallTarget target, StorageConnection settings) {
		copy(settings, new String[] { "FirewallType", "FirewallServer", "FirewallPort", "FirewallUser", "FirewallPassword" }, target::config);
	}

	/** The pinned server certificate (SSLServerCert): the client then accepts a server it names whatever its host name. */
	public static void setupCertificates(CertificateTarget target, StorageConnection settings) {
		copy(settings, new String[] { "SSLServerCert" }, target::config);
	}

	private static void copy(StorageConnection settings, String[] names, java.util.function.Function<String, String> config) {
		AttributeReader options = ConfigValidator.getHttpOptions(settings.getContext());
		for (String name : names) {
			if (!StringUtil.isEmpty(options.get(name)))
				config.apply(name + "=" + options.get(name));
		}
	}
}
