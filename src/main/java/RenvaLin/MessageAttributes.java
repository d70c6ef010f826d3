package RenvaLin;

import java.util.Vector;

public class MessageAttributes extends BaseMessage2
{
	private int mode = 0;
	private int version = 1;
	private int statusCode = 200;
	private ContentBuffer content = null;
	private byte[] emptyBody = BaseMessage2.EMPTY;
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
		if (paramOptionSet.is("AttachmentOutputPath"))
		{
			if (paramOptionSet.isQuery())
				return this.header.getAttachmentOutputPath();
			this.header.setAttachmentOutputPath(paramOptionSet.getValue());
		}
		else if ((paramOptionSet.is("MessageDigest")) && (paramOptionSet.isQuery()))
		{
			return StringUtil2.toHex(emptyBody);
		}
		else if (paramOptionSet.is("SignatureAlgorithm"))
		{
			if (paramOptionSet.isQuery())
				return getSignature();
			this.header.setSignatureAlgorithm(paramOptionSet.getValue());
		}
		else if (paramOptionSet.is("NormalizeCRLF"))
		{
			if (paramOptionSet.isQuery())
				return this.normalizeCrlf+"";
			this.normalizeCrlf  = paramOptionSet.getBoolean();
		}
		else if (paramOptionSet.is("ContentIdWithBrackets"))
		{
			if (paramOptionSet.isQuery())
				return ""+this.header.getContentId();
			this.header.setContentIdWithBrackets(paramOptionSet.getBoolean());
		}
		else if (paramOptionSet.is("IncludePrologueAndDTD"))
		{
			if (paramOptionSet.isQuery())
				return ""+this.header.isIncludePrologueAndDTD();
			this.header.setIncludePrologueAndDTD(paramOptionSet.getBoolean());
		}
		else if (paramOptionSet.is("TransferredHeaders"))
		{
			if (paramOptionSet.isQuery())
				return this.content.getHeaders().toString();
		}
		else if (paramOptionSet.is("TransferredData"))
		{
			if (paramOptionSet.isQuery())
				return StringUtil2.toHex(this.content.getData());
		}
		else if (paramOptionSet.is("HTTPStatusCode"))
		{
			if (paramOptionSet.isQuery())
				return ""+this.statusCode;
			this.statusCode = paramOptionSet.getInt();
		}
		else if (paramOptionSet.is("GlobalProcessCode"))
		{
			if (paramOptionSet.isQuery())
				return this.header.getGlobalProcessCode();
			this.header.setGlobalProcessCode(paramOptionSet.getValue());
		}
		else if (paramOptionSet.is("FromPartnerClassificationCode"))
		{
			if (paramOptionSet.isQuery())
				return this.header.getFromPartnerClassificationCode();
			this.header.setFromPartnerClassificationCode(paramOptionSet.getValue());
		}
		else if (paramOptionSet.is("ToPartnerClassificationCode"))
		{
			if (paramOptionSet.isQuery())
				return this.header.getToPartnerClassificationCode();
			this.header.setToPartnerClassificationCode(paramOptionSet.getValue());
		}
		else if (paramOptionSet.is("TransactionCode"))
		{
			if (paramOptionSet.isQuery())
				return this.header.getTransactionCodeOption();
			this.header.setTransactionCodeOption(paramOptionSet.getValue());
		}
		else if (paramOptionSet.is("TransactionId"))
		{
			if (paramOptionSet.isQuery())
				return this.header.getTransactionIdOption();
			this.header.setTransactionIdOption(paramOptionSet.getValue());
		}
		else if (paramOptionSet.is("ExpectedVersion"))
		{
			if (paramOptionSet.isQuery())
				return ""+expectedVersion;
			this.expectedVersion = paramOptionSet.getInt();
		}
		else if (paramOptionSet.is("AllowDifferentContentType"))
		{
			if (paramOptionSet.isQuery())
				return ""+this.header.isAllowDifferentContentType();
			this.header.setAllowDifferentContentType(paramOptionSet.getBoolean());
		}
		else if (paramOptionSet.is("RequireEncryption"))
		{
			if (paramOptionSet.isQuery())
				return ""+this.header.isEncrypted();
			this.header.setRequireEncryption(paramOptionSet.getBoolean());
		}
		else if (paramOptionSet.is("RequireSignature"))
		{
			if (paramOptionSet.isQuery())
				return ""+this.header.isSigned();
			this.header.setRequireSignature(paramOptionSet.getBoolean());
		}
		else if (paramOptionSet.is("responseToFile"))
		{
			if (paramOptionSet.isQuery())
				return ""+this.responseFile;
			this.responseFile = paramOptionSet.getValue();
		}
		else if (paramOptionSet.is("ParsedServiceHeader"))
		{
			if (paramOptionSet.isQuery())
				return ""+this.header.getParsedServiceHeader();
			return "";
		}
		else if (paramOptionSet.is("AttachmentFilename") && paramOptionSet.isQuery())
		{
			Attachment attachment = this.header.getAttachments().get(paramOptionSet.getTarget());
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
			this.listener.onMessage(code, text);
	}

}
