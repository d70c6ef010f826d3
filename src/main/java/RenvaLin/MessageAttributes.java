package RenvaLin;

import java.util.Vector;

public class MessageAttributes extends BaseMessage
{
	private int mode = 0;
	private int version = 1;
	private int statusCode = 200;
	private ContentBuffer content = null;
	private byte[] emptyBody = BaseMessage.EMPTY;
	private MessageListener listener = null;
	private MessageHeader header = null;

	private boolean normalizeCrlf = false;
	private int expectedVersion = 0;
	private String responseFile = "";
	private boolean enabled = false;

	public MessageAttributes(Object parent, Object id)
	{
		super(id);
		this.content = new ContentBuffer();
		this.header = new MessageHeader(id);
		if (parent instanceof MessageListener)
			this.listener = (MessageListener)parent;
	}

	public String getSignature()
	{
		return AlgorithmNames.toName(this.header.getSignatureBytes());
	}

	public void setSenderId(String paramString)
			throws CompressionException
	{
		this.header.setSenderId(paramString);
	}

	public void setRecipientId(String paramString)
			throws CompressionException
	{
		this.header.setRecipientId(paramString);
	}

	public void setAgreementId(String paramString)
			throws CompressionException
	{
		this.header.setAgreementId(paramString);
	}

	public void setTradingPartner(String paramString)
			throws CompressionException
	{
		this.header.setTradingPartner(paramString);
	}

	public void setDocumentId(String paramString)
			throws CompressionException
	{
		this.header.setDocumentId(paramString);
	}

	public void setGroupId(String paramString)
			throws CompressionException
	{
		this.header.setGroupId(paramString);
	}

	public void setInterchangeId(String paramString)
			throws CompressionException
	{
		this.header.setInterchangeId(paramString);
	}

	public void setControlNumber(String paramString)
			throws CompressionException
	{
		this.header.setControlNumber(paramString);
	}

	public void setSubject(String paramString)
			throws CompressionException
	{
		this.header.setSubject(paramString);
	}

	public void setFromPartner(String paramString)
			throws CompressionException
	{
		this.header.setFromPartner(paramString);
	}

	public void setToPartner(String paramString)
			throws CompressionException
	{
		this.header.setToPartner(paramString);
	}

	public void setTransactionType(String paramString)
			throws CompressionException
	{
		this.header.setTransactionType(paramString);
	}

	public void setEncrypted(boolean paramBoolean)
			throws CompressionException
	{
		this.header.setEncrypted(paramBoolean);
	}

	public void setStandard(String paramString)
			throws CompressionException
	{
		this.header.setStandard(paramString);
	}

	public void setVersionName(String paramString)
			throws CompressionException
	{
		this.header.setVersionName(paramString);
	}

	public void setSigned(boolean paramBoolean)
			throws CompressionException
	{
		this.header.setSigned(paramBoolean);
	}

	public void setProcessCode(String paramString)
			throws CompressionException
	{
		this.header.setProcessCode(paramString);
	}

	public void setGlobalProcess(String paramString)
			throws CompressionException
	{
		this.header.setGlobalProcess(paramString);
	}

	public void setSender(String paramString)
			throws CompressionException
	{
		this.header.setSender(paramString);
	}

	public void setDifferentContentAllowed(boolean paramBoolean)
			throws CompressionException
	{
		this.header.setDifferentContentAllowed(paramBoolean);
	}

	public void setTransactionCode(String paramString)
			throws CompressionException
	{
		this.header.setTransactionCode(paramString);
	}

	public void setTransactionId(String paramString)
			throws CompressionException
	{
		this.header.setTransactionId(paramString);
	}

	public void setEnvelopeId(String paramString)
			throws CompressionException
	{
		this.header.setEnvelopeId(paramString);
	}

	public void setFileName(String paramString)
			throws CompressionException
	{
		this.header.setFileName(paramString);
	}

	public void setNormalized(boolean paramBoolean)
			throws CompressionException
	{
		this.header.setNormalized(paramBoolean);
	}

	public void setAttachmentPath(String paramString)
			throws CompressionException
	{
		this.header.setAttachmentPath(paramString);
	}

	public void setAttachmentFilename(String paramString)
			throws CompressionException
	{
		this.header.setAttachmentFilename(paramString);
	}

	public void setHeaderValue(String paramString)
			throws CompressionException
	{
		this.header.setHeaderValue(paramString);
	}

	public void setPayload(String paramString)
			throws CompressionException
	{
		this.header.setPayload(paramString);
	}

	public void setRetryToken(String paramString)
			throws CompressionException
	{
		this.header.setRetryToken(paramString);
	}

	public void setTimeout(int paramInt)
			throws CompressionException
	{
		this.header.setTimeout(paramInt);
	}

	public void setCorrelationId(String paramString)
			throws CompressionException
	{
		this.header.setCorrelationId(paramString);
	}

	public void setReplyTo(String paramString)
			throws CompressionException
	{
		this.header.setReplyTo(paramString);
	}

	public void setCharset(String paramString)
			throws CompressionException
	{
		this.header.setCharset(paramString);
	}

	public void setContentType(String paramString)
			throws CompressionException
	{
		this.header.setContentType(paramString);
	}

	public void setDigest(String paramString)
			throws CompressionException
	{
		this.header.setDigest(paramString);
	}

	public void setPriority(String paramString)
			throws CompressionException
	{
		this.header.setPriority(paramString);
	}

	public void setRequireFlag(boolean paramBoolean)
			throws CompressionException
	{
		this.header.setRequireFlag(paramBoolean);
	}

	public void setRoute(String paramString)
			throws CompressionException
	{
		this.header.setRoute(paramString);
	}

	public void setHopCount(String paramString)
			throws CompressionException
	{
		this.header.setHopCount(paramString);
	}

	public void setData(byte[] paramArrayOfByte)
	{
		this.content.setData(paramArrayOfByte);
	}

	public void setHeaders(Vector paramVector)
	{
		this.content.setHeaders(paramVector);
	}

	public void setDataString(String paramString)
	{
		Vector localVector = new Vector();
		HeaderParser.parse(localVector, paramString);
		setHeaders(localVector);
	}

	@Override
	protected String getProperty(OptionSet paramOptionSet)
			throws CompressionException
	{
		if (paramOptionSet.has("AttachmentOutputPath"))
		{
			if (paramOptionSet.isRead())
				return this.header.getAttachmentPath();
			this.header.setAttachmentOutputPath(paramOptionSet.getString());
		}
		else if ((paramOptionSet.has("MessageDigest")) && (paramOptionSet.isRead()))
		{
			return StringCodec.toHex(emptyBody);
		}
		else if (paramOptionSet.has("SignatureAlgorithm"))
		{
			if (paramOptionSet.isRead())
				return getSignature();
			this.header.setSignatureAlgorithm(paramOptionSet.getString());
		}
		else if (paramOptionSet.has("NormalizeCRLF"))
		{
			if (paramOptionSet.isRead())
				return this.normalizeCrlf+"";
			this.normalizeCrlf  = paramOptionSet.getBoolean();
		}
		else if (paramOptionSet.has("ContentIdWithBrackets"))
		{
			if (paramOptionSet.isRead())
				return ""+this.header.getContentId();
			this.header.setContentIdWithBrackets(paramOptionSet.getBoolean());
		}
		else if (paramOptionSet.has("IncludePrologueAndDTD"))
		{
			if (paramOptionSet.isRead())
				return ""+this.header.isIncludePrologueAndDTD();
			this.header.setIncludePrologueAndDTD(paramOptionSet.getBoolean());
		}
		else if (paramOptionSet.has("TransferredHeaders"))
		{
			if (paramOptionSet.isRead())
				return this.content.getHeaders().toString();
		}
		else if (paramOptionSet.has("TransferredData"))
		{
			if (paramOptionSet.isRead())
				return StringCodec.toHex(this.content.getData());
		}
		else if (paramOptionSet.has("HTTPStatusCode"))
		{
			if (paramOptionSet.isRead())
				return ""+this.statusCode;
			this.statusCode = paramOptionSet.getInt();
		}
		else if (paramOptionSet.has("GlobalProcessCode"))
		{
			if (paramOptionSet.isRead())
				return this.header.getGlobalProcessCode();
			this.header.setGlobalProcessCode(paramOptionSet.getString());
		}
		else if (paramOptionSet.has("FromPartnerClassificationCode"))
		{
			if (paramOptionSet.isRead())
				return this.header.getFromPartnerClassificationCode();
			this.header.setFromPartnerClassificationCode(paramOptionSet.getString());
		}
		else if (paramOptionSet.has("ToPartnerClassificationCode"))
		{
			if (paramOptionSet.isRead())
				return this.header.getToPartnerClassificationCode();
			this.header.setToPartnerClassificationCode(paramOptionSet.getString());
		}
		else if (paramOptionSet.has("TransactionCode"))
		{
			if (paramOptionSet.isRead())
				return this.header.getTransactionCodeOption();
			this.header.setTransactionCodeOption(paramOptionSet.getString());
		}
		else if (paramOptionSet.has("TransactionId"))
		{
			if (paramOptionSet.isRead())
				return this.header.getTransactionIdOption();
			this.header.setTransactionIdOption(paramOptionSet.getString());
		}
		else if (paramOptionSet.has("ExpectedVersion"))
		{
			if (paramOptionSet.isRead())
				return ""+expectedVersion;
			this.expectedVersion = paramOptionSet.getInt();
		}
		else if (paramOptionSet.has("AllowDifferentContentType"))
		{
			if (paramOptionSet.isRead())
				return ""+this.header.isAllowDifferentContentType();
			this.header.setAllowDifferentContentType(paramOptionSet.getBoolean());
		}
		else if (paramOptionSet.has("RequireEncryption"))
		{
			if (paramOptionSet.isRead())
				return ""+this.header.isEncrypted();
			this.header.setRequireEncryption(paramOptionSet.getBoolean());
		}
		else if (paramOptionSet.has("RequireSignature"))
		{
			if (paramOptionSet.isRead())
				return ""+this.header.isSigned();
			this.header.setRequireSignature(paramOptionSet.getBoolean());
		}
		else if (paramOptionSet.has("responseToFile"))
		{
			if (paramOptionSet.isRead())
				return ""+this.responseFile;
			this.responseFile = paramOptionSet.getText();
		}
		else if (paramOptionSet.has("ParsedServiceHeader"))
		{
			if (paramOptionSet.isRead())
				return ""+this.header.getParsedServiceHeader();
			return "";
		}
		else if (paramOptionSet.has("AttachmentFilename") && paramOptionSet.isRead())
		{
			Attachment attachment = (Attachment)this.header.getAttachments().get(paramOptionSet.getName());
			return attachment == null?"":attachment.getFilename();
		}
		else
			return super.getProperty(paramOptionSet);

		return "";
	}

	@Override
	public void onEvent(int code, String text)
	{
		if (this.listener != null)
			this.listener.onEvent(code, text);
	}

}
