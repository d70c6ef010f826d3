package RenvaLin;

/**
 * Marker values that stand in a list of input values for an item that was not given; they are
 * recognised by identity, so no given text is ever taken for one.
 */
final class DataMarkers {
    /** A value that was not given. */
    @SuppressWarnings("StringOperationCanBeSimplified")
    public static final String MISSING = new String("");

    private DataMarkers() {
    }
}
