/*
 * Reads and holds a Preamble section's authority code, version identifier, timestamp and a usage
 * code of 0 for test or 1 for production. parse picks element paths by format: nested standardName
 * and standardVersion elements for format 1, and flat elements plus timestamp and usage code for
 * format 0. Setters store values and mark the object modified.
 */
package RenvaLin;

public class PreambleParser extends ParserBase {
    private BufferList authorityCode = new BufferList();
    private BufferList versionId = new BufferList();
    private int usageCode = 0; // default to TEST
    private BufferList timestamp = new BufferList();
    private boolean enabled = true;

    public PreambleParser(Object lockTarget) {
        super(lockTarget, "Preamble");
        reset();
    }

    /**
     * Restores empty strings and usage 0. The finally clears the modified flag, so these defaults
     * never count as edits, even when a setter throws and the remaining fields are skipped.
     */
    protected void reset() {
        try {
            setAuthorityCode("");
            setVersionId("");
            setUsageCode(0);
            setTimestamp("");
        } catch (CompressionException ex) {
            return;
        } finally {
            super.clearModified();
        }
    }

    @Override
    protected void parse() throws CompressionException {
        // Any other format reads nothing and keeps the current values.
        if (getFormat() == 1) {
            readValue(authorityCode, "/Preamble/standardName/GlobalAdministeringAuthorityCode", true);
            readValue(versionId, "/Preamble/standardVersion/VersionIdentifier", true);
        } else if (getFormat() == 0) {
            readValue(versionId, "/Preamble/VersionIdentifier", true);
            readValue(timestamp, "/Preamble/DateTimeStamp", true);
            readValue(authorityCode, "/Preamble/GlobalAdministeringAuthorityCode", true);

            BufferList buffer = new BufferList();
            readValue(buffer, "/Preamble/GlobalUsageCode", true);

            // Matching ignores case, so PRODUCTION gives 1; any other text fails with 3008 and
            // leaves usageCode unchanged.
            if (buffer.equalsIgnoreCase("test"))
                usageCode = 0;
            else if (buffer.equalsIgnoreCase("production"))
                usageCode = 1;
            else
                throw new CompressionException(3008, "Unknown value for GlobalUsageCode.");
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public String getAuthorityCode() {
        return authorityCode.get();
    }

    public String getVersionId() {
        return versionId.get();
    }

    /** 0 Test, 1 Production. */
    public int getUsageCode() {
        return usageCode;
    }

    public String getTimestamp() {
        return timestamp.get();
    }

    public void setAuthorityCode(String value) throws CompressionException {
        setValue(authorityCode, value);
    }

    public void setVersionId(String value) throws CompressionException {
        setValue(versionId, value);
    }

    public void setUsageCode(int value) throws CompressionException {
        usageCode = value;
        modified = true;
    }

    public void setTimestamp(String value) throws CompressionException {
        setValue(timestamp, value);
    }
}
