/*
 * Declares a part type that adds nothing to AbstractBasePart.
 */
package RenvaLin;

public class LegacyPart extends AbstractBasePart {}
