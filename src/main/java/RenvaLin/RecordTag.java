package RenvaLin;

/**
 * Marker interface.
 */
public interface RecordTag {
}
