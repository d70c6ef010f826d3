package RenvaLin;

/**
 * Runs one kind of command of a MySQL-protocol session and gives the response that answers it. The
 * logger hears what it does; the session is the client's.
 */
abstract class CommandHandler {
  protected final ErrorListener logger;
  protected final ServerSession session;

  protected CommandHandler(ErrorListener logger, ServerSession session) {
    this.logger = logger;
    this.session = session;
  }

  public abstract Response2 execute(CommandPacket p) throws Exception;

  /** The database of the name on the server, or an error naming it as unknown. */
  protected SchemaEntry getDatabase(String name) throws ProviderException {
    SchemaEntry database = session.getMetadata().getDatabase(name);
    if (database == null) {
      throw new ProviderException("UnknownDatabase", Messages.format("Unknown database '{0}'", name));
    }
    return database;
  }
}
