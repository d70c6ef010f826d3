/*
 * A FindFunction subclass that adds nothing and inherits all behaviour.
 */
package RenvaLin;

public class PlaceholderFunction extends FindFunction
{
}
