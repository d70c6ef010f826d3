package RenvaLin;

import java.io.ByteArrayOutputStream;

/**
 * An AEAD cipher for one message: update() collects the data (and returns 0), doFinal() encrypts it all and
 * makes the tag (getTag), or, once setTag gave the expected tag, decrypts it and checks the tag.
 */
public abstract class AuthenticatedCipher implements Cipher2 {
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();
  private byte[] expectedTag;
  private byte[] tag;
  protected final int tagSize;

  protected AuthenticatedCipher(int tagSize, byte[] expectedTag) {
    this.tagSize = tagSize;
    if (expectedTag != null && expectedTag.length > 0)
      this.expectedTag = expectedTag.clone();
  }

  /** Encrypts plain text; sets the tag with setProducedTag. */
  protected abstract byte[] seal(byte[] plainText) throws KeyException;

  /** Decrypts cipher text after checking tag (KeyException when it does not match). */
  protected abstract byte[] open(byte[] cipherText, byte[] tag) throws KeyException;

  protected void setProducedTag(byte[] tag) {
    this.tag = tag;
  }

  /** The tag of the message encrypted last. */
  public byte[] getTag() {
    if (tag == null)
      throw new IllegalStateException("No message has been encrypted yet.");
    return tag.clone();
  }

  /** The tag the message to decrypt must carry; doFinal then decrypts. */
  public void setTag(byte[] tag) {
    this.expectedTag = tag.clone();
  }

  @Override
  public int update(byte[] input, int offset, int length, byte[] output, int outputOffset) {
    data.write(input, offset, length);
    return 0;
  }

  @Override
  public byte[] doFinal(byte[] input, int offset, int length) throws KeyException {
    data.write(input, offset, length);
    byte[] message = data.toByteArray();
    data.reset();
    if (expectedTag == null)
      return seal(message);
    if (expectedTag.length != tagSize)
      throw new KeyException("The authentication tag is not " + tagSize + " bytes long.");
    return open(message, expectedTag);
  }

  @Override
  public int getBlockSize() {
    return 1;
  }

  @Override
  public int getTagSize() {
    return tagSize;
  }
}
