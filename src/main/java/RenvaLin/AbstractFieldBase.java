/*
 * Declares an abstract subclass of BoundedValue that adds no members.
 */
package RenvaLin;

public abstract class AbstractFieldBase extends BoundedValue {
}
