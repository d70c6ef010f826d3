package RenvaLin;

/**
 * The packet of one result row: begin() starts it with its sequence id; getBytes() gives it framed,
 * split into packets of at most the packet size (the later ones take the session's next ids).
 */
final class RowPacketBuffer extends PacketWriter {
  private final int packetSize;
  private final ServerSession session;
  private int sequenceId;
  private byte[] framed;

  public RowPacketBuffer(int packetSize, ServerSession session) {
    super(1024);
    this.packetSize = packetSize <= 0 || packetSize > PacketEncoder.DEFAULT_PACKET_SIZE ? PacketEncoder.DEFAULT_PACKET_SIZE
        : packetSize;
    this.session = session;
  }

  public void begin(int sequenceId) {
    super.reset();
    this.sequenceId = sequenceId;
    this.framed = null;
  }

  @Override
  public void reset() {
    super.reset();
    framed = null;
  }

  public byte[] getBytes() {
    if (framed == null && length == 0) {
      // a row that wrote nothing (its values failed) sends nothing and gives its sequence id back
      session.setCounter((byte) (sequenceId - 1));
      framed = new byte[0];
    }
    if (framed == null) {
      PacketWriter out = new PacketWriter(length + 8);
      int offset = 0;
      int id = sequenceId;
      while (true) {
        int chunk = Math.min(length - offset, packetSize);
        out.writeMedium(chunk);
        out.writeByte(id);
        out.writeBytes(buffer, offset, chunk);
        offset += chunk;
        if (chunk < packetSize) {
          break;
        }
        id = session.nextSequenceId();
      }
      framed = out.toByteArray();
    }
    return framed;
  }

  public int getLength() {
    return getBytes().length;
  }
}
