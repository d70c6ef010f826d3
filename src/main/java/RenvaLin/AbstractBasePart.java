package RenvaLin;

/**
 * Base of the parts that carry no state or behaviour of their own (LegacyPart): nothing in the
 * program uses their members, so the base declares none.
 */
public abstract class AbstractBasePart {
}
