/*
 * Obtains a SPNEGO/Kerberos token. generateToken creates a generator, passes it to
 * BaseSpnegoGenerator.authenticate, and returns the token that processToken captured during that
 * call. Log messages go into the caller's buffer when one is given.
 */
package RenvaLin;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

class SpnegoTokenGenerator extends BaseSpnegoGenerator {

    /**
     * Stays null if building the Oid throws, because the exception is swallowed.
     */
    private static Oid spnegoOid = null;
    static {
        try {
            spnegoOid = new Oid("1.3.6.1.5.5.2");
        } catch (GSSException ex) {}
    }

    private byte[] token = null;
    private StringBuffer log = null;

    @Override
    public Oid getMechanism() {
        return spnegoOid;
    }

    @Override
    public Oid getNameType() {
        return spnegoOid;
    }

    @Override
    public byte[] processToken(byte[] serviceToken) {
        // Keeps a copy of the service token for generateToken to return; the null return value
        // carries nothing.
        token = StringUtil2.copy(serviceToken);
        return null;
    }

    @Override
    public void appendLog(String msg) {
        if (log != null) {
            // Each message ends with CRLF; with no buffer, messages are dropped.
            log.append(msg).append("\r\n");
        }
    }

    public static byte[] generateToken(String sso, String device, String username, String password, String domain, String kdc, String keytabFile,
            boolean usePortNumber, StringBuffer log) {
        SpnegoTokenGenerator generator = new SpnegoTokenGenerator();
        generator.log = log;

        BaseSpnegoGenerator.authenticate(generator, sso, device, username, password, domain, kdc, keytabFile, usePortNumber);

        // A missing or empty token is reported as a CompressionException.
        if (generator.token == null || generator.token.length <= 0) {
            throw new CompressionException(0, "Cannot get SPNEGO/Kerberos authentication token.");
        }
        return generator.token;
    }
}
