package RenvaLin;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Holds the key objects made from a key's raw data: publicKeyObject and privateKeyObject; state
 * tells what the container holds (0 nothing, 4 key objects made).
 */
abstract class KeyContainer {
    protected PublicKey publicKeyObject;
    protected PrivateKey privateKeyObject;
    protected int state;

    /** The size of the key in bits. */
    public abstract int getSize();

    public PublicKey getPublicKey() {
        return publicKeyObject;
    }

    public PrivateKey getPrivateKey() {
        return privateKeyObject;
    }

    public int getState() {
        return state;
    }

    /** The key factory of an algorithm from the named provider (any provider when it is empty). */
    protected KeyFactory getKeyFactory(String algorithm, String provider) throws Exception {
        return StringUtil2.isEmpty(provider) ? KeyFactory.getInstance(algorithm) : KeyFactory.getInstance(algorithm, provider);
    }
}
