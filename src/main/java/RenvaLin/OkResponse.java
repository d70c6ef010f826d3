package RenvaLin;

/** Answers with an OK packet; moreResults says that another result of the same command follows. */
final class OkResponse extends Response2 {
  private final OkPacket ok;
  private final boolean moreResults;

  public OkResponse(ServerSession session, OkPacket ok, boolean moreResults) {
    super(session);
    this.ok = ok;
    this.moreResults = moreResults;
  }

  @Override
  public void run() {
    byte[] packet = PacketEncoder.encodeOk(new PacketWriter(), session.nextSequenceId(), ok, moreResults, session.getCharset());
    session.getOutput().write(packet, 0, packet.length);
  }
}
