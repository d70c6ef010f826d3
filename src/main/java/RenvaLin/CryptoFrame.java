/*
 * Models the frame of type 6, which carries a run of handshake bytes at a stream offset. The
 * offset and the data length are read and written as variable-length integers.
 */
package RenvaLin;

/*
CRYPTO Frame {
  Type (i) = 0x06,
  Offset (i),
  Length (i),
  Crypto Data (..),
}
*/

class CryptoFrame extends QuicFrame {
  
  public long offset;
  public byte[] data;

  public CryptoFrame() {
    this.type = 6;
  }
  
  public CryptoFrame(long offset, byte[] data) {
    this.type = 6;
    this.offset = offset;
    this.data = data;
  }
  
  @Override
  public void readFrom(FrameBuffer frame) {
    // The type byte is not read here, so the caller must already have consumed it, while writeTo
    // writes it itself.
    offset = frame.readVarInt();
    // The length varint comes first and is cast to int, then that many data bytes are read.
    data = frame.readBytes((int)frame.readVarInt());
  }

  @Override
  public void writeTo(FrameBuffer frame) {
    frame.writeByte(6);
    frame.writeVarInt(offset);
    frame.writeVarBytes(data);
  }
  
  @Override
  public String toString() {
    return "CRYPTO: (Offset: " + offset + ", Length: " + data.length + ")";
  }
}
