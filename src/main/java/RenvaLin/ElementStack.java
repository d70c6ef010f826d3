package RenvaLin;

import java.util.Stack;

/**
 * The names of the open elements of a markup document, innermost last.
 */
class ElementStack extends Stack<String> {
    private static final long serialVersionUID = 1L;

    /** The innermost open element, or null when none is open. */
    public String current() {
        return isEmpty() ? null : peek();
    }
}
