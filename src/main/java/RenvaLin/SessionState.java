package RenvaLin;

/**
 * The state of a session kept in the context of its request: started under a key, it is found
 * there as the attribute "session" by the operations of the request.
 */
public class SessionState {
  private final Connection2 context;
  private String key;

  public SessionState(Connection2 context) {
    this.context = context;
  }

  public void start(String key) throws ConfigException {
    if (key == null || key.length() == 0)
      throw new ConfigException("Session", "A session needs a key to start.");
    if (this.key != null && !this.key.equals(key))
      throw new ConfigException("Session", "The session was started as " + this.key + ".");
    this.key = key;
    context.setAttribute("session", this);
  }

  public boolean isStarted() {
    return key != null;
  }

  public String getKey() {
    return key;
  }

  /** The session state started in the context, null when there is none. */
  public static SessionState of(Connection2 context) {
    Object s = context.getAttribute("session");
    return s instanceof SessionState ? (SessionState) s : null;
  }
}
