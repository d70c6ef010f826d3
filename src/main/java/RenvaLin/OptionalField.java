package RenvaLin;

/**
 * An optional ASN.1 element of any type: absent until set present, or found when decoding (any
 * element that follows within the enclosing record, or one with the tag set).
 */
class OptionalField extends AbstractRecord {
    public OptionalField() {
        present = false;
    }
}
