/*
 * Deferred write that encodes a binary stream using the owner's type, precision and scale, then
 * writes the bytes to the owner's output.
 */
package RenvaLin;

final class StreamingBinaryValue extends DeferredWrite {
  private final BinaryStream source;

  public StreamingBinaryValue(AbstractSequencedSource owner, BinaryStream inputStream) {
    super(owner);
    this.source = inputStream;
  }

  @Override
  public void write() throws RuntimeException {
    byte[] value = new byte[0];
    try {
      value = BinaryEncoder.encode(owner.getType(), source, false, owner.getPrecision(), owner.getScale());
    } catch (Exception e) {
      throw new RuntimeException(ErrorFormatter.getMessage(e), e);
    }
    owner.getOutput().write(value, 0, value.length);
  }

  @Override
  public long length() {
    return source.length();
  }
}
