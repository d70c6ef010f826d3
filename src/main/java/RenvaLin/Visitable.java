package RenvaLin;

/**
 * <p>
 * Interface for visiting an object and processing it.
 * </p>
 *
 */
public interface Visitable<P> {

  /**
   * Allow the implementation to process this visitor.
   *
   * @param v visitor
   * @throws Exception
   */
<R> void accept(Task<R,P> v) throws Exception;

Visitable<P> copy();
}
