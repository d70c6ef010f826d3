package RenvaLin;

/**
 * <summary> A pair of two values. </summary>
*/
public class DefaultPair extends PairBase {

	/**
	 * <summary> The default constructor. </summary>
	 */
	public DefaultPair(Object first, Object last) {
		// Every pair passes 0 as the third PairBase argument.
		super(first, last, 0);
	}
}
