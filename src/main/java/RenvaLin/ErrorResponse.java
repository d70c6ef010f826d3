package RenvaLin;

/** Answers with an ERR packet: the error number, SQLSTATE and message. */
final class ErrorResponse extends Response2 {
  private final SqlError error;

  public ErrorResponse(ServerSession session, SqlError error) {
    super(session);
    this.error = error;
  }

  public SqlError getError() {
    return error;
  }

  @Override
  public void run() {
    byte[] packet = PacketEncoder.encodeError(session.nextSequenceId(), error, session.getCharset());
    session.getOutput().write(packet, 0, packet.length);
  }
}
