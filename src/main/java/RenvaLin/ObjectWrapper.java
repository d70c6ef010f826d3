/*
 * Wraps an object as a BaseContext; createAction returns a new ActionImpl bound to it.
 */
package RenvaLin;

class ObjectWrapper extends BaseContext {
  /** The constructor */
  public ObjectWrapper(Object o) {
    super(null, o);
  }

  @Override
  protected Action createAction() {
    return new ActionImpl(false, this);
  }
}
