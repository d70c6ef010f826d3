package RenvaLin;

import java.math.BigInteger;

/**
 * Builds the TrustRequest and TrustResponse XML fragments for a certificate read from the
 * configured key store.
 */
public class TrustRequest extends BaseState {
	/** The certificate issuer name.*/
	private BufferList issuerName = new BufferList();
	/** The certificate serial number in base 10 (decimal format).*/
	private BufferList serialNumber = new BufferList();
	/** The encoded certificate.*/
	private byte[] certificate = new byte[0];
	/** The certificate content identifier.*/
	private BufferList contentId = new BufferList();
	/** The date by which the remote party is expected to process the request.*/
	private BufferList respondByDate = new BufferList();
	/** The response URL.*/
	private BufferList responseUrl = new BufferList();
	/** The certificate usage identifiers (bit flags).*/
	private int certUsage = 15;
	/** The certificate status code.*/
	private int certStatus = 0;
	/** The rejection reason.*/
	private BufferList rejectionReason = new BufferList();
	/** The storage location flags.*/
	private int storeFlags = 0;
	/** The storage location name.*/
	private byte[] storeName = StringUtil2.toBytes("MY");
	/** The storage location alias.*/
	private String alias = "";
	/** The repository password.*/
	private String password = "";
	
	public TrustRequest() {
		this(true);
	}
	
	/**
	 * When false, contentId stays empty until loadRequest or loadResponse assigns an id without
	 * the ".p7b" suffix.
	 */
	public TrustRequest(boolean generateContentId) {
		// Default to generating Id value
		if (generateContentId) {
			contentId.set(IdGenerator.newId() + ".p7b");
		}
	}
	
	public byte[] getCertificate() {
		return this.certificate;
	}
	
	public String getContentId() {
		return contentId.get();
	}
	
	/** The key store the certificate is read from (flags 2 = PKCS12 file, else JKS). */
	public void setStore(int storeFlags, String storeName, String alias, String password) {
		this.storeFlags = storeFlags;
		this.storeName = StringUtil2.toBytes(storeName);
		this.alias = alias;
		this.password = password;
	}
	
	public void setRespondByDate(String value) {
		respondByDate.set(value);
	}
	
	public void setResponseUrl(String value) {
		responseUrl.set(value);
	}
	
	/** Usage bits: 1 tlsClient, 2 tlsServer, 4 keyEncipherment, 8 digitalSignature. */
	public void setCertUsage(int value) {
		certUsage = value;
	}
	
	/** 0 none, 1 Accepted, 2 Rejected (with the rejection reason). */
	public void setCertStatus(int value, String reason) {
		certStatus = value;
		// A null reason is stored as empty text, so buildStatusXml then omits ReasonForRejection.
		rejectionReason.set(reason == null ? "" : reason);
	}
	
	public String getRequestXml(boolean isOracle) throws CompressionException {
		// Load the certificate data
		loadRequest(isOracle);
		// Generate the request
		StringBuffer xml = new StringBuffer();
		xml.append("  <TrustRequest>\r\n");
		xml.append(buildUsageXml());
		xml.append("    <RespondByDate>" + this.respondByDate.get() + "</RespondByDate>\r\n");
		xml.append("    <ResponseURL>" + this.responseUrl.get() + "</ResponseURL>\r\n");
		xml.append("    <EndEntity>\r\n");
		xml.append("      <CertificateIdentifier>\r\n");
		xml.append("        <ds:X509IssuerName>" + this.issuerName.get() + "</ds:X509IssuerName>\r\n");
		xml.append("        <ds:X509SerialNumber>" + this.serialNumber.get() + "</ds:X509SerialNumber>\r\n");
		xml.append("      </CertificateIdentifier>\r\n");
		xml.append("      <CertificateContentID>\r\n");
		xml.append("        " + this.contentId.get() + "\r\n");
		xml.append("      </CertificateContentID>\r\n");
		xml.append("    </EndEntity>\r\n");
		xml.append("  </TrustRequest>\r\n");
		return xml.toString();
	}
	
	public String getResponseXml(boolean oracleDn) throws CompressionException {
		StringBuffer xml = new StringBuffer();
		// Load any missing certificate data
		loadResponse(oracleDn);
		// Generate the response
		xml.append("  <TrustResponse>\r\n");
		xml.append(buildStatusXml());
		xml.append("    <CertificateReference>\r\n");
		xml.append("      <ds:X509IssuerName>" + this.issuerName.get() + "</ds:X509IssuerName>\r\n");
		xml.append("      <ds:X509SerialNumber>" + this.serialNumber.get() + "</ds:X509SerialNumber>\r\n");
		xml.append("    </CertificateReference>\r\n");
		xml.append("  </TrustResponse>\r\n");
		return xml.toString();
	}
	
	private String buildUsageXml() {
		StringBuffer xml = new StringBuffer();
		// Check the client usage bit
		if ((this.certUsage & 1) == 1) {
			xml.append("    <CertUsage>tlsClient</CertUsage>\r\n");
		}
		// Check the server usage bit
		if ((this.certUsage & 2) == 2) {
			xml.append("    <CertUsage>tlsServer</CertUsage>\r\n");
		}
		// Check the key encipherment usage bit
		if ((this.certUsage & 4) == 4) {
			xml.append("    <CertUsage>keyEncipherment</CertUsage>\r\n");
		}
		// Check the digital signature usage bit
		if ((this.certUsage & 8) == 8) {
			xml.append("    <CertUsage>digitalSignature</CertUsage>\r\n");
		}
		
		return xml.toString();
	}
	
	private String buildStatusXml() {
		StringBuffer xml = new StringBuffer();
		
		// No response status
		if (this.certStatus == 0) {
			xml.append("    <CertStatus></CertStatus>\r\n");
		}
		// Accepted response status
		if (this.certStatus == 1) {
			xml.append("    <CertStatus>Accepted</CertStatus>\r\n");
		}
		// Rejected response status
		if (this.certStatus == 2) {
			xml.append("    <CertStatus>Rejected</CertStatus>\r\n");
			if (rejectionReason.length() > 0) {
				xml.append("    <ReasonForRejection>" + this.rejectionReason.get() + "</ReasonForRejection>\r\n");
			}
		}
		
		return xml.toString();
	}
	
	private void loadRequest(boolean oracleDn) throws CompressionException {
		// Read in the certificate/key
		try {
			// Any failure here, including a bad serial conversion, is reported as
			// CompressionException code 508.
			StoredCertificate keystore = new StoredCertificate(this.storeFlags, this.storeName, this.alias, this.password);
			this.certificate = keystore.getEncoded();
			// Copy the certificate information
			issuerName.set(oracleDn ? convertDnAttributes(keystore.getIssuer()) : keystore.getIssuer());
			this.serialNumber.set(hexToDecimal(keystore.getSerialNumber()));
		}
		catch (Exception ex) {
			throw new CompressionException(508, "Failed to initialize certificate information: " + CompressionException.describe(ex));
		}
		// Set the content identifier if necessary
		if (contentId.length() == 0) {
			contentId.set(IdGenerator.newId());
		}
	}
	
	private void loadResponse(boolean oracleDn) throws CompressionException {
		// Check if any certificate attribute values are missing
		try {
			StoredCertificate keystore = null;
			// The key store is opened at most once, and only when a value is missing.
			if (this.issuerName.length() == 0) {
				keystore = new StoredCertificate(this.storeFlags, this.storeName, this.alias, this.password);
				this.issuerName.set(oracleDn ? convertDnAttributes(keystore.getIssuer()) : keystore.getIssuer());
			}
			if (this.serialNumber.length() == 0) {
				// Create the keystore if this hasn't been done already
				if (keystore == null) {
					keystore = new StoredCertificate(this.storeFlags, this.storeName, this.alias, this.password);
				}
				this.serialNumber.set(hexToDecimal(keystore.getSerialNumber()));
			}
		}
		catch (Exception ex) {
			throw new CompressionException(508, "Failed to initialize certificate information: " + CompressionException.describe(ex));
		}
		// Set the content identifier if necessary
		if (contentId.length() == 0) {
			contentId.set(IdGenerator.newId());
		}
	}
	
	/** Converts the short DN attribute identifiers E, S and T to EMAIL, ST and TITLE.*/
	private String convertDnAttributes(String dn) {
		// Attribute names are trimmed and matched regardless of case. Other names and all values
		// are copied as written. An entry that does not split into exactly two parts is dropped,
		// but its comma is still written, so "CN=a,x,O=b" becomes "CN=a,,O=b".
		String[] entries = StringUtil2.split(dn, ",", true, false);
		StringBuffer x509Name = new StringBuffer();
		for (int i = 0; i < entries.length; ++i) {
			// Add the value separator
			if (i > 0) {
				x509Name.append(",");
			}
			// Map the attribute names
			String[] value = StringUtil2.split(entries[i], "=", true, false);
			if (value.length == 2) {
				if (value[0].trim().toUpperCase().equals("E")) {
					// EMAIL
					x509Name.append("EMAIL");
				}
				else if (value[0].trim().toUpperCase().equals("S")) {
					// State attribute
					x509Name.append("ST");
				}
				else if (value[0].trim().toUpperCase().equals("T")) {
					// Title attribute
					x509Name.append("TITLE");
				}
				else {
					x509Name.append(value[0]);
				}
				x509Name.append("=");
				x509Name.append(value[1]);
			}
		}
		return x509Name.toString();
	}
	
	/** Converts the hexadecimal serial number representation to its decimal string.*/
	public static String hexToDecimal(String hex) throws CompressionException {
		try {
			// Short values are converted directly
			if (hex.length() < 16) {
				return StringUtil2.parseHexNumber(hex) + "";
			}
			// Convert from hex to decimal
			if (hex.length() % 2 != 0) {
				hex = "0" + hex;
			}
			ByteBuffer2 bb = new ByteBuffer2();
			byte[] b = new byte[1];
			// Pairs are taken from the right, so bb holds the bytes least significant first. They
			// are reversed into bytes[1..] below. For example, "0102" gives bb [2,1], then bytes
			// [0,1,2], then "258".
			while (hex.length() > 0) {
				String val = hex.substring(hex.length() - 2);
				hex = hex.substring(0, hex.length() - 2);
				b[0] = (byte)(int)StringUtil2.parseHexNumber(val);
				bb.append(b);
			}
			byte[] bytes = new byte[bb.size() + 1];
			// The zero lead byte keeps BigInteger positive when the top byte has its high bit set,
			// as in a serial starting with "FF".
			bytes[0] = 0;
			for (int i = 1; i < bytes.length; ++i) {
				bytes[i] = bb.byteAt(bb.size() - i);
			}
			return new BigInteger(bytes).toString();
		}
		catch (Exception ex) {
			// By this point hex holds only the part not yet consumed, possibly with the added "0".
			throw new CompressionException(508, "Failed to convert hex string to decimal string (hex=" + hex + ").");
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		try {
			// The constructor generates a content id, which the copy below overwrites. certificate
			// is not copied, so the clone holds an empty array until getRequestXml reloads it.
			TrustRequest obj = new TrustRequest();
			
			// Copy all members
			obj.issuerName.set(this.issuerName.get());
			obj.serialNumber.set(this.serialNumber.get());
			obj.contentId.set(this.contentId.get());
			obj.respondByDate.set(this.respondByDate.get());
			obj.responseUrl.set(this.responseUrl.get());
			obj.rejectionReason.set(this.rejectionReason.get());
			obj.certUsage = this.certUsage;
			obj.certStatus = this.certStatus;
			obj.storeFlags = this.storeFlags;
			obj.storeName = StringUtil2.copy(this.storeName);
			obj.alias = this.alias;
			obj.password = this.password;
			
			return obj;
		}
		catch (Exception ex) {
			return super.clone();
		}
	}
}
