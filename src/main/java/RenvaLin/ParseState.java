package RenvaLin;

import java.util.Vector;

/**
 * Holds internal state for the content handler.
 */
class ParseState extends BaseState {
	/** Nested depth during parsing */
	public int depth = 0;

	/** Storage used to pass the information back to the caller */
	public Vector entries = new Vector();
	
	/** Buffer where character content is stored */
	public BufferList buffer = new BufferList();
}
