package RenvaLin;

/**
 * <summary>
 *   An initializer that creates its session state from the connection context.
 * </summary>
 */
public class SessionInitializer extends BaseInitializer {

  /**
   * The constructor.
   * @throws ConfigException
   */
  public SessionInitializer() throws ConfigException {
  }

  @Override
  public void setup(Connection2 session) throws ConfigException {
    // State is created only once, before the base setup, and kept on later calls.
    if (this.state == null)
      this.state = new SessionState(session);
    super.setup(session);
  }

  //
  // Starts the session state with the session key.
  //

  @Override
  public void initialize() throws ConfigException {
    // Requires setup to have run first; state is null before that.
    this.state.start(sessionKey);
  }
}
