/*
 * A checked exception with no members of its own; being final, it cannot be subclassed.
 */
package RenvaLin;

final class ParseAbortException extends Exception {
}
