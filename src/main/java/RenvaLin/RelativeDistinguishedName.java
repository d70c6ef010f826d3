package RenvaLin;

/**
 * ASN.1 RelativeDistinguishedName: SET OF AttributeTypeAndValue.
 */
class RelativeDistinguishedName extends AttributeValueSet {
}
