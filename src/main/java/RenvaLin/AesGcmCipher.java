package RenvaLin;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM as an AEAD cipher spec (the JDK's AES/GCM): 128 to 256-bit key, the IV is the 12-byte nonce, the
 * associated data is set with setNonce (see AeadCipher), tags of 96 to 128 bits.
 */
public class AesGcmCipher extends AeadCipher {
  public AesGcmCipher() {
    keySizes = new ValueRange[] { new ValueRange(128, 256, 64) };
    blockSizes = new ValueRange[] { new ValueRange(96, 96, 0) };
    validTagLengths = new ValueRange[] { new ValueRange(96, 128, 8) };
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

  @Override
  public void generateKey() throws KeyException {
    setKey(KeyUtil.randomBytes(keySize / 8));
  }

  @Override
  public void generateIv() throws KeyException {
    setIv(KeyUtil.randomBytes(12));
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

  private class Transform extends AuthenticatedCipher {
    private final byte[] key;
    private final byte[] iv;
    private final byte[] aad;

    Transform(byte[] key, byte[] iv, byte[] aad, byte[] expectedTag) throws KeyException {
      super(getTagLength() / 8, expectedTag);
      if (key == null || iv == null)
        throw new KeyException("AES-GCM needs a key and an IV.");
      this.key = key.clone();
      this.iv = iv.clone();
      this.aad = aad == null ? new byte[0] : aad.clone();
    }

    private Cipher init(int direction) throws Exception {
      Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
      c.init(direction, new SecretKeySpec(key, "AES"), new GCMParameterSpec(tagSize * 8, iv));
      c.updateAAD(aad);
      return c;
    }

    @Override
    protected byte[] seal(byte[] plainText) throws KeyException {
      try {
        byte[] out = init(Cipher.ENCRYPT_MODE).doFinal(plainText);
        byte[] tag = new byte[tagSize];
        System.arraycopy(out, out.length - tagSize, tag, 0, tagSize);
        setProducedTag(tag);
        byte[] ct = new byte[out.length - tagSize];
        System.arraycopy(out, 0, ct, 0, ct.length);
        return ct;
      } catch (Exception e) {
        throw new KeyException("AES-GCM encryption failed: " + e.getMessage());
      }
    }

    @Override
    protected byte[] open(byte[] cipherText, byte[] tag) throws KeyException {
      try {
        byte[] in = new byte[cipherText.length + tag.length];
        System.arraycopy(cipherText, 0, in, 0, cipherText.length);
        System.arraycopy(tag, 0, in, cipherText.length, tag.length);
        return init(Cipher.DECRYPT_MODE).doFinal(in);
      } catch (AEADBadTagException e) {
        throw new KeyException("The authentication tag does not match.");
      } catch (Exception e) {
        throw new KeyException("AES-GCM decryption failed: " + e.getMessage());
      }
    }
  }
}
