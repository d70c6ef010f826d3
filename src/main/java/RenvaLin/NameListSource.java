package RenvaLin;

/**
 * A NameListSource is implemented by objects that have a list of names.
 *
 */
interface NameListSource {

    /**
     * Returns the names the implementer holds.
     */
    String[] getNames();

}
