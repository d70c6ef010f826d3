package RenvaLin;

import java.util.Vector;

/** The SSH algorithms this package implements, the default lists, and their negotiation (RFC 4253 7.1). */
class SshConstants {
    public static final String[] DEFAULT_KEX_ALGORITHMS = { "curve25519-sha256", "curve25519-sha256@libssh.org",
            "ecdh-sha2-nistp256", "ecdh-sha2-nistp384", "ecdh-sha2-nistp521" };
    public static final String[] DEFAULT_PUBLIC_KEY_ALGORITHMS = { "ssh-ed25519", "ecdsa-sha2-nistp256", "ecdsa-sha2-nistp384",
            "ecdsa-sha2-nistp521", "rsa-sha2-512", "rsa-sha2-256", "ssh-rsa" };
    public static final String[] DEFAULT_ENCRYPTION_ALGORITHMS = { "chacha20-poly1305@openssh.com", "aes256-gcm@openssh.com",
            "aes128-gcm@openssh.com", "aes256-ctr", "aes192-ctr", "aes128-ctr" };
    public static final String[] DEFAULT_MAC_ALGORITHMS = { "hmac-sha2-256-etm@openssh.com", "hmac-sha2-512-etm@openssh.com",
            "hmac-sha2-256", "hmac-sha2-512", "hmac-sha1" };
    public static final String[] DEFAULT_COMPRESSION_ALGORITHMS = { "none" };
    private static final String[] SIGNATURE_ALGORITHMS = { "ssh-ed25519", "ecdsa-sha2-nistp256", "ecdsa-sha2-nistp384",
            "ecdsa-sha2-nistp521", "rsa-sha2-512", "rsa-sha2-256", "ssh-rsa" };
    private static final String[] MAC_ALGORITHMS = { "hmac-sha2-256-etm@openssh.com", "hmac-sha2-512-etm@openssh.com",
            "hmac-sha1-etm@openssh.com", "hmac-sha2-256", "hmac-sha2-512", "hmac-sha1" };

    public static String[] checkKexAlgorithms(String[] names) {
        return check(names, DEFAULT_KEX_ALGORITHMS, "key exchange");
    }

    public static String[] checkPublicKeyAlgorithms(String[] names) {
        return check(names, DEFAULT_PUBLIC_KEY_ALGORITHMS, "public key");
    }

    public static String[] checkEncryptionAlgorithms(String[] names) {
        return check(names, DEFAULT_ENCRYPTION_ALGORITHMS, "encryption");
    }

    public static String[] checkMacAlgorithms(String[] names) {
        return check(names, MAC_ALGORITHMS, "MAC");
    }

    public static String[] checkCompressionAlgorithms(String[] names) {
        return check(names, DEFAULT_COMPRESSION_ALGORITHMS, "compression");
    }

    public static String[] checkSignatureAlgorithms(String[] names) {
        return check(names, SIGNATURE_ALGORITHMS, "signature");
    }

    /** names less the ones not implemented here ("none" for encryption and MAC is allowed); an error when none is left. */
    private static String[] check(String[] names, String[] supported, String what) {
        Vector ok = new Vector();
        for (int i = 0; names != null && i < names.length; i++) {
            String n = names[i].trim();
            boolean known = n.equals("none") && !what.equals("key exchange") && !what.equals("public key") && !what.equals("signature");
            for (int j = 0; !known && j < supported.length; j++)
                known = supported[j].equalsIgnoreCase(n);
            if (known && !ok.contains(n))
                ok.add(n);
        }
        if (ok.isEmpty())
            throw new ComponentException(1004, "None of the " + what + " algorithms is supported: " + TextUtil.join(",", names) + ".");
        return (String[]) ok.toArray(new String[0]);
    }

    /**
     * The algorithms of preferred (in its order) that offered holds too; an error naming what when
     * there is none.
     */
    public static String[] intersect(String[] preferred, String what, String[] offered) {
        Vector both = new Vector();
        for (String p : preferred)
            for (String o : offered)
                if (p.equals(o) && !both.contains(p))
                    both.add(p);
        if (both.isEmpty())
            throw new ComponentException(1005, "No common " + what + " algorithm: ours " + TextUtil.join(",", preferred)
                    + ", theirs " + TextUtil.join(",", offered) + ".");
        return (String[]) both.toArray(new String[0]);
    }

    /** The first algorithm of the client's list the server has too (the negotiation rule). */
    public static String negotiate(String[] client, String[] server, String what) {
        return intersect(client, what, server)[0];
    }
}
