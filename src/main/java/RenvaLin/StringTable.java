package RenvaLin;

import java.util.Hashtable;

/**
 * A table of strings by string key.
 */
class StringTable extends Hashtable<String, String> {
    private static final long serialVersionUID = 1L;
}
