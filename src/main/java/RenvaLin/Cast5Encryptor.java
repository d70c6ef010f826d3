/*
 * Block cipher whose constructor expands the key into round keys once; each processBlock call then
 * encrypts the current buffer with those keys.
 */
package RenvaLin;

class Cast5Encryptor extends BaseBlockCipher
{

  Cast5Encryptor(byte[] key, byte[] iv, int keyType, int blockSize, int outBlockSize)
  {
    super(iv, 8, 8, keyType, blockSize, outBlockSize);
    // The field initializers run after super(...) returns, so roundKeys and counter already exist
    // here; the returned round count replaces the default of 16.
    rounds = Cast5Engine.expandKey(key, roundKeys, counter);
    initialized = true;
    ivSet = true;
  }

  @Override
  protected void processBlock() throws Exception
  {
    Cast5Engine.encryptBlock(buffer, roundKeys, counter, rounds);
  }

  private int roundKeys[] = new int[16];
  private byte counter[] = new byte[16];
  private int rounds = 16;
}
