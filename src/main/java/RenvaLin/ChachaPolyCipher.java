package RenvaLin;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The ChaCha20-Poly1305 AEAD cipher: RFC 8439 (12-byte nonce, the associated data and cipher text padded
 * and their lengths in the MAC), or after init(true) the OpenSSH chacha20-poly1305@openssh.com form
 * (8-byte nonce, the MAC over associated data and cipher text as they are). The IV is the nonce; the
 * associated data is set with setNonce (see AeadCipher). 256-bit key, 128-bit tag.
 */
public class ChachaPolyCipher extends AeadCipher {
  private static final BigInteger P = BigInteger.ONE.shiftLeft(130).subtract(BigInteger.valueOf(5));
  private boolean openSsh;

  public ChachaPolyCipher() {
    keySizes = new ValueRange[] { new ValueRange(256, 256, 0) };
    blockSizes = new ValueRange[] { new ValueRange(64, 96, 32) };
    validTagLengths = new ValueRange[] { new ValueRange(128, 128, 8) };
    keySize = 256;
    blockSize = 96;
    ivSize = 96;
    mode = 0;
    paddingMode = 0;
    try {
      setTagLength(128);
    } catch (KeyException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Chooses the OpenSSH form (true) or RFC 8439 (false). */
  public void init(boolean openSsh) {
    this.openSsh = openSsh;
    if (openSsh)
      blockSize = ivSize = 64;
  }

  @Override
  public void generateKey() throws KeyException {
    setKey(KeyUtil.randomBytes(32));
  }

  @Override
  public void generateIv() throws KeyException {
    setIv(KeyUtil.randomBytes(openSsh ? 8 : 12));
  }

  @Override
  public Cipher2 createEncryptor(byte[] key, byte[] iv) throws KeyException {
    return encryptWith(key, iv);
  }

  @Override
  public Cipher2 createDecryptor(byte[] key, byte[] iv) throws KeyException {
    return decryptWith(key, iv);
  }

  @Override
  public AuthenticatedCipher cipher(byte[] key, byte[] iv, byte[] nonce) throws KeyException {
    return new Transform(key, iv, nonce, null);
  }

  @Override
  public AuthenticatedCipher cipherWithAad(byte[] key, byte[] iv, byte[] nonce, byte[] associatedData) throws KeyException {
    return new Transform(key, iv, nonce, associatedData);
  }

  /** The Poly1305 MAC (RFC 8439) of data under a 32-byte one-time key. */
  static byte[] poly1305(byte[] key, byte[] data) {
    byte[] rb = new byte[16];
    for (int i = 0; i < 16; i++)
      rb[i] = key[15 - i];
    BigInteger r = new BigInteger(1, rb).and(new BigInteger("0ffffffc0ffffffc0ffffffc0fffffff", 16));
    BigInteger acc = BigInteger.ZERO;
    for (int off = 0; off < data.length; off += 16) {
      int n = Math.min(16, data.length - off);
      byte[] block = new byte[n + 1];
      block[0] = 1;
      for (int i = 0; i < n; i++)
        block[n - i] = data[off + i];
      acc = acc.add(new BigInteger(1, block)).multiply(r).mod(P);
    }
    byte[] sb = new byte[16];
    for (int i = 0; i < 16; i++)
      sb[i] = key[31 - i];
    byte[] t = acc.add(new BigInteger(1, sb)).toByteArray();
    byte[] tag = new byte[16];
    for (int i = 0; i < 16 && i < t.length; i++)
      tag[i] = t[t.length - 1 - i];
    return tag;
  }

  private class Transform extends AuthenticatedCipher {
    private final byte[] key;
    private final byte[] nonce;
    private final byte[] aad;

    Transform(byte[] key, byte[] iv, byte[] aad, byte[] expectedTag) throws KeyException {
      super(16, expectedTag);
      if (key == null || key.length != 32)
        throw new KeyException("ChaCha20-Poly1305 needs a 256-bit key.");
      if (iv == null || iv.length != (openSsh ? 8 : 12))
        throw new KeyException("ChaCha20-Poly1305 needs a " + (openSsh ? 8 : 12) + "-byte nonce (IV).");
      this.key = key.clone();
      this.nonce = iv.clone();
      this.aad = aad == null ? new byte[0] : aad.clone();
    }

    private byte[] mac(byte[] cipherText) {
      ChachaEngine c = new ChachaEngine();
      c.setKeyAndNonce(key, nonce, 0);
      byte[] polyKey = new byte[32];
      c.process(polyKey);
      int a = aad.length, n = cipherText.length;
      byte[] m;
      if (openSsh) {
        m = new byte[a + n];
        System.arraycopy(aad, 0, m, 0, a);
        System.arraycopy(cipherText, 0, m, a, n);
      } else {
        int pa = (a + 15) / 16 * 16, pc = (n + 15) / 16 * 16;
        m = new byte[pa + pc + 16];
        System.arraycopy(aad, 0, m, 0, a);
        System.arraycopy(cipherText, 0, m, pa, n);
        StringUtil2.writeLongLittleEndian(a, m, pa + pc, 8);
        StringUtil2.writeLongLittleEndian(n, m, pa + pc + 8, 8);
      }
      return poly1305(polyKey, m);
    }

    private byte[] crypt(byte[] in) {
      ChachaEngine c = new ChachaEngine();
      c.setKeyAndNonce(key, nonce, 1);
      byte[] out = in.clone();
      c.process(out);
      return out;
    }

    @Override
    protected byte[] seal(byte[] plainText) {
      byte[] ct = crypt(plainText);
      setProducedTag(mac(ct));
      return ct;
    }

    @Override
    protected byte[] open(byte[] cipherText, byte[] tag) throws KeyException {
      if (!MessageDigest.isEqual(mac(cipherText), tag))
        throw new KeyException("The authentication tag does not match.");
      return crypt(cipherText);
    }
  }
}
