package RenvaLin;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

/** The keys of a public-key cipher: a public key to encrypt and verify, a private key to decrypt and sign. */
public class CipherConfig {
  public PublicKey publicKey;
  public PrivateKey privateKey;

  public CipherConfig() {
  }

  public CipherConfig(PublicKey publicKey, PrivateKey privateKey) {
    this.publicKey = publicKey;
    this.privateKey = privateKey;
  }

  /** A new key pair of the given size for an algorithm (RSA). */
  public static CipherConfig generate(String algorithm, int bits) throws KeyException {
    try {
      KeyPairGenerator g = KeyPairGenerator.getInstance(algorithm);
      g.initialize(bits);
      KeyPair p = g.generateKeyPair();
      return new CipherConfig(p.getPublic(), p.getPrivate());
    } catch (Exception e) {
      throw new KeyException("The key pair could not be generated: " + e.getMessage());
    }
  }
}
