/*
 * Declares a name-keyed store of ThrowingAction values with put, get and clear.
 */
package RenvaLin;

public interface StoreAccess {
   void put(String name, ThrowingAction action);
   ThrowingAction get(String name);
   void clear();
}
