/*
 * Extends BaseCallback without adding any methods, so it serves as a type marker.
 */
package RenvaLin;

public interface CallbackMarker extends BaseCallback {
}
