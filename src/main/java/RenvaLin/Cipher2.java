package RenvaLin;

/** A cipher ready to encrypt or decrypt: update() for whole blocks, doFinal() for the last part. */
public abstract class Cipher2 {
  public abstract int update(byte[] input, int offset, int length, byte[] output, int outputOffset) throws KeyException;

  public abstract byte[] doFinal(byte[] input, int offset, int length) throws KeyException;

  public int getBlockSize() {
    return 8;
  }
}
