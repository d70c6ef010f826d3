package RenvaLin;

/**
 * Task invoked on a visited tree element.
 */
public interface Task <R,P>
{
    /**
     *
     * @param elem Visitable
     * @param visitorParam Object
     * @return Object
     * @throws Exception
     */
   public R call(Visitable<P> elem,P visitorParam) throws Exception;
}
