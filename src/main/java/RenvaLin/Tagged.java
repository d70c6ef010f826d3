package RenvaLin;

/**
 * Marker interface.
 *
 */
interface Tagged {
}
