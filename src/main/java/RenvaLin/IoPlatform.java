/*
 * An IoService subtype that adds no members of its own.
 */
package RenvaLin;

public interface IoPlatform extends IoService {
}
