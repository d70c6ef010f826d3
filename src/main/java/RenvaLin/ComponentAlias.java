/*
 * Declares no members; every field and behavior comes from ConfigurableBase.
 */
package RenvaLin;

public class ComponentAlias extends ConfigurableBase {
}
