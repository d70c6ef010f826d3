package RenvaLin;

/**
 * COM_STMT_PREPARE: parses the statement on the database in use and registers it; the answer gives
 * its id, its parameters (each a VARCHAR) and the columns known before it runs (its rows tell theirs).
 */
final class PrepareCommand extends CommandHandler {
  public PrepareCommand(ErrorListener logger, ServerSession session) {
    super(logger, session);
  }

  @Override
  public Response2 execute(CommandPacket p) throws Exception {
    logger.log(2, session.getSessionId(), CommandPacket.nameOf(p.getCommand()) + " " + p.getText());
    return new PrepareResponse(session, prepare(session, QueryCommand.clean(p.getText())));
  }

  /** The statement prepared on the session's database, registered with the session's statements. */
  static ResourceEntry prepare(ServerSession session, String sql) throws Exception {
    SchemaEntry database = session.getState().database;
    if (database == null) {
      throw new ProviderException("NoDatabase", "No database selected");
    }
    PreparedQuery query = database.metadata.prepare(database.metadata.transform(ArgumentList.parse(sql), null));
    return session.getStatements().create(session.getConnectionId(), database.getName(), query);
  }

  /** COM_STMT_PREPARE_OK, then the parameter and column definitions, each list ended by EOF. */
  static final class PrepareResponse extends Response2 {
    private final ResourceEntry entry;

    PrepareResponse(ServerSession session, ResourceEntry entry) {
      super(session);
      this.entry = entry;
    }

    @Override
    public void run() {
      PacketOutput output = session.getOutput();
      PacketWriter buffer = new PacketWriter();
      buffer.writeByte(0);
      buffer.writeInt((int) entry.id);
      buffer.writeShort(entry.inputs.length);
      buffer.writeShort(entry.outputs.length);
      buffer.writeByte(0);
      buffer.writeShort(0);
      write(output, buffer.toPacket(session.nextSequenceId()));
      for (ParameterInfo[] list : new ParameterInfo[][] { entry.outputs, entry.inputs }) {
        if (list.length == 0) {
          continue;
        }
        for (ParameterInfo parameter : list) {
          write(output, PacketEncoder.encodeParameterDefinition(buffer, session.nextSequenceId(), parameter,
              session.getCharset()));
        }
        write(output, PacketEncoder.encodeEof(buffer, session.nextSequenceId(), 0, 0, false));
      }
    }

    private static void write(PacketOutput output, byte[] packet) {
      output.write(packet, 0, packet.length);
    }
  }
}
