package RenvaLin;

/**
 * The [0] IMPLICIT OCTET STRING subject key identifier of a version 3 SignerInfo.
 */
class V3Section extends OctetStringRecord {
    public V3Section() {
        tag = 0x80;
    }
}
