/*
 * JSSE-backed TLS connector for the TlsSocketBase framework. connectSocket builds or reuses an
 * SSLContext from lazily created key managers (a ClientKeyManager serving the configured client
 * certificate) and trust managers (each platform X509TrustManager wrapped in a
 * ValidatingTrustManager). It then wraps an already connected plain socket in an SSLSocket and,
 * when a previous session is passed, registers that session for reuse. setEnabledProtocols then
 * narrows the socket to the requested protocols the runtime supports and applies ALPN.
 * ValidatingTrustManager reports each handshake verdict through the base class's authentication
 * events, and those handlers can overturn it.
 */
package RenvaLin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.KeyStore;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

class TlsSocketConnector extends TlsSocketBase {

	/**
	 * Built in connectSocket and kept across connections; while it is null, the next connectSocket
	 * creates a new one.
	 */
	private SSLContext sslContext;

	/**
	 * Stays null when no client certificate is configured, so every new context re-runs
	 * initKeyManagers.
	 */
	private KeyManager[] keyManagers;
	
	/**
	 * Reset to null at the start of initTrustManagers, so a failed initialisation leaves it null
	 * and the next new context retries.
	 */
	private X509TrustManager[] trustManagers;
	
	
	TlsSocketConnector(ConnectionOwner config, Object configuration) throws Exception {
		super(config, configuration);
	
		try {
			// A failure is ignored, and the base class's algorithm fields keep whatever values
			// they already had.
			defaultTrustAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			trustAlgorithm = defaultTrustAlgorithm;
		} 
		catch (Exception e) {}

		try {
			// Creates and initialises a throwaway context with default managers for sslProtocol.
			// The result is discarded and any failure is ignored, so construction succeeds even
			// when the protocol is unavailable.
			SSLContext tempConnection = SSLContext.getInstance(sslProtocol);
			tempConnection.init(null, null, null);
		}
		catch (Exception e) {}
	}
	
	@Override
	protected void initKeyManagers() {
		if (clientCertificate != null) {
			// Client Authentication
			keyManagers = new X509KeyManager[] {new ClientKeyManager()};
		}
		else {
			// A null array makes SSLContext.init fall back to its default key managers.
			keyManagers = null;
		}
	}
	
	/**
	 * Offers the single configured client certificate to the handshake and lists no aliases;
	 * clientCertificate is read at each call rather than captured.
	 */
	class ClientKeyManager implements X509KeyManager {

		public ClientKeyManager() {
		}

		@Override
		public String chooseClientAlias(String[] strings, Principal[] prncpls, Socket socket) {
			// Held under certificateLock so that the certificate cannot change between the null
			// check and reading its alias.
			synchronized (certificateLock) {
				if (clientCertificate != null) {
					String issuer = clientCertificate.getClientKeyType();
					for (int i = 0; i < strings.length; i++) {
						// Matching is by suffix: with offered key types {"RSA","EC"} and a client
						// key type that ends in "EC", the alias is returned; with no match the
						// result is null, and no client certificate is chosen.
						if (issuer.endsWith(strings[i])) {
							return clientCertificate.getAlias();
						}
					}
				}
	
				return null;
			}
		}

		@Override
		public String chooseServerAlias(String string, Principal[] prncpls, Socket socket) {
			synchronized (certificateLock) {
				if (clientCertificate != null) {
					// Applies the same suffix rule to the single key type requested on the server
					// side.
					if (clientCertificate.getServerKeyType().endsWith(string)) {
						return clientCertificate.getAlias();
					}
				}
			
				return null;
			}
		}

		@Override
		public X509Certificate[] getCertificateChain(String string) {
			X509Certificate[] chains = null;
			Certificate[] certs = null;

			try {
				certs = clientCertificate != null ? clientCertificate.getChain() : null;

				// With no certificate the result is an empty chain, not null; null is returned
				// only after an error has been reported.
				chains = new X509Certificate[certs != null ? certs.length : 0];
				for (int i = 0; i < chains.length; i++) {
					// A non-X509 entry throws ClassCastException, which is caught and reported
					// below.
					chains[i] = (X509Certificate)certs[i];
				}
			} 
			catch (Exception ex) {
				reportError(new CompressionException(ex));
				return null;
			}

			return chains;
		}

		@Override
		public String[] getClientAliases(String string, Principal[] prncpls) {
			// No aliases are listed.
			return null;
		}

		@Override
		public PrivateKey getPrivateKey(String string) {
			try {
				return clientCertificate != null ? clientCertificate.getPrivateKey() : null;
			}
			catch (Exception e) {
				reportError(new CompressionException(e));
				return null;
			}
		}

		@Override
		public String[] getServerAliases(String string, Principal[] prncpls) {
			// No aliases are listed.
			return null;
		}

	}

	@Override
	protected void initTrustManagers() throws CompressionException {
		try {
			// Initialize trust manager
			trustManagers = null;
			// An empty trustProvider takes the default provider for trustAlgorithm; otherwise the
			// named provider is used.
			TrustManagerFactory tmf = trustProvider.length() == 0 
				? TrustManagerFactory.getInstance(trustAlgorithm)
				: TrustManagerFactory.getInstance(trustAlgorithm, trustProvider);

			// A null KeyStore makes the factory use the platform's default trust store.
			tmf.init((KeyStore)null);
			TrustManager[] sysTrustManagers = tmf.getTrustManagers();

			// Wrap with own TrustManager
			trustManagers = new X509TrustManager[sysTrustManagers.length];
			for (int i = 0; i < sysTrustManagers.length; i++) {
				// Each system manager must be an X509TrustManager; any other type raises
				// ClassCastException, which surfaces as CompressionException.
				trustManagers[i] = new ValidatingTrustManager((X509TrustManager)sysTrustManagers[i]);
			}
		}
		catch (Exception ex) {
			throw new CompressionException(ex);
		}
	}

	/**
	 * Wraps one platform trust manager. checkTrust layers user-chosen and revocation checks on the
	 * platform verdict, and the owner's event handlers then make the final call.
	 */
	class ValidatingTrustManager implements X509TrustManager {
		private X509TrustManager delegate;

		public ValidatingTrustManager(X509TrustManager x509TrustManager) {
			this.delegate = x509TrustManager;
		}

		/**
		 * Builds the verdict in stages, with exception holding the current rejection reason and
		 * basicTrustExpl the text passed to handlers. The stages are: the platform check; for
		 * servers, an exact match with trustedCertificate; OCSP/CRL; then, for servers, the extra
		 * trustedCertificates. A null or empty chain skips every stage after the platform check.
		 */
		private void checkTrust(X509Certificate[] certChain, String authType, boolean isServer) throws CertificateException {
			CertificateException exception = null;
			boolean revocationFailed = false;
			// First check with the default TrustManager
			String basicTrustExpl = null;
			try {
				if (isServer) {
					delegate.checkServerTrusted(certChain, authType);
				} 
				else {
					delegate.checkClientTrusted(certChain, authType);
				}
				exception = null;
				basicTrustExpl = "Certificate is trusted by the system";
			} 
			catch (CertificateException ex) {
				exception = ex;
				basicTrustExpl = "Certificate is not trusted by the system because \"" + ex.getMessage() + "\"";
			}

			String txtCert = "";
			String subjectName = "";
			String issuerName = "";
			X509Certificate trustedCert = null;
			if (certChain != null && certChain.length > 0) {
				trustedCert = certChain[0];

				// At this point txtCert holds only the encoded leaf; the rest of the chain is
				// appended further down, after the revocation and trust checks have used it.
				txtCert = encodeCertificate(trustedCert);
				subjectName = trustedCert.getSubjectDN().getName();
				issuerName = trustedCert.getIssuerDN().toString();

				// If we don't believe the remote party, let's check with the user chosen certificate.
				if (isServer && exception != null && trustedCert.equals(trustedCertificate)) {
					basicTrustExpl = "Certificate is trusted by the user";
					exception = null;
				}

				// Check the server/client certificate against revocation (OCSP and CRL) if enabled
				if (revocationSettings.ocspMode > 0 || revocationSettings.crlMode > 0) {
					int ocspCrlFlags = revocationSettings.getFlags();
					Vector issuers = new Vector();
					// This list starts at index 0, so it includes the leaf itself, unlike the
					// trusted-certificates list below.
					for (int i = 0; i < certChain.length; i++){
						issuers.add(encodeCertificate(certChain[i]));
					}

					String[] addr = new String[1];
					String[] reason = new String[1];
					int revokeResult = CertificateVerifier.verifyChain(
						new CertificateData(7, txtCert, "", "*"),
						issuers,
						"", "", 0, "", "",
						addr,
						reason,
						ocspCrlFlags
					);
					if (revokeResult == 0) {
						if (exception == null) {
							// A passing check only changes the message when the certificate was
							// already trusted; it never clears an earlier rejection.
							basicTrustExpl = "OCSP/CRL check OK.";
						}
					}
					else {
						basicTrustExpl = "OCSP/CRL check failed.";
						exception = new CertificateException(basicTrustExpl);
						revocationFailed = true;
					}
				}

				// Check trusted certificates
				if (isServer && exception != null && !revocationFailed && !StringUtil2.isEmpty(trustedCertificates)) {
					Vector issuers = new Vector();
					// Starts at 1 because certChain[0] is passed separately as the subject.
					for (int i = 1; i < certChain.length; i++) {
						issuers.add(encodeCertificate(certChain[i]));
					}

					String[] addr = new String[1];
					String[] reason = new String[1];
					if (CertificateVerifier.verifyChain(new CertificateData(7, txtCert, "", "*"), 
								issuers,
								trustedCertificates,
								"", 0, "", "",
								addr,
								reason,
								0) == 0) {
						basicTrustExpl = "Certificate is trusted by the additional trusted certificates.";
						exception = null;
					}
					else {
						basicTrustExpl = "No certificate chain can be built with the additional trusted certificates.";
					}
				}

				if (owner instanceof ChainReportingOwner) {
					ChainReportingOwner certHandler = (ChainReportingOwner)owner;
					// When the owner asks for the full chain, the remaining certificates are
					// appended CRLF-separated, so handlers see the leaf first and then the
					// issuers.
					if (certHandler != null && certHandler.reportsFullChain()) {
						for (int i = 1; i < certChain.length; i++){
							txtCert += "\r\n" + encodeCertificate(certChain[i]);
						}
					}
				}
			}

			boolean[] biDecision = new boolean[1];
			// Handlers start from the computed verdict and can flip it either way. A
			// platform-rejected chain is accepted if a handler sets biDecision[0] to true, and a
			// trusted chain is refused if a handler sets it to false.
			biDecision[0] = (exception == null);
			certificateAuthType = authType;
			if (isServer) {
				byte[] crt = StringUtil2.toBytes(txtCert);
				serverCertificate = new CertificateData(crt);
				fireServerAuthentication(crt, subjectName, issuerName, basicTrustExpl, biDecision);
			} 
			else {
				fireClientAuthentication(StringUtil2.toBytes(txtCert), subjectName, issuerName, basicTrustExpl, biDecision);
			}

			if (!biDecision[0]) {
				// When a handler refuses, the stored reason is rethrown if there is one; otherwise
				// a generic CertificateException is thrown.
				if (exception != null) {
					throw exception;
				}
				else {
					throw new CertificateException("Server not trusted by the user");
				}
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certChain, String authType) throws CertificateException {
			checkTrust(certChain, authType, true);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] certChain, String authType) throws CertificateException {
			checkTrust(certChain, authType, false);
		}

		/**
		 * Only the platform manager's issuers are advertised; the user-chosen and extra trusted
		 * certificates are not included.
		 */
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return delegate.getAcceptedIssuers();
		}
	}


	/**
	 * Clearing the context makes the next connectSocket build a new one.
	 */
	@Override
	protected void resetContext() {
		sslContext = null;
	}

	@Override
	protected Object getContext() {
		return sslContext;
	}

	/**
	 * Any value that is not an SSLContext fails with ClassCastException.
	 */
	@Override
	protected void setContext(Object context) {
		sslContext = (SSLContext)context;
	}

	/**
	 * Wraps the connected socket s in TLS. A passed session is first vetted for reuse, and a new
	 * SSLContext is built whenever there is no usable session or no context. A reused session is
	 * then injected into its context's host/port cache. Exceptions are passed to reportError
	 * rather than thrown, and afterConnect runs in either case.
	 */
	@Override
	protected void connectSocket(Socket s, String address, boolean skipValidation, Object session, boolean autoClose) throws CompressionException {
		try {
			if (session != null && session instanceof SSLSession) {
				SSLSession sslSession = (SSLSession)session;
				// An invalid session is dropped, which forces a full handshake.
				if (!sslSession.isValid()) {
					session = null;
					log("Skip reusing the previous SSLSession, the previous session is invalid");
				}
				else if (!skipValidation) {
					// When skipValidation is true this host check is skipped, and the session is
					// reused regardless of host.
					SocketAddress sockAddr = s.getRemoteSocketAddress();
					if (sockAddr instanceof InetSocketAddress) {
						InetSocketAddress inetAddr = (InetSocketAddress)sockAddr;
						String host = inetAddr.getHostName();
						if (host == null || host.length() == 0) {
							host = inetAddr.getAddress().getHostAddress();
						}						
						if (host == null) { host = ""; }
						if (!host.equals(sslSession.getPeerHost())) {
							session = null;
							log(
								"Skip reusing the previous SSLSession," +
								" the previous session is for \"" + sslSession.getPeerHost() + "\"," +
								" the current session is for \"" + host + "\""
							);
						}
					}
				}
			}

			// Create SSLContext if it is null
			if (session == null || sslContext == null) {
				// An empty value or "*" selects the default provider, or BCJSSE in FIPS mode,
				// which must then be installed; any other value names the provider explicitly.
				if (sslProvider.length() == 0 || sslProvider.equals("*")) {
					if (fipsMode) {
						try {
							sslContext = SSLContext.getInstance(sslProtocol, "BCJSSE");
						} catch (NoSuchProviderException nspex) {
							throw new CompressionException("The required FIPS SSL provider 'BCJSSE' could not be found.");
						}
					} else {
						sslContext = SSLContext.getInstance(sslProtocol);
					}
				}
				else {
					sslContext = SSLContext.getInstance(sslProtocol, sslProvider);
				}

				// Init managers for SSL connection
				if (keyManagers == null) {
					// Managers are created once and reused by later contexts; see the fields for
					// when they remain null.
					initKeyManagers();
				}
				if (trustManagers == null) {
					initTrustManagers();
				}

				// In FIPS mode the randomness comes from the BCFIPS "DEFAULT" SecureRandom;
				// otherwise null lets the context use its default source.
				sslContext.init(keyManagers, trustManagers,
					fipsMode ? SecureRandom.getInstance("DEFAULT", "BCFIPS") : null );
			}
			
			if (address == null || address.trim().length() == 0) {
				// Without an explicit address, the peer's IP text becomes the host given to the
				// SSL socket.
				address = s.getInetAddress().getHostAddress();
			}

			int port = s.getPort();
			log("Creating SSL socket.");

			// Create the SSL socket
			sslSocket = (SSLSocket)sslContext.getSocketFactory().
				createSocket(s, address, port, autoClose);
			// Registration relies on the JDK session context's private sessionHostPortCache field
			// and its put method.
			if (session != null && session instanceof SSLSession) {
				// Register the previous session in the host/port cache of its SSLSessionContext
				try {
					SSLSession sslSession = (SSLSession)session;
					// The cache size is set to 100 entries before anything is inserted.
					SSLSessionContext sessionContext = sslSession.getSessionContext();

					// Set the Session cache size in SSLSessionContext
					sessionContext.setSessionCacheSize(100);

					// Get private field "sessionHostPortCache" in SSLSessionContext
					Field field = sessionContext
						.getClass()
						.getDeclaredField("sessionHostPortCache");
					field.setAccessible(true);
					Object cache = field.get(sessionContext);
					// Retrieve the inner method "put" in class "sessionHostPortCache"
					Method method = cache.getClass().getDeclaredMethod(
						"put", new Class[]{Object.class, Object.class});
					method.setAccessible(true);
					// Reuse current Session, two forms: hostname/port and ip/port
					String addressAddr = String.format(
						"%s:%s",
						s.getInetAddress().getHostAddress(),
						String.valueOf(s.getPort())
					);
					String addressName = String.format(
						"%s:%s",
						s.getInetAddress().getHostName(),
						String.valueOf(s.getPort())
					).toLowerCase();
					method.invoke(cache, addressAddr, sslSession);
					method.invoke(cache, addressName, sslSession);
				}
				catch (NoSuchFieldException ex) {
					// Reflection failures are only logged; the socket is still used, just without
					// the session registered.
					log("Failed to add session cache: No field sessionHostPortCache in SSLSessionContext");
				}
				catch (Exception ex) {
					log("Failed to add session cache: " + ex.getMessage());
				}
			}
		}
		catch (Exception ex) {
			reportError(new CompressionException(ex));
		}

		afterConnect();
	}
	
	@Override
	protected void setEnabledProtocols(boolean loadIdentity) {
		// The base class runs first; the protocol list is then narrowed on sslSocket, which must
		// already exist from connectSocket.
		super.setEnabledProtocols(loadIdentity);
		String[] supportedProtocols = sslSocket.getSupportedProtocols();
		Vector enabledProtocols = new Vector();
		StringBuilder enabledProtocolsLog = new StringBuilder();

		for (int i = 0; i < protocolFlags.length; i++) {
			// protocolFlags and protocolNames are parallel arrays: a name is requested when its
			// bit is set in enabledProtocolFlags, and enabled only if the socket also supports it.
			if ((enabledProtocolFlags & protocolFlags[i]) != 0) {
				int len = enabledProtocolsLog.length();
				for (int j = 0; j < supportedProtocols.length; j++) {
					if (protocolNames[i].equals(supportedProtocols[j])) {
						enabledProtocols.addElement(protocolNames[i]);
						enabledProtocolsLog.append(
							(enabledProtocolsLog.length() > 0 ? "; " : "") + protocolNames[i]
						);
						break;
					}
				}				

				// An unchanged log length means no supported entry matched, so this requested
				// protocol is logged as unsupported.
				if (len == enabledProtocolsLog.length()) {
					log(protocolNames[i] + " is not supported in the current JRE.");
				}
			}
		}
		
		// If none of the requested protocols is supported, the error is reported and the socket
		// keeps its default protocols.
		if (enabledProtocolsLog.length() == 0) {
			Exception e = new Exception(
				"The specified TLS versions are not supported in this runtime environment."
			);
			reportError(e);
			log(e.getMessage());
		}
		else {
			log("Enabling requested protocols [" + enabledProtocolsLog.toString() + "]");
			// For example, requesting TLSv1.2 and TLSv1.3 when only TLSv1.2 is supported enables
			// just {"TLSv1.2"} and logs TLSv1.3 as unsupported.
			String[] p = (String[])enabledProtocols.toArray(new String[enabledProtocols.size()]);
			sslSocket.setEnabledProtocols(p);

			if (alpnProtocols.length() > 0) {
				try {
					// Looked up by reflection so that runtimes without ALPN support still load this class
					Class classSSLParameters = Class.forName("javax.net.ssl.SSLParameters");
					Class classSSLSocket = Class.forName("javax.net.ssl.SSLSocket");

					Method getSSLParameters = classSSLSocket.getDeclaredMethod("getSSLParameters");
					Object o = getSSLParameters.invoke(sslSocket);
					Method methodSetAppProtocols = classSSLParameters.getDeclaredMethod("setApplicationProtocols", new Class[] { String[].class });
					// alpnProtocols is split on commas into application protocol names, for
					// example "h2,http/1.1".
					methodSetAppProtocols.invoke(o, new Object[]{StringUtil2.split(alpnProtocols, ",", true, false)});
					Method setSSLParameters = classSSLSocket.getDeclaredMethod("setSSLParameters", new Class[]{o.getClass()});
					// The parameters are read, changed and written back, because changes to the
					// SSLParameters object returned by the socket take effect only once set on it.
					setSSLParameters.invoke(sslSocket, o);
				}
				catch (Exception e){
					// An ALPN failure is logged and reported, but the protocols already enabled
					// stay in place.
					log("Error on set ALPN extension: " + e.getMessage());
					reportError(e);
				}
			}
		}
	}

	/**
	 * Looks for "TLSv1.3", ignoring case, among the supported protocols of the default context: a
	 * BCJSSE "Default" context in FIPS mode, or otherwise SSLContext.getDefault looked up by
	 * reflection.
	 */
	public static boolean isTls13Supported() {
		try {
			Object ctx = null;
			if (BaseWriter3.fipsEnabled) {
				ctx = SSLContext.getInstance("Default", "BCJSSE");
			}
			else {
				Method m1 = SSLContext.class.getDeclaredMethod("getDefault");
				ctx = m1.invoke(null);
			}

			Method m2 = SSLContext.class.getDeclaredMethod("getSupportedSSLParameters");
			Object sslParams = m2.invoke(ctx);

			Method m3 = sslParams.getClass().getDeclaredMethod("getProtocols");
			String[] protocols = (String[]) m3.invoke(sslParams);

			for (int i = 0; i < protocols.length; i++)
				if (StringUtil2.equalsIgnoreCase(protocols[i], "TLSv1.3"))
					return true;

			return false;
		}
		catch (Exception ex) {
			// Only a missing BCJSSE provider in FIPS mode is raised as an error; any other failure
			// returns false.
			if (BaseWriter3.fipsEnabled && ex instanceof NoSuchProviderException)
				throw new CompressionException(
					202, 
					"TLS 1.3 is not supported with the platform SSL provider (BCJSSE could not be loaded)."
				);
			return false;
		}
	}

}
