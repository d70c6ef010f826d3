package RenvaLin;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The settings of an AS4 (OASIS ebMS 3.0) client and the ebMS message header they make:
 * "MessageHeaders" gives the eb:Messaging header of a user message from the settings (a new
 * message id and a conversation id are made when none is set); "ReadMessageHeaders=<xml>"
 * reads a received eb:Messaging header (a user message, a receipt or an error), takes its ids,
 * parties and collaboration info into the settings and tells the events of each value read.
 * Other settings are read and set by name (applySetting).
 */
public class As4Config {
	public static final String EBMS_NS = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/";
	public static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";

	private static final String[] ENCRYPTION = { "3DES", "DES", "AES128", "AES192", "AES256", "AES128GCM", "AES192GCM", "AES256GCM" };
	private static final String[] SIGNATURE = { "sha1", "sha-1", "sha256", "sha-256", "sha384", "sha-384", "sha512", "sha-512" };

	/** While true the owner sets the defaults. */
	public boolean initializing;
	private final PropertyWriter events;
	private final Object owner;
	private boolean connected;
	private String agreementRef = "";
	private String conversationId = "";
	private String messageId = "";
	private String encryptionAlgorithm = "AES128GCM";
	private String toId = "";
	private String fromId = "";
	private String refToMessageId = "";
	private int timeout = 0;
	private int localPort = 0;
	private String profile = "";
	private String url = "";
	private String service = "";
	private String action = "";
	private String serviceType = "";
	private String signatureAlgorithm = "sha-256";
	private String timestamp = "";

	public As4Config(PropertyWriter events, Object owner) {
		this.events = events;
		this.owner = owner;
	}

	public Object getOwner() {
		return owner;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) throws CompressionException {
		if (connected && url.length() == 0)
			throw new CompressionException(101, "No URL was given to connect to.");
		this.connected = connected;
	}

	public String getAgreementRef() { return agreementRef; }
	public void setAgreementRef(String v) { agreementRef = nz(v); }
	public String getConversationId() { return conversationId; }
	public void setConversationId(String v) { conversationId = nz(v); }
	public String getMessageId() { return messageId; }
	public void setMessageId(String v) { messageId = nz(v); }
	public String getToId() { return toId; }
	public void setToId(String v) { toId = nz(v); }
	public String getFromId() { return fromId; }
	public void setFromId(String v) { fromId = nz(v); }
	public String getRefToMessageId() { return refToMessageId; }
	public void setRefToMessageId(String v) { refToMessageId = nz(v); }
	public String getProfile() { return profile; }
	public void setProfile(String v) { profile = nz(v); }
	public String getUrl() { return url; }
	public void setUrl(String v) { url = nz(v); }
	public String getService() { return service; }
	public void setService(String v) { service = nz(v); }
	public String getAction() { return action; }
	public void setAction(String v) { action = nz(v); }
	public String getServiceType() { return serviceType; }
	public void setServiceType(String v) { serviceType = nz(v); }
	public String getEncryptionAlgorithm() { return encryptionAlgorithm; }
	public String getSignatureAlgorithm() { return signatureAlgorithm; }
	public int getTimeout() { return timeout; }
	public int getLocalPort() { return localPort; }

	public void setEncryptionAlgorithm(String v) throws CompressionException {
		encryptionAlgorithm = oneOf(v, ENCRYPTION, "EncryptionAlgorithm");
	}

	public void setSignatureAlgorithm(String v) throws CompressionException {
		signatureAlgorithm = oneOf(v, SIGNATURE, "SignatureAlgorithm").toLowerCase();
	}

	public void setTimeout(int seconds) throws CompressionException {
		if (seconds < 0)
			throw new CompressionException(202, "Timeout must not be negative.");
		timeout = seconds;
	}

	public void setLocalPort(int port) throws CompressionException {
		if (port < 0 || port > 65535)
			throw new CompressionException(202, "LocalPort must be between 0 and 65535.");
		localPort = port;
	}

	private static String nz(String v) {
		return v == null ? "" : v;
	}

	private static String oneOf(String v, String[] allowed, String name) throws CompressionException {
		for (String a : allowed)
			if (a.equalsIgnoreCase(v))
				return a;
		throw new CompressionException(201, "Invalid " + name + " '" + v + "'.");
	}

	/** Reads ("Name") or sets ("Name=Value") a setting; see the class comment for the message settings. */
	public String applySetting(String setting) throws CompressionException {
		OptionSet o = new OptionSet(setting);
		boolean q = o.isQuery();
		String v = o.getRawValue();
		if (o.is("MessageHeaders")) {
			if (!q) throw new CompressionException(201, "MessageHeaders can only be read.");
			return buildUserMessage();
		} else if (o.is("ReadMessageHeaders")) {
			if (q) throw new CompressionException(201, "ReadMessageHeaders needs the received header.");
			readMessage(v);
			return "";
		} else if (o.is("AgreementRef")) { if (q) return agreementRef; setAgreementRef(v);
		} else if (o.is("ConversationId")) { if (q) return conversationId; setConversationId(v);
		} else if (o.is("MessageId")) { if (q) return messageId; setMessageId(v);
		} else if (o.is("RefToMessageId")) { if (q) return refToMessageId; setRefToMessageId(v);
		} else if (o.is("FromId")) { if (q) return fromId; setFromId(v);
		} else if (o.is("ToId")) { if (q) return toId; setToId(v);
		} else if (o.is("Service")) { if (q) return service; setService(v);
		} else if (o.is("ServiceType")) { if (q) return serviceType; setServiceType(v);
		} else if (o.is("Action")) { if (q) return action; setAction(v);
		} else if (o.is("Profile")) { if (q) return profile; setProfile(v);
		} else if (o.is("URL")) { if (q) return url; setUrl(v);
		} else if (o.is("Timestamp")) { if (q) return timestamp; timestamp = v;
		} else if (o.is("EncryptionAlgorithm")) { if (q) return encryptionAlgorithm; setEncryptionAlgorithm(o.getValue());
		} else if (o.is("SignatureAlgorithm")) { if (q) return signatureAlgorithm; setSignatureAlgorithm(o.getValue());
		} else if (o.is("Timeout")) { if (q) return String.valueOf(timeout); setTimeout(o.getInt());
		} else if (o.is("LocalPort")) { if (q) return String.valueOf(localPort); setLocalPort(o.getInt());
		} else {
			throw new CompressionException(201, "Unknown setting '" + o.getName() + "'.");
		}
		return "";
	}

	/** The eb:Messaging SOAP header of a user message made from the settings. */
	public String buildUserMessage() throws CompressionException {
		if (fromId.length() == 0 || toId.length() == 0)
			throw new CompressionException(203, "The FromId and ToId of the parties must be set.");
		if (service.length() == 0 || action.length() == 0)
			throw new CompressionException(203, "The Service and Action must be set.");
		if (messageId.length() == 0)
			messageId = IdGenerator.newId() + "@" + fromId.replaceAll("[^A-Za-z0-9.-]", "");
		if (conversationId.length() == 0)
			conversationId = IdGenerator.newId();
		if (timestamp.length() == 0) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			timestamp = f.format(new Date());
		}
		StringBuffer x = new StringBuffer();
		x.append("<eb:Messaging xmlns:eb=\"").append(EBMS_NS).append("\" xmlns:S12=\"").append(SOAP12_NS).append("\" S12:mustUnderstand=\"true\">");
		x.append("<eb:UserMessage><eb:MessageInfo>");
		x.append("<eb:Timestamp>").append(esc(timestamp)).append("</eb:Timestamp>");
		x.append("<eb:MessageId>").append(esc(messageId)).append("</eb:MessageId>");
		if (refToMessageId.length() > 0)
			x.append("<eb:RefToMessageId>").append(esc(refToMessageId)).append("</eb:RefToMessageId>");
		x.append("</eb:MessageInfo><eb:PartyInfo>");
		x.append("<eb:From><eb:PartyId>").append(esc(fromId)).append("</eb:PartyId><eb:Role>").append(EBMS_NS).append("initiator</eb:Role></eb:From>");
		x.append("<eb:To><eb:PartyId>").append(esc(toId)).append("</eb:PartyId><eb:Role>").append(EBMS_NS).append("responder</eb:Role></eb:To>");
		x.append("</eb:PartyInfo><eb:CollaborationInfo>");
		if (agreementRef.length() > 0)
			x.append("<eb:AgreementRef>").append(esc(agreementRef)).append("</eb:AgreementRef>");
		x.append("<eb:Service");
		if (serviceType.length() > 0)
			x.append(" type=\"").append(esc(serviceType)).append('"');
		x.append('>').append(esc(service)).append("</eb:Service>");
		x.append("<eb:Action>").append(esc(action)).append("</eb:Action>");
		x.append("<eb:ConversationId>").append(esc(conversationId)).append("</eb:ConversationId>");
		x.append("</eb:CollaborationInfo></eb:UserMessage></eb:Messaging>");
		return x.toString();
	}

	/**
	 * Reads a received eb:Messaging header. A user message sets the ids, parties and
	 * collaboration info; a signal message (receipt or error) sets RefToMessageId. Each value
	 * read goes to the events as putString(name, value); an ebMS error as putInt(ordinal of
	 * its code, "EBMS:nnnn severity: description").
	 */
	public void readMessage(String xml) throws CompressionException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setXIncludeAware(false);
			f.setExpandEntityReferences(false);
			doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new CompressionException(e, 204, "The message header is not XML: " + e.getMessage());
		}
		Element messaging = find(doc.getDocumentElement(), "Messaging");
		if (messaging == null)
			throw new CompressionException(204, "The message has no ebMS Messaging header.");
		Element user = child(messaging, "UserMessage");
		Element signal = child(messaging, "SignalMessage");
		Element info = child(user != null ? user : signal, "MessageInfo");
		if (info == null)
			throw new CompressionException(204, "The ebMS header has no MessageInfo.");
		timestamp = report("Timestamp", text(child(info, "Timestamp")));
		String id = report("MessageId", text(child(info, "MessageId")));
		refToMessageId = report("RefToMessageId", text(child(info, "RefToMessageId")));
		if (user != null) {
			messageId = id;
			Element parties = child(user, "PartyInfo");
			fromId = report("FromId", text(child(child(parties, "From"), "PartyId")));
			toId = report("ToId", text(child(child(parties, "To"), "PartyId")));
			Element collab = child(user, "CollaborationInfo");
			agreementRef = report("AgreementRef", text(child(collab, "AgreementRef")));
			Element svc = child(collab, "Service");
			service = report("Service", text(svc));
			serviceType = report("ServiceType", svc == null ? "" : svc.getAttribute("type"));
			action = report("Action", text(child(collab, "Action")));
			conversationId = report("ConversationId", text(child(collab, "ConversationId")));
		} else {
			if (child(signal, "Receipt") != null)
				report("Receipt", refToMessageId);
			for (Node n = signal.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && local(n).equals("Error")) {
					Element e = (Element) n;
					String code = e.getAttribute("errorCode");
					String text = code + " " + e.getAttribute("severity") + ": " + e.getAttribute("shortDescription");
					String detail = text(child(e, "ErrorDetail"));
					if (detail.length() > 0) text += " (" + detail + ")";
					int number = 0;
					try {
						number = Integer.parseInt(code.replaceAll("[^0-9]", ""));
					} catch (NumberFormatException ignored) {
					}
					if (events != null) events.putInt(number, text);
				}
			}
		}
	}

	private String report(String name, String value) {
		if (value.length() > 0 && events != null)
			events.putString(name, value);
		return value;
	}

	private static Element find(Element e, String name) {
		if (local(e).equals(name))
			return e;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element found = find((Element) n, name);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static Element child(Element e, String name) {
		if (e == null)
			return null;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && local(n).equals(name))
				return (Element) n;
		return null;
	}

	private static String text(Element e) {
		return e == null ? "" : e.getTextContent().trim();
	}

	private static String local(Node n) {
		String name = n.getNodeName();
		int colon = name.indexOf(':');
		return colon < 0 ? name : name.substring(colon + 1);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
