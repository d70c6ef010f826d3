package RenvaLin;

/** Answers COM_FIELD_LIST: a column definition (with its default value) for each column, then EOF. */
final class FieldListResponse extends Response2 {
  private final FieldListResult result;

  public FieldListResponse(ServerSession session, FieldListResult result) {
    super(session);
    this.result = result;
  }

  @Override
  public void run() {
    PacketWriter buffer = new PacketWriter();
    PacketOutput output = session.getOutput();
    for (ColumnInfo column : result.getColumns()) {
      byte[] packet = PacketEncoder.encodeColumnDefinition(buffer, session.nextSequenceId(), column,
          result.getTable(), true, session.getCharset());
      output.write(packet, 0, packet.length);
      buffer.reset();
    }
    byte[] eof = PacketEncoder.encodeEof(buffer, session.nextSequenceId(), 0, 0, false);
    output.write(eof, 0, eof.length);
  }

  @Override
  public long getRowCount() {
    return result.getColumns().length;
  }
}
