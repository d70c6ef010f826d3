package RenvaLin;

import java.security.MessageDigest;

/** Decisions the providers share about the servers they reach. */
public class ProviderBase {
    /** The context of the operation a provider runs in (set by the operation). */
    protected Connection2 connection;

    /**
     * Whether to accept a server's certificate that must be the pinned one: the pinned certificate
     * (or thumbprint, or "*") decides as SSLServerCert does; without one, verifyCertificate decides.
     */
    public static boolean checkPinnedCertificate(Connection2 context, String pinned, byte[] certificate, boolean accepted) {
        if (StringUtil.isEmpty(pinned)) {
            return verifyCertificate(context, certificate, accepted);
        }
        Connection2 pinnedContext = new Connection2();
        pinnedContext.getProperties().set("sslservercert", pinned);
        return verifyCertificate(pinnedContext, certificate, accepted);
    }

    /**
     * Whether to accept a server's TLS certificate (DER bytes). The SSLServerCert of the request
     * or connection decides: "*" accepts any certificate; a PEM or base64 certificate, or a
     * SHA-1 or SHA-256 thumbprint in hex, accepts the certificate it names (and only that one);
     * without it the verdict of the system's trust store (accepted) stands.
     */
    public static boolean verifyCertificate(Connection2 context, byte[] certificate, boolean accepted) {
        String trusted = context == null ? null : context.getProperty("sslservercert");
        if (StringUtil.isEmpty(trusted) && context != null) {
            ConnectionBase connection = ConfigValidator.getConnection(context);
            trusted = connection == null ? null : connection.get("SSLServerCert");
        }
        if (StringUtil.isEmpty(trusted)) {
            return accepted;
        }
        trusted = trusted.trim();
        if (trusted.equals("*")) {
            return true;
        }
        if (certificate == null) {
            return false;
        }
        String hex = trusted.replace(":", "").replace(" ", "").toLowerCase();
        if (hex.matches("[0-9a-f]{40}|[0-9a-f]{64}")) {
            try {
                String algorithm = hex.length() == 40 ? "SHA-1" : "SHA-256";
                return StringUtil2.toHex(MessageDigest.getInstance(algorithm).digest(certificate)).equalsIgnoreCase(hex);
            } catch (Exception e) {
                return false;
            }
        }
        try {
            String b64 = trusted.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            return java.util.Arrays.equals(java.util.Base64.getDecoder().decode(b64), certificate);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
