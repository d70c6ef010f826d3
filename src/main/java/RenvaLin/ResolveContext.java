package RenvaLin;

/**
 * The state the items of an ItemList are resolved against, and the scope set for it.
 */
public class ResolveContext {
  private final Object state;
  private ResolveScope scope;

  public ResolveContext(Object state) {
    this.state = state;
  }

  public Object getState() {
    return state;
  }

  public ResolveScope getScope() {
    return scope;
  }

  public void setScope(ResolveScope scope) {
    this.scope = scope;
  }
}
