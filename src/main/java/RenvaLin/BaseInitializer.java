package RenvaLin;

/**
 * Base of the initializers: setup takes the context of the request and the key of its session
 * (the request id), initialize does the start work (SessionInitializer starts a session state).
 */
public abstract class BaseInitializer {
  protected Connection2 context;
  protected SessionState state;
  protected String sessionKey;

  protected BaseInitializer() throws ConfigException {
  }

  public void setup(Connection2 context) throws ConfigException {
    if (context == null)
      throw new ConfigException("Initializer", "No context was given to set up with.");
    this.context = context;
    this.sessionKey = context.getId();
  }

  public abstract void initialize() throws ConfigException;
}
