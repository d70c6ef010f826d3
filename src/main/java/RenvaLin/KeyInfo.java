package RenvaLin;

import java.security.PublicKey;

/**
 * What an SSH key is: its algorithm (1 RSA, 2 DSA, 3 ECDSA, 4 EdDSA, as Certificate.getKeyAlgorithm),
 * for EC keys its curve (0 nistp256, 1 nistp384, 2 nistp521, 3 Ed25519, 4 Ed448), the public key
 * and its SSH wire form (RFC 4253 6.6, RFC 5656, RFC 8709).
 */
class KeyInfo {
    public int algorithm;
    public int curve = -1;
    public PublicKey publicKey;
    public byte[] blob;
    /** The key type named in the blob: ssh-rsa, ecdsa-sha2-nistp256, ssh-ed25519... */
    public String keyType = "";
}
