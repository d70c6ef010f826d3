/*
 * An empty subclass that takes all of its behaviour from ConfigurableBase.
 */
package RenvaLin;

public class Component extends ConfigurableBase
{
}
