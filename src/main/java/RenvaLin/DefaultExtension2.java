/*
 * Concrete BaseExtension that adds no members and takes all behavior from its base.
 */
package RenvaLin;

public class DefaultExtension2 extends BaseExtension {
}
