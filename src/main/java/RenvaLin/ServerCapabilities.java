package RenvaLin;

/**
 * What an LDAP server is known to do: its protocol version (3 sends strings in UTF-8, older
 * versions in ISO-8859-1) and whether binary objectGUID / objectSid values are turned into
 * their text forms (Active Directory).
 */
public class ServerCapabilities {
    private int version;
    private boolean guid;
    private boolean sid;

    public ServerCapabilities() {
        this(3, false, false);
    }

    public ServerCapabilities(int version, boolean guid, boolean sid) {
        this.version = version;
        this.guid = guid;
        this.sid = sid;
    }

    public int getVersion() {
        return version;
    }

    public boolean supportsGuid() {
        return guid;
    }

    public boolean supportsSid() {
        return sid;
    }

    /** The bytes of a string value as this server expects them. */
    public byte[] encodeString(String s) {
        return s.getBytes(version >= 3 ? java.nio.charset.StandardCharsets.UTF_8 : java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
