/*
 * Marker interface with no members beyond those of TransferLogger.
 */
package RenvaLin;

public interface ExtendedConnection extends TransferLogger {
}
