/*
 * Declares no members of its own, so any implementation is simply a QueryProvider under this type.
 */
package RenvaLin;

public interface SqlDialectProvider extends QueryProvider {}
