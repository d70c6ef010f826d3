/*
 * Marker interface that adds no members to CompoundContract, only a new type name.
 */
package RenvaLin;

public interface CompositeContract extends CompoundContract {}
