package RenvaLin;

import java.util.Vector;

/**
 * An ordered list of strings (names, values, cached paths).
 */
public class StringList extends Vector<String> {
    private static final long serialVersionUID = 1L;

    public StringList() {
        super();
    }
}
