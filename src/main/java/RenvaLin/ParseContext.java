package RenvaLin;

import java.util.Hashtable;

/**
 * A namespace scope of a markup document: the prefixes declared on one element, falling back to
 * the enclosing scope.
 */
class ParseContext {
    private final ParseContext parent;
    private final Hashtable<String, String> prefixes = new Hashtable<String, String>();

    public ParseContext(ParseContext parent) {
        this.parent = parent;
    }

    public ParseContext getParent() {
        return parent;
    }

    public void declare(String prefix, String uri) {
        prefixes.put(prefix == null ? "" : prefix, uri == null ? "" : uri);
    }

    /** The namespace bound to the prefix here or in an enclosing scope, or null. */
    public String lookup(String prefix) {
        String uri = prefixes.get(prefix == null ? "" : prefix);
        if (uri == null && parent != null) {
            return parent.lookup(prefix);
        }
        return uri;
    }
}
