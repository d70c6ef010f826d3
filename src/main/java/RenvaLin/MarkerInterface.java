package RenvaLin;

/**
 * Marker interface.
 */
public interface MarkerInterface {
}
