/*
 * Signs, encrypts and verifies an in-memory message with PGP, and can wrap the result as
 * multipart/signed or multipart/encrypted MIME. The data and contentType fields are both input and
 * output: each operation reads them and then overwrites them with its result. Each call sends the
 * work either to a provider class loaded by reflection (providerMode 0, after loadProvider) or to
 * a PgpEngine configured from the key and algorithm fields. Engine events arrive through the
 * PgpEventListener methods, which may fill in missing passphrases on the shared engine before
 * forwarding to the constructor's listener.
 */
package RenvaLin;

import java.lang.reflect.InvocationTargetException;

public class PgpSecureMessage extends BaseWriter implements PgpEventListener {
	private int providerMode = 1;
	private String providerClassName = "";
	private String providerName = "IPWorksGISBPGPProvider";
	private boolean validateKeys = true;
	private Class providerClass = null;
	/**
	 * Instance created by loadProvider; the reflective encrypt, sign and verify calls invoke their
	 * methods on it.
	 */
	private Object provider = null;
	private byte[] data = new byte[0];
	/**
	 * Header text for data: prepended before headerSeparator when the matching prependHeaderOn
	 * flag applies, used as the signed body part's header, and replaced by the multipart header
	 * after wrapping.
	 */
	private String contentType = "";
	private boolean boundaryUnquoted = false;
	private boolean signedBodyAsPart = true;
	private boolean transferEncoded = false;
	private boolean prependHeaderOnEncrypt = true;
	private boolean prependHeaderOnSign = false;
	private boolean prependHeaderOnVerify = false;
	private byte[] keyDataPrimary = null;
	private byte[] keyDataSecondary = null;
	private String keyFile = "";
	private String secretKeyUserId = "";
	private String secretKeyPassphrase = "";
	private String keyPassphrase = "";
	/**
	 * Sent as micalg in the multipart/signed header as stored, while the engine receives it
	 * through normalizeHashAlgorithm.
	 */
	private String hashAlgorithm = "sha256";
	private String encryptingAlgorithm = "";
	private String compressionMethod = "";
	private String dsaHashSelection = "";
	private boolean armorOutput = false;
	private boolean textMode = false;
	private PgpEventListener listener = null;
	/**
	 * Engine kept for the object's lifetime: verifyNative reuses it and the passphrase callbacks
	 * edit its key lists, whereas encrypt and sign build a fresh engine per call.
	 */
	private PgpEngine engine;
	private int compressionLevel = 1;

	/**
	 * Constructor
	 * 
	 * @param obj listener
	 */
	public PgpSecureMessage(Object obj, Object config) {
		super(config);
		providerClassName = "";
		engine = new PgpEngine(this, config);
		// A listener argument that does not implement PgpEventListener is ignored, and the
		// callbacks then forward nothing.
		if (obj instanceof PgpEventListener) {
			listener = (PgpEventListener)obj;
		}
	}

	/**
	 * Compression Level for PGP operation.
	 */
	public int getCompressionLevel() {
		return compressionLevel;
	}

	public void setCompressionLevel(int level) {
		compressionLevel = level;
		// Also pushed to the shared engine at once; configureEngine applies the stored level again
		// to each engine it prepares.
		engine.setCompressionLevel(compressionLevel);
	}

	/**
	 * The primary PGP key.
	 */
	public void setKeyDataPrimary(byte[] key) {
		// When non-empty, configureEngine builds the key entries from this and the secondary key
		// instead of keyFile.
		keyDataPrimary = key;
	}

	/**
	 * The secondary PGP key.
	 */
	public void setKeyDataSecondary(byte[] key) {
		keyDataSecondary = key;
	}

	/**
	 * The input and output data.
	 */
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String type) {
		contentType = type;
	}

	/**
	 * Indicates whether or not the MIME boundary parameter is unquoted.
	 */
	public void setBoundaryUnquoted(boolean unquoted) {
		boundaryUnquoted = unquoted;
	}

	public void setTransferEncoded(boolean encoded) {
		transferEncoded = encoded;
	}

	/**
	 * Whether the signed body is added as a MIME part with its own content type.
	 */
	public boolean isSignedBodyAsPart() {
		return signedBodyAsPart;
	}

	public void setSignedBodyAsPart(boolean b) {
		signedBodyAsPart = b;
	}

	/**
	 * Whether the content type header is prepended to the data before encrypting.
	 */
	public boolean isPrependHeaderOnEncrypt() {
		return prependHeaderOnEncrypt;
	}

	public void setPrependHeaderOnEncrypt(boolean b) {
		prependHeaderOnEncrypt = b;
	}

	/**
	 * The provider mode; 0 uses the loaded provider class, any other value the built-in engine.
	 */
	public int getProviderMode() {
		return providerMode;
	}

	public void setProviderMode(int nValue) {
		providerMode = nValue;
	}

	/**
	 * The API for validating Keys.
	 */
	public boolean isValidateKeys() {
		return validateKeys;
	}

	public void setValidateKeys(boolean b) {
		validateKeys = b;
	}

	/**
	 * Whether the content type header is prepended to the data before signing.
	 */
	public boolean isPrependHeaderOnSign() {
		return prependHeaderOnSign;
	}

	public void setPrependHeaderOnSign(boolean b) {
		prependHeaderOnSign = b;
	}

	/**
	 * Whether the content type header is prepended to the data before verifying.
	 */
	public boolean isPrependHeaderOnVerify() {
		return prependHeaderOnVerify;
	}

	public void setPrependHeaderOnVerify(boolean b) {
		prependHeaderOnVerify = b;
	}

	/**
	 * Defines whether or not output data is armored.
	 */
	public boolean isArmorOutput() {
		return armorOutput;
	}

	public void setArmorOutput(boolean b) {
		armorOutput = b;
	}

	/**
	 * Whether the engine works in text mode.
	 */
	public boolean isTextMode() {
		return textMode;
	}

	public void setTextMode(boolean nValue) {
		textMode = nValue;
	}

	/**
	 * Loads and instantiates the PGP provider class with the given fully qualified name.
	 */
	public void loadProvider(String className) throws CompressionException {
		try {
			// Assigned before loading, so the name is kept even when loading fails.
			providerClassName = className;

			providerClass = Class.forName(className);
			// Needs a public no-argument constructor; any Throwable, errors included, becomes a
			// CompressionException with code 665.
			provider = providerClass.newInstance();
		} catch (Throwable e) {
			Throwable t = e;

			// Peels nested InvocationTargetException layers so the reported cause is the innermost
			// one.
			while (t instanceof InvocationTargetException) {
				t = t.getCause();
			}

			throw new CompressionException(t, 665,
					"Unable to load the PGP Provider");
		}
	}

	/**
	 * The class name of the PGP provider.
	 */
	public String getProviderClassName() {
		return providerClassName;
	}

	/**
	 * Maps "pgp-sha1" and "pgp-md5", ignoring case, to "sha1" and "md5"; any other value comes
	 * back unchanged with its original case, so "SHA256" stays "SHA256".
	 */
	private static String normalizeHashAlgorithm(String string) {
		String lower = string.toLowerCase();

		if (lower.equals("pgp-sha1")) {
			return "sha1";
		}

		if (lower.equals("pgp-md5")) {
			return "md5";
		}

		return string;
	}

	/**
	 * Encrypts the data, optionally signing it, and optionally wraps the result
	 * as multipart/encrypted MIME.
	 */
	public void encryptMessage(boolean b, boolean signAndEncrypt) throws CompressionException {
		ByteBuffer2 buffer = new ByteBuffer2();

		// The first argument means wrap in MIME; only then, and only with prependHeaderOnEncrypt,
		// is the content-type header encrypted together with the body.
		if (prependHeaderOnEncrypt && b) {
			buffer.append(StringUtil2.toBytes(contentType));
			buffer.append(headerSeparator);
		}

		buffer.append(data);

		// This local shadows the data field, so later reads of the field go through this.data.
		byte[] data = buffer.toByteArray();

		if (providerMode == 0) {
			data = encryptWithProvider(data, signAndEncrypt);
		} else {
			data = encryptNative(data, signAndEncrypt);
		}

		if (b) {
			MimeBuilder mime = new MimeBuilder(null, this);
			mime.setIncludeHeaders(false);
			mime.setBoundaryUnquoted(boundaryUnquoted);
			mime.setTransferEncoded(transferEncoded);

			// The version part comes first, then the ciphertext as application/octet-stream.
			mime.getParts().addElement(new MimePart("Content-Type: application/pgp-encrypted", 0, StringUtil2.toAsciiBytes("Version: 1\r\n")));
			mime.getParts().addElement(new MimePart("Content-Type: application/octet-stream", 0, data));
			mime.encode();

			this.data = mime.getEncodedData();
			// With boundaryUnquoted false the boundary is wrapped in double quotes; true leaves it
			// bare. Unlike signMessage, no trailing CRLF is added.
			contentType = "Content-Type: " + "multipart/encrypted; " + "protocol=\""
					+ "application/pgp-encrypted\"; " + "boundary=" + (boundaryUnquoted ? "" : "\"")
					+ mime.getBoundary() + (boundaryUnquoted ? "" : "\"");
		} else {
			this.data = StringUtil2.copy(data);
		}
	}

	/**
	 * Signs the data and optionally wraps it with a detached signature as
	 * multipart/signed MIME.
	 */
	public void signMessage(boolean b) throws CompressionException {
		ByteBuffer2 buffer = new ByteBuffer2();

		if (prependHeaderOnSign && b) {
			buffer.append(StringUtil2.toBytes(contentType));
			buffer.append(headerSeparator);
		}

		buffer.append(data);

		// The signature covers these bytes, including the header when it was prepended, while the
		// body part below carries this.data, which has not been overwritten yet.
		byte[] data = buffer.toByteArray();

		if (providerMode == 0) {
			data = signWithProvider(data);
		} else {
			data = signNative(data);
		}

		if (b) {
			MimeBuilder mimeParts = new MimeBuilder(null, this);
			mimeParts.setIncludeHeaders(false);
			mimeParts.setBoundaryUnquoted(boundaryUnquoted);
			mimeParts.setTransferEncoded(transferEncoded);

			// With signedBodyAsPart the body keeps contentType as its header; otherwise it goes in
			// with an empty header and content type.
			if (signedBodyAsPart) {
				mimeParts.getParts().addElement(new MimePart(contentType, 0, this.data));
			} else {
				MimePart part = new MimePart("", -1, this.data);
				part.setContentType("");
				mimeParts.getParts().addElement(part);
			}

			// The signature must be the second part, because verifyMessage reads part 0 as the
			// body and part 1 as the signature.
			mimeParts.getParts().addElement(new MimePart("Content-Type: application/pgp-signature", 0, data));
			mimeParts.encode();

			this.data = mimeParts.getEncodedData();
			// micalg uses hashAlgorithm as stored, not normalized, and the header ends with CRLF.
			contentType = "Content-Type: multipart/signed; protocol=\""
					+ "application/pgp-signature\"; " + "micalg=" + hashAlgorithm + "; "
					+ "boundary=" + (boundaryUnquoted ? "" : "\"") + mimeParts.getBoundary()
					+ (boundaryUnquoted ? "" : "\"") + "\r\n";
		} else {
			this.data = StringUtil2.copy(data);
		}
	}

	/**
	 * Verifies the detached signature of multipart/signed data; the signed body
	 * and its headers replace the data and content type.
	 */
	public boolean verifyMessage() throws CompressionException {
		byte[] sig = null;
		byte[] toVerify = null;

		try {
			MimeBuilder mime = new MimeBuilder(null, this);
			mime.setBoundaryUnquoted(boundaryUnquoted);
			mime.setTransferEncoded(transferEncoded);

			// Checked case-insensitively against the whole content type string, before any
			// parsing.
			if (contentType.toLowerCase().indexOf("application/pgp-signature") == -1) {
				throw new CompressionException(0, "Data is not PGP signed data.");
			}

			mime.setContentType(contentType);
			mime.setData(data);
			mime.parse();

			// The body and its headers overwrite data and contentType before the signature is
			// checked, so they stay replaced even if a later step fails.
			data = mime.getPart(0).getData();
			contentType = mime.getPart(0).getHeaders();

			sig = mime.getPart(1).getData();

			if (mime.getPart(1).getContentType().toLowerCase().indexOf("application/pgp-signature") == -1) {
				throw new CompressionException(0, "Unable to find PGP signature.");
			}

			ByteBuffer2 buffer = new ByteBuffer2();

			// Rebuilds the signed bytes in the same shape as signMessage, so this flag has to
			// agree with the one used when signing for the bytes to match.
			if (this.prependHeaderOnVerify) {
				buffer.append(StringUtil2.toBytes(contentType));
				buffer.append(headerSeparator);
			}

			buffer.append(data);

			toVerify = buffer.toByteArray();
		} catch (Throwable e) {
			Throwable t = e;

			while (t instanceof InvocationTargetException) {
				t = t.getCause();
			}

			String message = "Unable to verify signature: " + CompressionException.describe(t);

			throw new CompressionException(t, 665, message);
		}

		if (providerMode == 0) {
			return verifyWithProvider(sig, toVerify);
		} else {
			return verifyNative(sig, toVerify);
		}
	}

	/**
	 * Calls the provider's public signAndEncrypt or encrypt method that takes one byte[]; a null
	 * or empty result counts as failure.
	 */
	private byte[] encryptWithProvider(byte[] bytes, boolean b) throws CompressionException {
		String message = "Failure to " + (b ? "sign and encrypt " : "encrypt ") + "message: ";

		// Only enforced in provider mode 0, where loadProvider must have succeeded first.
		requireProvider(message + "No PGP provider has been specified");

		byte[] ret = null;

		try {
			ret = (byte[]) providerClass.getMethod(b ? "signAndEncrypt" : "encrypt",
					new Class[] {bytes.getClass()}).invoke(provider, new Object[] {bytes});

			if (ret == null || ret.length == 0) {
				throw new CompressionException(665,
						message + "data returned from the provider was empty.");
			}
		} catch (Throwable e) {
			Throwable t = e;

			while (t instanceof InvocationTargetException) {
				t = t.getCause();
			}

			String mm = message + CompressionException.describe(t);

			throw new CompressionException(t, 665, mm);
		}

		return ret;
	}

	private byte[] signWithProvider(byte[] bytes) throws CompressionException {
		requireProvider("Unable to compute signature: No PGP provider has been specified");

		byte[] ret = null;

		try {
			ret = (byte[]) providerClass.getMethod("sign",
					new Class[] {bytes.getClass()}).invoke(provider, new Object[] {bytes});

			if (ret == null || ret.length == 0) {
				throw new CompressionException(665,
						"Failure to sign message: data returned from the provider was empty.");
			}
		} catch (Throwable e) {
			Throwable t = e;

			while (t instanceof InvocationTargetException) {
				t = t.getCause();
			}

			String message = "Unable to compute signature: " + CompressionException.describe(t);

			throw new CompressionException(t, 665, message);
		}

		return ret;
	}

	/**
	 * Invokes verifySignature(byte[], byte[]) with the signature first and the signed bytes
	 * second, and unboxes its Boolean result.
	 */
	private boolean verifyWithProvider(byte[] bytes, byte[] bytes1) throws CompressionException {
		requireProvider("Unable to verify signature: No PGP provider has been specified");

		boolean result = false;

		try {
			result = (Boolean) providerClass.getMethod("verifySignature",
					new Class[] {bytes.getClass(), data.getClass()}).invoke(provider, new Object[] {bytes, bytes1});
		} catch (Throwable e) {
			Throwable t = e;

			while (t instanceof InvocationTargetException) {
				t = t.getCause();
			}

			String message = "Unable to verify signature: " + CompressionException.describe(t);

			throw new CompressionException(t, 665, message);
		}

		return result;
	}

	private void requireProvider(String errorMsg) throws CompressionException {
		if (providerMode != 0) {
			return;
		}

		if (providerClass == null) {
			throw new CompressionException(665, errorMsg);
		}
	}

	private void configureEngine(PgpEngine e) throws Exception {
		// Reset first because the shared engine is reconfigured on every verification; the DSA
		// hash setting here is a default that dsaHashSelection may override below.
		e.reset();
		e.config("AutoSelectDSASignatureHashAlgorithm=true");
		e.setCompressionLevel(compressionLevel);

		PgpKeyEntry secKey, pubKey;

		// One key source feeds the secret, recipient and signer lists, and the single pubKey entry
		// is shared by the recipient and signer lists.
		if (keyDataPrimary != null && keyDataPrimary.length > 0) {
			secKey = new PgpKeyEntry(keyDataPrimary, keyDataSecondary, "*");
			pubKey = new PgpKeyEntry(keyDataPrimary, keyDataSecondary, "*");
		} else {
			secKey = new PgpKeyEntry(keyFile);
			pubKey = new PgpKeyEntry(keyFile);
		}

		secKey.setUserId(secretKeyUserId);
		secKey.setPassphrase(secretKeyPassphrase);
		e.getSecretKeys().add(secKey);

		pubKey.setPassphrase(keyPassphrase);
		e.getRecipientKeys().add(pubKey);
		e.getSignerKeys().add(pubKey);
		e.setOverwrite(true);
		e.setArmor(armorOutput);
		e.setTextMode(textMode);

		// Empty algorithm settings are skipped, leaving whatever the engine uses after reset.
		if (!StringUtil2.isEmpty(compressionMethod)) {
			e.setCompressionMethod(compressionMethod);
		}

		if (!StringUtil2.isEmpty(encryptingAlgorithm)) {
			e.setEncryptingAlgorithm(encryptingAlgorithm);
		}

		if (!StringUtil2.isEmpty(hashAlgorithm)) {
			e.setSigningAlgorithm(normalizeHashAlgorithm(hashAlgorithm));
		}

		if (!StringUtil2.isEmpty(dsaHashSelection)) {
			e
			.config("AutoSelectDSASignatureHashAlgorithm=" + dsaHashSelection);
		}
	}

	private byte[] encryptNative(byte[] bytes, boolean b) throws CompressionException {
		try {
			// A fresh engine per call, so encryption leaves the shared engine's state alone.
			PgpEngine e = new PgpEngine(this, config);

			configureEngine(e);
			e.setInputMessage(bytes);

			if (b) {
				e.signAndEncrypt();
			} else {
				e.encrypt();
			}

			return e.getOutputMessage();
		} catch (Throwable t) {
			String message = "Failure to " + (b ? "sign and encrypt" : "encrypt") + " message: " +
					CompressionException.describe(t);

			throw new CompressionException(t, 665, message);
		}
	}

	private byte[] signNative(byte[] bytes) throws CompressionException {
		try {
			PgpEngine e = new PgpEngine(this, config);

			configureEngine(e);
			e.setInputMessage(bytes);
			// Produces only a detached signature, which signMessage then places beside the body.
			e.setDetachedSignature(true);
			e.sign();

			return e.getOutputMessage();
		} catch (Throwable t) {
			String message = "Unable to compute signature: " + CompressionException.describe(t);

			throw new CompressionException(t, 665, message);
		}
	}

	private boolean verifyNative(byte[] bytes, byte[] bytes1) throws CompressionException {
		try {
			// Unlike encrypt and sign, verification reuses the shared engine, so the passphrase
			// callbacks act on the keys used here.
			configureEngine(engine);

			// The detached signature travels as encoded text inside a config string rather than as
			// raw bytes.
			String args = "DetachedSignatureData="
					+ StringUtil2.toText(StringUtil2.encode(8, bytes));

			engine.config(args);
			engine.setDetachedSignature(true);
			engine.setInputMessage(bytes1);
			engine.verifySignature();
		} catch (Throwable t) {
			String message = "Unable to decrypt: " + CompressionException.describe(t);

			throw new CompressionException(t, 665, message);
		}

		// Reached only when verifySignature threw nothing; every failure surfaces as a
		// CompressionException, so this method never returns false.
		return true;
	}

	@Override
	public void onWarning(String code, String description, String[] values) {
		if (listener != null) {
			listener.onWarning(code, description, values);
		}
	}

	@Override
	public void onProgress(String m, String c) {
		// When no secret-key passphrase is configured, the callback's first argument becomes the
		// passphrase of the shared engine's first secret key before the listener sees the event.
		if (StringUtil2.isEmpty(secretKeyPassphrase) && (engine.getSecretKeys().size() > 0)) {
			((PgpKeyEntry) engine.getSecretKeys().get(0)).setPassphrase(m);
		}

		if (listener != null) {
			listener.onProgress(m, c);
		}
	}

	@Override
	public void onSignatureStep(String hashAlgorithm, String keyId, String userId) {
		// Same pattern for the signer key: with no keyPassphrase set, the value passed as
		// hashAlgorithm becomes the first signer key's passphrase.
		if (StringUtil2.isEmpty(keyPassphrase) && (engine.getSignerKeys().size() > 0)) {
			((PgpKeyEntry) engine.getSignerKeys().get(0)).setPassphrase(hashAlgorithm);
		}

		if (listener != null) {
			listener.onSignatureStep(hashAlgorithm, keyId, userId);
		}
	}

	@Override
	public void onStatus(String message, int level) {
		// The remaining callbacks only forward, and do nothing when no listener was given.
		if (listener != null) {
			listener.onStatus(message, level);
		}
	}

	@Override
	public void onMessage(String messageType) {
		if (listener != null) {
			listener.onMessage(messageType);
		}
	}

	@Override
	public void onDataProgress(long bytesProcessed, int bytesTotal, int percentComplete, boolean[] ab) {
		if (listener != null) {
			listener.onDataProgress(bytesProcessed, bytesTotal, percentComplete, ab);
		}
	}
}
