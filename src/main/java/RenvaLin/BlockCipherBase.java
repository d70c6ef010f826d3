package RenvaLin;

/**
 * The block-mode engine of the decryptors: as BaseBlockCipher, undoing its chaining and padding. The
 * subclass's processBlock() applies the inverse block function, except in OFB and CFB (modes 3 and 4),
 * which decrypt with the forward one.
 */
abstract class BlockCipherBase extends BaseBlockCipher {
  protected BlockCipherBase(byte[] iv, int blockSize, int ivSize, int mode, int padding, int feedbackSize) {
    super(iv, blockSize, ivSize, mode, padding, feedbackSize);
    decrypting = true;
  }
}
