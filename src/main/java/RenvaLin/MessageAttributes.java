/*
 * Holds the settings of one message. Identifying and routing fields are forwarded to a
 * MessageHeader, payload bytes and transferred headers live in a ContentBuffer, and a few values
 * such as the HTTP status code stay in fields here. getProperty is the single entry point for
 * named options: for each name it either answers a query with a string or stores a new value, and
 * it defers unknown names to BaseMessage2. Events are passed on to the parent when the parent is a
 * MessageListener.
 */
package RenvaLin;

import java.util.Vector;

public class MessageAttributes extends BaseMessage2
{
	private int mode = 0;
	private int version = 1;
	/**
	 * Reported through the HTTPStatusCode option; 200 until set.
	 */
	private int statusCode = 200;
	private ContentBuffer content = null;
	/**
	 * The MessageDigest query returns the hex of this array, which starts as BaseMessage2.EMPTY.
	 */
	private byte[] emptyBody = BaseMessage2.EMPTY;
	/**
	 * Stays null unless the constructor's parent implements MessageListener; in that case onEvent
	 * drops every event.
	 */
	private MessageListener listener = null;
	private MessageHeader header = null;

	/**
	 * Set and reported through the NormalizeCRLF option; starts false.
	 */
	private boolean normalizeCrlf = false;
	/**
	 * Set and reported through ExpectedVersion as an int; starts at 0.
	 */
	private int expectedVersion = 0;
	/**
	 * Set through responseToFile; starts empty and is echoed back as-is on query.
	 */
	private String responseFile = "";
	private boolean enabled = false;

	public MessageAttributes(Object parent, Object id)
	{
		super(id);
		this.content = new ContentBuffer();
		// The header receives the same id as the base message.
		this.header = new MessageHeader(id);
		if (parent instanceof MessageListener)
			this.listener = (MessageListener)parent;
	}

	public String getSignature()
	{
		// Derived from the header's signature bytes through AlgorithmNames; the SignatureAlgorithm
		// query answers with this value.
		return AlgorithmNames.toName(this.header.getSignatureBytes());
	}

	/**
	 * Every setter from here through setHopCount passes its value straight to the header and lets
	 * the header's CompressionException propagate.
	 */
	public void setSenderId(String senderId)
			throws CompressionException
	{
		this.header.setSenderId(senderId);
	}

	public void setRecipientId(String recipientId)
			throws CompressionException
	{
		this.header.setRecipientId(recipientId);
	}

	public void setAgreementId(String agreementId)
			throws CompressionException
	{
		this.header.setAgreementId(agreementId);
	}

	public void setTradingPartner(String tradingPartner)
			throws CompressionException
	{
		this.header.setTradingPartner(tradingPartner);
	}

	public void setDocumentId(String documentId)
			throws CompressionException
	{
		this.header.setDocumentId(documentId);
	}

	public void setGroupId(String groupId)
			throws CompressionException
	{
		this.header.setGroupId(groupId);
	}

	public void setInterchangeId(String interchangeId)
			throws CompressionException
	{
		this.header.setInterchangeId(interchangeId);
	}

	public void setControlNumber(String controlNumber)
			throws CompressionException
	{
		this.header.setControlNumber(controlNumber);
	}

	public void setSubject(String subject)
			throws CompressionException
	{
		this.header.setSubject(subject);
	}

	public void setFromPartner(String fromPartner)
			throws CompressionException
	{
		this.header.setFromPartner(fromPartner);
	}

	public void setToPartner(String toPartner)
			throws CompressionException
	{
		this.header.setToPartner(toPartner);
	}

	public void setTransactionType(String transactionType)
			throws CompressionException
	{
		this.header.setTransactionType(transactionType);
	}

	public void setEncrypted(boolean encrypted)
			throws CompressionException
	{
		this.header.setEncrypted(encrypted);
	}

	public void setStandard(String standard)
			throws CompressionException
	{
		this.header.setStandard(standard);
	}

	public void setVersionName(String versionName)
			throws CompressionException
	{
		this.header.setVersionName(versionName);
	}

	public void setSigned(boolean signed)
			throws CompressionException
	{
		this.header.setSigned(signed);
	}

	public void setProcessCode(String processCode)
			throws CompressionException
	{
		this.header.setProcessCode(processCode);
	}

	public void setGlobalProcess(String globalProcess)
			throws CompressionException
	{
		this.header.setGlobalProcess(globalProcess);
	}

	public void setSender(String sender)
			throws CompressionException
	{
		this.header.setSender(sender);
	}

	public void setDifferentContentAllowed(boolean differentContentAllowed)
			throws CompressionException
	{
		this.header.setDifferentContentAllowed(differentContentAllowed);
	}

	public void setTransactionCode(String transactionCode)
			throws CompressionException
	{
		this.header.setTransactionCode(transactionCode);
	}

	public void setTransactionId(String transactionId)
			throws CompressionException
	{
		this.header.setTransactionId(transactionId);
	}

	public void setEnvelopeId(String envelopeId)
			throws CompressionException
	{
		this.header.setEnvelopeId(envelopeId);
	}

	public void setFileName(String fileName)
			throws CompressionException
	{
		this.header.setFileName(fileName);
	}

	public void setNormalized(boolean normalized)
			throws CompressionException
	{
		this.header.setNormalized(normalized);
	}

	public void setAttachmentPath(String attachmentPath)
			throws CompressionException
	{
		this.header.setAttachmentPath(attachmentPath);
	}

	public void setAttachmentFilename(String attachmentFilename)
			throws CompressionException
	{
		this.header.setAttachmentFilename(attachmentFilename);
	}

	public void setHeaderValue(String headerValue)
			throws CompressionException
	{
		this.header.setHeaderValue(headerValue);
	}

	public void setPayload(String payload)
			throws CompressionException
	{
		this.header.setPayload(payload);
	}

	public void setRetryToken(String retryToken)
			throws CompressionException
	{
		this.header.setRetryToken(retryToken);
	}

	public void setTimeout(int timeout)
			throws CompressionException
	{
		this.header.setTimeout(timeout);
	}

	public void setCorrelationId(String correlationId)
			throws CompressionException
	{
		this.header.setCorrelationId(correlationId);
	}

	public void setReplyTo(String replyTo)
			throws CompressionException
	{
		this.header.setReplyTo(replyTo);
	}

	public void setCharset(String charset)
			throws CompressionException
	{
		this.header.setCharset(charset);
	}

	public void setContentType(String contentType)
			throws CompressionException
	{
		this.header.setContentType(contentType);
	}

	public void setDigest(String digest)
			throws CompressionException
	{
		this.header.setDigest(digest);
	}

	public void setPriority(String priority)
			throws CompressionException
	{
		this.header.setPriority(priority);
	}

	public void setRequireFlag(boolean requireFlag)
			throws CompressionException
	{
		this.header.setRequireFlag(requireFlag);
	}

	public void setRoute(String route)
			throws CompressionException
	{
		this.header.setRoute(route);
	}

	public void setHopCount(String hopCount)
			throws CompressionException
	{
		this.header.setHopCount(hopCount);
	}

	/**
	 * Payload bytes go to the content buffer, kept apart from the header fields.
	 */
	public void setData(byte[] data)
	{
		this.content.setData(data);
	}

	public void setHeaders(Vector headers)
	{
		this.content.setHeaders(headers);
	}

	/**
	 * Parses the text into a fresh header list and replaces the content headers with it; the data
	 * bytes are not touched.
	 */
	public void setDataString(String text)
	{
		Vector headers = new Vector();
		HeaderParser.parse(headers, text);
		setHeaders(headers);
	}

	/**
	 * Serves both reads and writes. When setting.isQuery() is true, the current value is returned
	 * as a string; otherwise the new value is stored and the method returns the empty string at
	 * its end. Names that match no branch fall through to BaseMessage2.
	 */
	@Override
	protected String getProperty(OptionSet setting)
			throws CompressionException
	{
		if (setting.is("AttachmentOutputPath"))
		{
			if (setting.isQuery())
				return this.header.getAttachmentOutputPath();
			this.header.setAttachmentOutputPath(setting.getValue());
		}
		else if ((setting.is("MessageDigest")) && (setting.isQuery()))
		{
			// Reached only for a query; because isQuery is part of the test, a set of
			// MessageDigest skips this branch and goes to the base class.
			return StringUtil2.toHex(emptyBody);
		}
		else if (setting.is("SignatureAlgorithm"))
		{
			if (setting.isQuery())
				return getSignature();
			this.header.setSignatureAlgorithm(setting.getValue());
		}
		else if (setting.is("NormalizeCRLF"))
		{
			// Booleans are returned by string concatenation, so a new object answers "false".
			if (setting.isQuery())
				return this.normalizeCrlf+"";
			this.normalizeCrlf  = setting.getBoolean();
		}
		else if (setting.is("ContentIdWithBrackets"))
		{
			// The query reports getContentId() while a set calls setContentIdWithBrackets, so the
			// two sides use different header members.
			if (setting.isQuery())
				return ""+this.header.getContentId();
			this.header.setContentIdWithBrackets(setting.getBoolean());
		}
		else if (setting.is("IncludePrologueAndDTD"))
		{
			if (setting.isQuery())
				return ""+this.header.isIncludePrologueAndDTD();
			this.header.setIncludePrologueAndDTD(setting.getBoolean());
		}
		else if (setting.is("TransferredHeaders"))
		{
			// TransferredHeaders and TransferredData are read-only here: a set is ignored and
			// returns the empty string without reaching the base class.
			if (setting.isQuery())
				return this.content.getHeaders().toString();
		}
		else if (setting.is("TransferredData"))
		{
			if (setting.isQuery())
				return StringUtil2.toHex(this.content.getData());
		}
		else if (setting.is("HTTPStatusCode"))
		{
			// Example: a new object answers "200"; after a set whose int value is 404, later
			// queries answer "404".
			if (setting.isQuery())
				return ""+this.statusCode;
			this.statusCode = setting.getInt();
		}
		else if (setting.is("GlobalProcessCode"))
		{
			if (setting.isQuery())
				return this.header.getGlobalProcessCode();
			this.header.setGlobalProcessCode(setting.getValue());
		}
		else if (setting.is("FromPartnerClassificationCode"))
		{
			if (setting.isQuery())
				return this.header.getFromPartnerClassificationCode();
			this.header.setFromPartnerClassificationCode(setting.getValue());
		}
		else if (setting.is("ToPartnerClassificationCode"))
		{
			if (setting.isQuery())
				return this.header.getToPartnerClassificationCode();
			this.header.setToPartnerClassificationCode(setting.getValue());
		}
		else if (setting.is("TransactionCode"))
		{
			if (setting.isQuery())
				return this.header.getTransactionCodeOption();
			this.header.setTransactionCodeOption(setting.getValue());
		}
		else if (setting.is("TransactionId"))
		{
			if (setting.isQuery())
				return this.header.getTransactionIdOption();
			this.header.setTransactionIdOption(setting.getValue());
		}
		else if (setting.is("ExpectedVersion"))
		{
			if (setting.isQuery())
				return ""+expectedVersion;
			this.expectedVersion = setting.getInt();
		}
		else if (setting.is("AllowDifferentContentType"))
		{
			if (setting.isQuery())
				return ""+this.header.isAllowDifferentContentType();
			this.header.setAllowDifferentContentType(setting.getBoolean());
		}
		else if (setting.is("RequireEncryption"))
		{
			// The query reads header.isEncrypted() while a set calls setRequireEncryption;
			// RequireSignature below pairs isSigned() with setRequireSignature in the same way.
			if (setting.isQuery())
				return ""+this.header.isEncrypted();
			this.header.setRequireEncryption(setting.getBoolean());
		}
		else if (setting.is("RequireSignature"))
		{
			if (setting.isQuery())
				return ""+this.header.isSigned();
			this.header.setRequireSignature(setting.getBoolean());
		}
		else if (setting.is("responseToFile"))
		{
			if (setting.isQuery())
				return ""+this.responseFile;
			this.responseFile = setting.getValue();
		}
		else if (setting.is("ParsedServiceHeader"))
		{
			if (setting.isQuery())
				return ""+this.header.getParsedServiceHeader();
			// A set of ParsedServiceHeader changes nothing and returns the empty string.
			return "";
		}
		else if (setting.is("AttachmentFilename") && setting.isQuery())
		{
			// The query target selects the attachment, and a null lookup result yields the empty
			// string instead of an error. A set of AttachmentFilename falls through to the base
			// class.
			Attachment attachment = this.header.getAttachments().get(setting.getTarget());
			return attachment == null?"":attachment.getFilename();
		}
		else
			return super.getProperty(setting);

		// Reached after any branch that stored a value, so a handled set always returns the empty
		// string.
		return "";
	}

	@Override
	public void onEvent(int code, String text)
	{
		// Code and text go to onMessage unchanged.
		if (this.listener != null)
			this.listener.onMessage(code, text);
	}

}
