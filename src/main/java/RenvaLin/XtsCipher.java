/*
 * XTS-mode encryption or decryption of sector data with a 16-byte block cipher. The key's first
 * half drives the data cipher and its second half the tweak, which is computed by encrypting
 * sectorIndex on first use and at each sector boundary. Each block is XORed with the tweak,
 * ciphered, XORed again, and then the tweak is doubled. update consumes whole blocks only, doFinal
 * finishes with ciphertext stealing, and tweak, sectorIndex and sectorBlock carry over between
 * calls.
 */
package RenvaLin;

class XtsCipher
  implements Cipher2
{
  private int[] dataKeySchedule = new int[64];
  private int rounds = 10;
  private int[] tweakKeySchedule = null;
  private byte[] tweak = null;
  long sectorIndex;
  /**
   * Blocks done in the current sector; with the default sectorSize of 512, the sector changes
   * after 32 blocks.
   */
  private int sectorBlock = 0;
  private boolean encrypting;
  protected byte[] block = null;
  public int sectorSize = 512;
  
  XtsCipher(byte[] key, boolean encrypting)
  {
    this.encrypting = encrypting;
    // A 32-byte key gives two 16-byte halves: bytes 0–15 feed the data schedule and bytes 16–31
    // the tweak schedule.
    int keysize = key.length / 2;
    tweakKeySchedule = new int[64];
    int[] not_used = new int[64];
    
    block = new byte[16];
    if (encrypting)
    {
      rounds = BlockCipherEngine.expandKey(key, 0, keysize, dataKeySchedule, not_used);
    }
    else
    {
      rounds = BlockCipherEngine.expandKey(key, 0, keysize, not_used, dataKeySchedule);
    }
    // The tweak key's round count is discarded; encrypting the tweak reuses the data key's rounds.
    BlockCipherEngine.expandKey(key, keysize, keysize, tweakKeySchedule, not_used);
  }
  
  @Override
  public boolean isBlockMode()
  {
    return true;
  }
  
  @Override
  public int getBlockSize()
  {
    return 16;
  }
  
  @Override
  public int getIvSize()
  {
    return 16;
  }
  
  @Override
  public int update(byte[] inArray, int offset, int length, byte[] outArray, int outOffset)
    throws Exception
  {
    // Rounds down to whole blocks: 40 bytes process 32 and return 32, and the last 8 are left
    // unprocessed for the caller.
    int length2 = length / 16 * 16;
    processData(inArray, offset, length2, outArray, outOffset, false);
    return length2;
  }
  
  @Override
  public byte[] doFinal(byte[] inArray, int offset, int length)
    throws Exception
  {
    byte[] outArray = new byte[length];
    processData(inArray, offset, length, outArray, 0, true);
    return outArray;
  }
  
  public void setSectorIndex(long sectorIndex)
  {
    this.sectorIndex = sectorIndex;
  }
  
  public void setSectorSize(int sectorSize)
  {
    this.sectorSize = sectorSize;
  }
  
  private void computeTweak()
  {
    StringUtil2.writeLongLittleEndian(sectorIndex, tweak, 0, 16);
    BlockCipherEngine.encryptBlock(tweak, tweakKeySchedule, rounds);
  }
  
  // Shifts the tweak left by one bit, reducing with 0x87 on carry-out.
  private void doubleTweak()
  {
    byte carry = 0;
    byte megabyte = 0;
    for (int i = 0; i < 16; i++)
    {
      // Byte 0 is least significant, so carries move up from byte i to byte i+1; for example, a
      // tweak whose only set bit is 0x80 in byte 15 becomes 0x87 in byte 0.
      megabyte = (byte)(tweak[i] >> 7 & 0x1);
      tweak[i] = (byte)((tweak[i] << 1) + carry & 0xFF);
      carry = megabyte;
    }
    if (megabyte != 0) {
      tweak[0] = (byte)(tweak[0] ^ 0x87);
    }
  }
  
  private void cipherBlock()
  {
    if (encrypting) {
      BlockCipherEngine.encryptBlock(block, dataKeySchedule, rounds);
    } else {
      BlockCipherEngine.decryptBlock(block, dataKeySchedule, rounds);
    }
  }
  
  private void processData(byte[] inArray, int offset, int length, byte[] outArray, int outOffset, boolean final_process)
    throws KeyException
  {
    byte[] savedTweak = null;
    byte[] last = null;
    if (length == 0) {
      return;
    }
    if (length < 16) {
      throw new KeyException("Invalid Input.");
    }
    int blocks = length / 16;
    int partialBytes = length % 16;
    if ((!final_process) && (partialBytes > 0)) {
      throw new KeyException("Invalid Input.");
    }
    // With a partial tail, the last full block is held back: 40 bytes give 2 blocks and 8 spare,
    // so the loop handles bytes 0–15 and stealing handles bytes 16–39.
    int blocksToProcess = partialBytes == 0 ? blocks : blocks - 1;
    if (tweak == null)
    {
      tweak = new byte[16];
      computeTweak();
    }
    int i = 0;
    for (int remainingDataLen = length; (i < blocksToProcess) && (remainingDataLen > 0); remainingDataLen -= 16)
    {
      System.arraycopy(inArray, offset, block, 0, 16);
      offset += 16;
      // Checked before each block, so a sector boundary inside one call switches to the next
      // index's tweak.
      if (sectorBlock >= sectorSize / 16)
      {
        sectorIndex += 1L;
        computeTweak();
        sectorBlock = 0;
      }
      for (int j = 0; j < 16; j++) {
        block[j] = (byte)(block[j] ^ tweak[j]);
      }
      cipherBlock();
      for (int j = 0; j < 16; j++) {
        block[j] = (byte)(block[j] ^ tweak[j]);
      }
      doubleTweak();
      System.arraycopy(block, 0, outArray, outOffset, 16);
      outOffset += 16;
      
      i++;
      sectorBlock++;
    }
    // Rechecked after the loop, so stealing at the start of a new sector uses that sector's tweak.
    if (sectorBlock >= sectorSize / 16)
    {
      sectorIndex += 1L;
      computeTweak();
      sectorBlock = 0;
    }
    // Ciphertext stealing for a trailing partial block.
    if (partialBytes > 0)
    {
      savedTweak = new byte[16];
      // Decryption undoes the last full block with the following tweak and the combined block with
      // the current one, the reverse of encryption's order, so the current tweak is saved first.
      if (!encrypting)
      {
        System.arraycopy(tweak, 0, savedTweak, 0, 16);
        doubleTweak();
      }
      System.arraycopy(inArray, offset, block, 0, 16);
      offset += 16;
      for (int j = 0; j < 16; j++) {
        block[j] = (byte)(block[j] ^ tweak[j]);
      }
      cipherBlock();
      for (int j = 0; j < 16; j++) {
        block[j] = (byte)(block[j] ^ tweak[j]);
      }
      if (encrypting) {
        doubleTweak();
      }
      last = new byte[partialBytes];
      System.arraycopy(block, 0, last, 0, partialBytes);
      
      // The tail overwrites the front of the ciphered block, and its remaining bytes are kept as
      // the stolen padding.
      System.arraycopy(inArray, offset, block, 0, partialBytes);
      if (!encrypting) {
        System.arraycopy(savedTweak, 0, tweak, 0, 16);
      }
      for (int j = 0; j < 16; j++) {
        block[j] = (byte)(block[j] ^ tweak[j]);
      }
      cipherBlock();
      for (int j = 0; j < 16; j++) {
        block[j] = (byte)(block[j] ^ tweak[j]);
      }
      // The combined block goes out first, followed by the stolen partial bytes, so the output
      // length equals the input length.
      System.arraycopy(block, 0, outArray, outOffset, 16);
      outOffset += 16;
      System.arraycopy(last, 0, outArray, outOffset, partialBytes);
    }
  }
}
