package RenvaLin;

/**
 * The block-mode engine of the encryptors: ECB, CBC, OFB and CFB chaining and PKCS#7 padding around the
 * subclass's processBlock(), which transforms buffer in place with the block cipher's forward function.
 * Stream ciphers set streaming: processBlock() then XORs their keystream into buffer, there is no
 * chaining nor padding, and every byte comes out at once. BlockCipherBase is the decrypting side.
 * Modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB; padding 0 none, otherwise PKCS#7 (ECB and CBC only).
 */
abstract class BaseBlockCipher implements Cipher2 {
  /** The block processBlock() transforms in place. */
  protected byte[] buffer;
  protected int mode;
  protected int padding;
  /** The key schedule is ready. */
  protected boolean initialized;
  protected boolean ivSet;
  protected boolean streaming;
  protected boolean decrypting;

  private final int blockSize;
  private final int feedbackSize;
  private final byte[] iv;
  private final byte[] register;
  private final byte[] pending;
  private int pendingLength;

  /**
   * @param iv the IV (null or shorter for ECB: zeros)
   * @param blockSize the block size in bytes
   * @param ivSize the IV size in bytes
   * @param mode the chaining mode
   * @param padding the padding
   * @param feedbackSize the CFB/OFB feedback size in bits (the block size when 0 or larger)
   */
  protected BaseBlockCipher(byte[] iv, int blockSize, int ivSize, int mode, int padding, int feedbackSize) {
    this.blockSize = blockSize;
    this.mode = mode;
    this.padding = padding;
    int fb = feedbackSize / 8;
    this.feedbackSize = fb <= 0 || fb > blockSize ? blockSize : fb;
    this.buffer = new byte[blockSize];
    this.iv = new byte[blockSize];
    if (iv != null)
      System.arraycopy(iv, 0, this.iv, 0, Math.min(Math.min(iv.length, ivSize), blockSize));
    this.register = this.iv.clone();
    this.pending = new byte[blockSize];
  }

  /** Transforms buffer in place. */
  protected abstract void processBlock() throws Exception;

  @Override
  public int getBlockSize() {
    return streaming ? 1 : blockSize;
  }

  @Override
  public int getIvSize() {
    return iv.length;
  }

  @Override
  public int update(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception {
    check();
    if (streaming)
      return stream(input, offset, length, output, outputOffset);
    int unit = unit();
    boolean holdBack = decrypting && padded();
    int written = 0;
    while (length > 0) {
      if (pendingLength == unit) {
        written += transform(pending, unit, output, outputOffset + written);
        pendingLength = 0;
      }
      int n = Math.min(length, unit - pendingLength);
      System.arraycopy(input, offset, pending, pendingLength, n);
      pendingLength += n;
      offset += n;
      length -= n;
      if (pendingLength == unit && !holdBack) {
        written += transform(pending, unit, output, outputOffset + written);
        pendingLength = 0;
      }
    }
    return written;
  }

  @Override
  public byte[] doFinal(byte[] input, int offset, int length) throws Exception {
    check();
    int unit = unit();
    byte[] out = new byte[pendingLength + length + unit];
    int n = update(input, offset, length, out, 0);
    try {
      if (streaming || pendingLength == 0 && !(padded() && !decrypting)) {
        return copy(out, n);
      }
      if (mode == 3 || mode == 4) {
        n += transform(pending, pendingLength, out, n);
        return copy(out, n);
      }
      if (!padded())
        throw new KeyException("The data length is not a multiple of the block size.");
      if (!decrypting) {
        byte pad = (byte) (unit - pendingLength);
        for (int i = pendingLength; i < unit; i++)
          pending[i] = pad;
        n += transform(pending, unit, out, n);
        return copy(out, n);
      }
      if (pendingLength != unit)
        throw new KeyException("The data length is not a multiple of the block size.");
      n += transform(pending, unit, out, n);
      int pad = out[n - 1] & 0xff;
      if (pad < 1 || pad > unit)
        throw new KeyException("Invalid padding.");
      for (int i = n - pad; i < n; i++)
        if ((out[i] & 0xff) != pad)
          throw new KeyException("Invalid padding.");
      return copy(out, n - pad);
    } finally {
      if (!streaming)
        System.arraycopy(iv, 0, register, 0, iv.length);
      pendingLength = 0;
    }
  }

  private void check() throws KeyException {
    if (!initialized)
      throw new KeyException("The key is not set.");
    if (!ivSet && mode != 2 && !streaming)
      throw new KeyException("The IV is not set.");
    if (!streaming && (mode < 1 || mode > 4))
      throw new KeyException("The cipher mode " + mode + " is not supported.");
  }

  private boolean padded() {
    return !streaming && padding != 0 && (mode == 1 || mode == 2);
  }

  private int unit() {
    return mode == 3 || mode == 4 ? feedbackSize : blockSize;
  }

  private static byte[] copy(byte[] b, int n) {
    byte[] r = new byte[n];
    System.arraycopy(b, 0, r, 0, n);
    return r;
  }

  private int stream(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception {
    byte[] full = buffer;
    int done = 0;
    try {
      while (done < length) {
        int n = Math.min(blockSize, length - done);
        if (n < full.length)
          buffer = new byte[n];
        System.arraycopy(input, offset + done, buffer, 0, n);
        processBlock();
        System.arraycopy(buffer, 0, output, outputOffset + done, n);
        buffer = full;
        done += n;
      }
    } finally {
      buffer = full;
    }
    return done;
  }

  // Transforms n bytes of in (a whole unit, or the last part of a CFB/OFB stream).
  private int transform(byte[] in, int n, byte[] out, int outOffset) throws Exception {
    switch (mode) {
    case 2:
      System.arraycopy(in, 0, buffer, 0, blockSize);
      processBlock();
      System.arraycopy(buffer, 0, out, outOffset, blockSize);
      break;
    case 1:
      if (decrypting) {
        System.arraycopy(in, 0, buffer, 0, blockSize);
        processBlock();
        for (int i = 0; i < blockSize; i++) {
          out[outOffset + i] = (byte) (buffer[i] ^ register[i]);
          register[i] = in[i];
        }
      } else {
        for (int i = 0; i < blockSize; i++)
          buffer[i] = (byte) (in[i] ^ register[i]);
        processBlock();
        System.arraycopy(buffer, 0, register, 0, blockSize);
        System.arraycopy(buffer, 0, out, outOffset, blockSize);
      }
      break;
    default:
      System.arraycopy(register, 0, buffer, 0, blockSize);
      processBlock();
      byte[] shiftIn = new byte[n];
      for (int i = 0; i < n; i++) {
        byte c = (byte) (in[i] ^ buffer[i]);
        shiftIn[i] = mode == 3 ? buffer[i] : decrypting ? in[i] : c;
        out[outOffset + i] = c;
      }
      System.arraycopy(register, n, register, 0, blockSize - n);
      System.arraycopy(shiftIn, 0, register, blockSize - n, n);
    }
    return mode == 3 || mode == 4 ? n : blockSize;
  }
}
