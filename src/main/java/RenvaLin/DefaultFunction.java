/*
 * Adds nothing to SheetFunction and keeps all of its inherited behavior.
 */
package RenvaLin;

public class DefaultFunction extends SheetFunction {

}
