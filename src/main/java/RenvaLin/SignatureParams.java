package RenvaLin;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * The keys of a signature engine: the private key signs, the public key verifies. provider names
 * the JCA provider to use (empty: the default ones); p1363 selects the plain r||s form of DSA and
 * ECDSA signatures instead of the DER SEQUENCE { r, s }.
 */
class SignatureParams {
    public PrivateKey privateKey;
    public PublicKey publicKey;
    public String provider = "";
    public boolean p1363 = false;

    public SignatureParams() {
    }

    public SignatureParams(PrivateKey privateKey, PublicKey publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }
}
