/*
 * Holds the options and per-run state of a writer built on BaseWriter: header fields, certificate,
 * key and algorithm lists, a payload buffer and stream-closing switches. config answers named
 * options: a query returns the current value as text, a set stores the value and returns an empty
 * string, and unknown names go to the superclass. clearState empties the per-run data, while
 * option values survive reset. Status events are forwarded to a listener when one was supplied.
 */
package RenvaLin;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class CmsProperties extends BaseWriter {

    private CmsHeader header;
    private BufferList certs;
    private BufferList issuerCerts;
    private BufferList rawCerts;
    private BufferList keys;
    private BufferList algorithms;
    private ByteBuffer2 payload;

	private ConversionState state = null;
    private Vector pending = new Vector();

    private boolean headerParsed = false;
    private boolean finished = false;
    private boolean initialized;
    private int version;

    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    private int keyEncoding;
    private int serializationType;
    /**
     * Set only when the constructor's status argument implements StatusListener; otherwise report
     * drops events.
     */
    protected StatusListener listener = null;
    private int securityFlags;
    private boolean strictValidation;
    private boolean validateCertChain;
    private boolean closeInputAfterProcess;
    private boolean closeOutputAfterProcess;

    /**
     * Defaults after construction: security flags 16, both streams closed after processing, strict
     * validation off, certificate chain validation on, serialization type and key encoding 0, and
     * no allowed algorithms.
     */
    public CmsProperties(Object status, Object state) {
        super(state);
        header = new CmsHeader();
        certs = new BufferList();
        issuerCerts = new BufferList();
        rawCerts = new BufferList();
        keys = new BufferList();
        algorithms = new BufferList();
        payload = new ByteBuffer2();
        if (status instanceof StatusListener) {
            listener = (StatusListener) status;
        }
        clearState();
        serializationType = 0;
        keyEncoding = 0;
        securityFlags = 16;
        closeInputAfterProcess = true;
        closeOutputAfterProcess = true;
        strictValidation = false;
        validateCertChain = true;
        // Cleared here separately because clearState leaves the algorithm list alone.
        algorithms.clear();
    }

    public void setHeaderValue(String value) {
        header.fields.setValue(value);
    }

    public void setVersion(int version) {
        this.version = version;
        header.fields.setVersion(version);
    }

    public void setIncludeCertificateFormat(int format) {
        header.fields.setIncludeCertificateFormat(format);
    }

    public int getIncludeCertificateFormat() {
        return header.fields.getIncludeCertificateFormat();
    }

    public void setIssuerCerts(String certs) {
        header.fields.setIssuerCerts(certs);
    }

    public String getIssuerCerts() {
        return header.fields.getIssuerCerts();
    }

    /**
     * Clears the buffer before appending, so each call replaces the payload rather than adding to
     * it.
     */
    public void setPayload(byte[] data) {
        payload.clear(); payload.append(data);
    }

    public int getSecurityFlags() {
        return securityFlags;
    }

    public boolean isValidateCertChain() {
        return validateCertChain;
    }

    public void setValidateCertChain(boolean validate) {
        validateCertChain = validate;
    }

    public void addRootCertificate(String cert) {
        header.fields.addRootCertificate(cert);
    }

    /**
     * Only per-run state is cleared; option values such as security flags, validation switches and
     * the allowed algorithm list keep their values.
     */
    public void reset() {
        clearState();
    }

    @Override
    protected String config(OptionSet option) throws CompressionException {
        if (option.is("SerializationType")) {
            if (option.isQuery()) {
                return serializationType + "";
            }
            serializationType = option.getInt();
        } else if (option.is("StrictValidation")) {
            if (option.isQuery()) {
                return strictValidation + "";
            }
            strictValidation = option.getBoolean();
        } else if (option.is("AllowedSigningAlgorithms")) {
            if (option.isQuery()) {
                return algorithms.get();
            }
            algorithms.set(option.getValue());
        } else if (option.is("ValidateCertChain")) {
            if (option.isQuery()) {
                return isValidateCertChain() + "";
            }
            setValidateCertChain(option.getBoolean());
        } else if (option.is("RawHeader") && option.isQuery()) {
            return header.fields.toString() + "";
        } else if (option.is("CloseInputStreamAfterProcess")) {
            if (option.isQuery()) {
                return closeInputAfterProcess + "";
            }
            closeInputAfterProcess = option.getBoolean();
        } else if (option.is("CloseOutputStreamAfterProcess")) {
            if (option.isQuery()) {
                return closeOutputAfterProcess + "";
            }
            closeOutputAfterProcess = option.getBoolean();
        } else if (option.is("KeyEncoding")) {
            if (option.isQuery()) {
                return keyEncoding + "";
            }
            keyEncoding = option.getInt();
        } else if (option.is("SSLSecurityFlags")) {
            if (option.isQuery()) {
                return getSecurityFlags() + "";
            }
            securityFlags = option.getInt();
        } else if (!option.isQuery() && option.is("AddRootCertificate")) {
            addRootCertificate(option.getValue());
        } else if (option.is("IssuerCerts")) {
            if (option.isQuery()) {
                return getIssuerCerts();
            }
            setIssuerCerts(option.getValue());
        } else if (option.is("IncludeCertificateFormat")) {
            if (option.isQuery()) {
                return getIncludeCertificateFormat() + "";
            }
            setIncludeCertificateFormat(option.getInt());
        } else {
            return super.config(option);
        }
        // Reached after every handled set, so callers get an empty string rather than the new
        // value.
        return "";
    }

    /**
     * Resets the certificate and key lists, header, payload, pending list, version number and
     * parsing flags.
     */
    private void clearState() throws CompressionException {
        certs.clear();
        issuerCerts.clear();
        rawCerts.clear();
        keys.clear();
        header.reset();
        payload.clear();
        pending.clear();
        version = 0;
        initialized = false;
        headerParsed = false;
        finished = false;
        state = null;
    }

	/**
	 * Events are dropped silently when no listener was given.
	 */
	@Override
	public void report(int event, String details) {
        if (listener != null) {
            listener.report(event, details);
        }
    }
}
