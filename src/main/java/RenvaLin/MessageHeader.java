package RenvaLin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Hashtable;

/**
 * The header values of a B2B message (RosettaNet service and delivery headers, AS2-style
 * transfer headers): identifiers of the parties and documents, process and transaction codes,
 * security flags (signed, encrypted, signature algorithm), content settings and the attachments
 * (by file name, read from the attachment path).
 */
public class MessageHeader {
	private final Object id;
	private final Hashtable<String, String> values = new Hashtable<String, String>();
	private final Hashtable<String, Attachment> attachments = new Hashtable<String, Attachment>();
	private byte[] signature = AlgorithmNames.toOid("sha1");
	private boolean contentIdWithBrackets = true;
	private final String contentId = IdGenerator.newId();

	public MessageHeader(Object id) {
		this.id = id;
	}

	public Object getId() {
		return id;
	}

	/** A value by name, "" when unset. */
	public String get(String name) {
		String v = values.get(name.toLowerCase());
		return v == null ? "" : v;
	}

	private void set(String name, String value) {
		if (value == null || value.length() == 0)
			values.remove(name.toLowerCase());
		else
			values.put(name.toLowerCase(), value);
	}

	private boolean flag(String name) {
		return "true".equals(get(name));
	}

	private void flag(String name, boolean value) {
		set(name, value ? "true" : "");
	}

	public void setSenderId(String value) throws CompressionException {
		set("SenderId", value);
	}

	public void setRecipientId(String value) throws CompressionException {
		set("RecipientId", value);
	}

	public void setAgreementId(String value) throws CompressionException {
		set("AgreementId", value);
	}

	public void setTradingPartner(String value) throws CompressionException {
		set("TradingPartner", value);
	}

	public void setDocumentId(String value) throws CompressionException {
		set("DocumentId", value);
	}

	public void setGroupId(String value) throws CompressionException {
		set("GroupId", value);
	}

	public void setInterchangeId(String value) throws CompressionException {
		set("InterchangeId", value);
	}

	public void setControlNumber(String value) throws CompressionException {
		set("ControlNumber", value);
	}

	public void setSubject(String value) throws CompressionException {
		set("Subject", value);
	}

	public void setFromPartner(String value) throws CompressionException {
		set("FromPartner", value);
	}

	public void setToPartner(String value) throws CompressionException {
		set("ToPartner", value);
	}

	public void setTransactionType(String value) throws CompressionException {
		set("TransactionType", value);
	}

	public void setStandard(String value) throws CompressionException {
		set("Standard", value);
	}

	public void setVersionName(String value) throws CompressionException {
		set("VersionName", value);
	}

	public void setProcessCode(String value) throws CompressionException {
		set("ProcessCode", value);
	}

	public void setGlobalProcess(String value) throws CompressionException {
		set("GlobalProcess", value);
	}

	public void setSender(String value) throws CompressionException {
		set("Sender", value);
	}

	public void setTransactionCode(String value) throws CompressionException {
		set("TransactionCode", value);
	}

	public void setTransactionId(String value) throws CompressionException {
		set("TransactionId", value);
	}

	public void setEnvelopeId(String value) throws CompressionException {
		set("EnvelopeId", value);
	}

	public void setFileName(String value) throws CompressionException {
		set("FileName", value);
	}

	public void setAttachmentPath(String value) throws CompressionException {
		set("AttachmentPath", value);
	}

	public void setHeaderValue(String value) throws CompressionException {
		set("HeaderValue", value);
	}

	public void setPayload(String value) throws CompressionException {
		set("Payload", value);
	}

	public void setRetryToken(String value) throws CompressionException {
		set("RetryToken", value);
	}

	public void setCorrelationId(String value) throws CompressionException {
		set("CorrelationId", value);
	}

	public void setReplyTo(String value) throws CompressionException {
		set("ReplyTo", value);
	}

	public void setCharset(String value) throws CompressionException {
		set("Charset", value);
	}

	public void setContentType(String value) throws CompressionException {
		set("ContentType", value);
	}

	public void setDigest(String value) throws CompressionException {
		set("Digest", value);
	}

	public void setPriority(String value) throws CompressionException {
		set("Priority", value);
	}

	public void setRoute(String value) throws CompressionException {
		set("Route", value);
	}

	public void setHopCount(String value) throws CompressionException {
		set("HopCount", value);
	}

	public void setTimeout(int seconds) throws CompressionException {
		if (seconds < 0)
			throw new CompressionException(202, "Timeout must not be negative.");
		set("Timeout", String.valueOf(seconds));
	}

	public int getTimeout() {
		return get("Timeout").length() == 0 ? 0 : Integer.parseInt(get("Timeout"));
	}

	public void setEncrypted(boolean value) {
		flag("Encrypted", value);
	}

	/** Incoming messages must be encrypted (the same flag as Encrypted). */
	public void setRequireEncryption(boolean value) {
		flag("Encrypted", value);
	}

	public boolean isEncrypted() {
		return flag("Encrypted");
	}

	public void setSigned(boolean value) {
		flag("Signed", value);
	}

	/** Incoming messages must be signed (the same flag as Signed). */
	public void setRequireSignature(boolean value) {
		flag("Signed", value);
	}

	public boolean isSigned() {
		return flag("Signed");
	}

	public void setNormalized(boolean value) {
		flag("Normalized", value);
	}

	public void setRequireFlag(boolean value) {
		flag("RequireFlag", value);
	}

	public void setDifferentContentAllowed(boolean value) {
		flag("AllowDifferentContentType", value);
	}

	public void setAllowDifferentContentType(boolean value) {
		flag("AllowDifferentContentType", value);
	}

	public boolean isAllowDifferentContentType() {
		return flag("AllowDifferentContentType");
	}

	public void setIncludePrologueAndDTD(boolean value) {
		flag("IncludePrologueAndDTD", value);
	}

	public boolean isIncludePrologueAndDTD() {
		return flag("IncludePrologueAndDTD");
	}

	public String getGlobalProcessCode() { return get("GlobalProcessCode"); }
	public void setGlobalProcessCode(String v) { set("GlobalProcessCode", v); }
	public String getFromPartnerClassificationCode() { return get("FromPartnerClassificationCode"); }
	public void setFromPartnerClassificationCode(String v) { set("FromPartnerClassificationCode", v); }
	public String getToPartnerClassificationCode() { return get("ToPartnerClassificationCode"); }
	public void setToPartnerClassificationCode(String v) { set("ToPartnerClassificationCode", v); }
	/** The transaction code as a config option: the same value as setTransactionCode. */
	public String getTransactionCodeOption() { return get("TransactionCode"); }
	public void setTransactionCodeOption(String v) { set("TransactionCode", v); }
	/** The transaction id as a config option: the same value as setTransactionId. */
	public String getTransactionIdOption() { return get("TransactionId"); }
	public void setTransactionIdOption(String v) { set("TransactionId", v); }
	public String getAttachmentPath() { return get("AttachmentPath"); }
	public String getAttachmentOutputPath() { return get("AttachmentOutputPath"); }
	public void setAttachmentOutputPath(String v) { set("AttachmentOutputPath", v); }

	/** The service header as received (setHeaderValue). */
	public String getParsedServiceHeader() {
		return get("HeaderValue");
	}

	/** The name of an attachment to send, read from the attachment path (or as given, when it is a path). */
	public void setAttachmentFilename(String name) throws CompressionException {
		if (name == null || name.length() == 0)
			return;
		File f = new File(getAttachmentPath().length() == 0 ? name : new File(getAttachmentPath(), name).getPath());
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			throw new CompressionException(e, 211, "The attachment " + f + " could not be read.");
		}
		attachments.put(f.getName(), new Attachment("application/octet-stream", f.getName(), in, ""));
		set("AttachmentFilename", f.getName());
	}

	public Hashtable<String, Attachment> getAttachments() {
		return attachments;
	}

	/** The DER OID of the signature (digest) algorithm. */
	public byte[] getSignatureBytes() {
		return signature;
	}

	public void setSignatureAlgorithm(String name) throws CompressionException {
		signature = AlgorithmNames.toOid(name);
	}

	/** The content id of the message body, in angle brackets unless ContentIdWithBrackets is off. */
	public String getContentId() {
		return contentIdWithBrackets ? "<" + contentId + ">" : contentId;
	}

	public void setContentIdWithBrackets(boolean value) {
		contentIdWithBrackets = value;
	}
}
